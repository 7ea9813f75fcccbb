/*
 * Push-to-talk button. A press starts an AMR recording into the path set by setSavePath, and
 * release stops it and reports the path with the length in whole seconds. A cancelled touch stops
 * the recording without reporting it. The recorder is created per press and released on stop or on
 * a failed start.
 */
package com.elnevex.hxj.view.custom;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.elnevex.hxj.R;
import com.elnevex.hxj.util.MyLog;

/**
 * 按住说话的按钮：按下开始录音（AMR，存到 setSavePath 给的路径），松开结束，
 * 录音时长（秒）交给 OnFinishedRecordListener
 */
public class RecordButton extends Button {
	private String mSavePath;
	private OnFinishedRecordListener mListener;
	private MediaRecorder mRecorder;
	/**
	 * Wall-clock time at the press, used to work out the length when recording stops.
	 */
	private long startTime;

	public interface OnFinishedRecordListener {
		void onFinishedRecord(String audioPath, int time);
	}

	public RecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSavePath(String path) {
		mSavePath = path;
	}

	public void setOnFinishedRecordListener(OnFinishedRecordListener listener) {
		mListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startRecord();
			break;
		case MotionEvent.ACTION_UP:
			int time = stopRecord();
			// -1 means no recorder was running, for example after a failed start, so nothing is
			// reported.
			if (time >= 0 && mListener != null) {
				mListener.onFinishedRecord(mSavePath, time);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			stopRecord();
			break;
		default:
			break;
		}
		// Consuming every event stops the normal Button click handling from running.
		return true;
	}

	private void startRecord() {
		// Releases any recorder left from an earlier gesture. The text it sets is replaced on the
		// next line.
		stopRecord();
		setText(R.string.record_release);
		startTime = System.currentTimeMillis();
		try {
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(mSavePath);
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			MyLog.e("record failed:" + e.getMessage());
			releaseRecorder();
		}
	}

	/**
	 * 结束录音，返回录音秒数（至少1秒）；没有在录音时返回-1
	 */
	private int stopRecord() {
		setText(R.string.record_hold);
		if (mRecorder == null) {
			return -1;
		}
		try {
			mRecorder.stop();
		} catch (Exception e) {
			MyLog.e("stop record failed:" + e.getMessage());
		}
		releaseRecorder();
		// Rounds to the nearest second with a minimum of 1: 1499 ms gives 1, 1500 ms gives 2, and
		// 300 ms gives 0, which becomes 1.
		return (int) Math.max(1, (System.currentTimeMillis() - startTime + 500) / 1000);
	}

	private void releaseRecorder() {
		if (mRecorder != null) {
			// Nulling the field is what marks "not recording" for stopRecord.
			mRecorder.release();
			mRecorder = null;
		}
	}
}
