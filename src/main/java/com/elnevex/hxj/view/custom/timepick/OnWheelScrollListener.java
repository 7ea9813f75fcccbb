package com.elnevex.hxj.view.custom.timepick;

/**
 * Interface for listener called by wheel view when wheel is scrolled.
 */
public interface OnWheelScrollListener {
    /**
     * Callback invoked when scrolling begins
     * @param wheel the wheel view whose state has changed
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * Callback invoked when scrolling ends
     * @param wheel the wheel view whose state has changed
     */
    void onScrollingFinished(WheelView wheel);
}
