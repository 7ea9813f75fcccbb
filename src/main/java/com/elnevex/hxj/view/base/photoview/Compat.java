/*
 * Runs the runnable on the view after 1000/60 ms, which integer division makes 16 ms, roughly one
 * frame at 60 fps.
 */
package com.elnevex.hxj.view.base.photoview;

import android.view.View;

public class Compat {

    public static void postOnAnimation(View view, Runnable runnable) {
        final int SIXTY_FPS_INTERVAL = 1000 / 60;
        view.postDelayed(runnable, SIXTY_FPS_INTERVAL);
    }
}
