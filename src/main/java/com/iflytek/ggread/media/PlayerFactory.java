package com.iflytek.ggread.media;

import android.content.Context;

import com.iflytek.business.content.tts.TTSHelper;

public class PlayerFactory {

	/**
	 * 新建播放器
	 * @param context 上下文
	 * @param type 播放器类型
     * @param stateListener 播放状态监听器
     * @return IBookPlayer 播放器
     */
	public static IBookPlayer newPlayer(Context context, String type, BookPlayerStateListener stateListener) {
		IBookPlayer player;
		// Only "tts" returns the shared TTS helper, which ignores stateListener; every other type
		// builds a new AudioPlayer.
		switch (type) {
		case "tts":
			player = TTSHelper.getInstance(context);
			break;
		default:
			player = new AudioPlayer(context, stateListener);
			break;
		}
		return player;
	}

}
