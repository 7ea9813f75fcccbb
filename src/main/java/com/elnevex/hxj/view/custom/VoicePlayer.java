/*
 * Plays one audio source at a time through a single static MediaPlayer shared by every caller.
 * play() first releases any current player, then prepares the new one asynchronously and starts it
 * once it is ready. Completion or any setup failure releases the player again and leaves the field
 * null.
 */
package com.elnevex.hxj.view.custom;

import android.media.MediaPlayer;

import com.elnevex.hxj.util.MyLog;

/**
 * 播放语音消息（MediaPlayer），同一时间只播放一条
 */
public class VoicePlayer {
	private static MediaPlayer mediaPlayer;

	/**
	 * 播放地址（网络地址或文件路径）的语音，先停止正在播放的
	 */
	public static void play(String url) {
		// Releasing the old player first is what keeps a second voice from playing over the first.
		onDestroy();
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(url);
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					onDestroy();
				}
			});
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			MyLog.e("play voice failed:" + e.getMessage());
			onDestroy();
		}
	}

	/**
	 * 停止播放并释放播放器
	 */
	public static void onDestroy() {
		if (mediaPlayer != null) {
			// stop() can throw while the player is still preparing; the catch lets release() run
			// anyway.
			try {
				mediaPlayer.stop();
			} catch (Exception e) {
				// 还没有开始播放
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
}
