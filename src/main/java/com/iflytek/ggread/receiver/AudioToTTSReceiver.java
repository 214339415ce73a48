/*
 * Handles the next-chapter broadcast for switching from listening to reading aloud. It saves the
 * book id and chapter index to preferences, then re-sends the same extras to in-process listeners
 * under a UI action.
 */
package com.iflytek.ggread.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.iflytek.ggread.config.PreferenceUtils;

/**
 * 听转朗读监听者
 * 
 */
public class AudioToTTSReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		switch (intent.getAction()) {
		// 下一章
		case "com.iflytek.ggread.ACTION_AUDIO_TO_TTS_NEXT_CHAPTER": //$NON-NLS-1$
			// Writes the values to preferences before telling the UI, so the saved state is in
			// place by the time the UI handles it; chapter index falls back to 0 when the extra is
			// absent.
			PreferenceUtils.getInstance().putString("audio_to_tts_book_id", intent.getStringExtra("bookId")); //$NON-NLS-1$
			PreferenceUtils.getInstance().putInt("audio_to_tts_chapter_index", intent.getIntExtra("chapterIndex", 0)); //$NON-NLS-1$ //$NON-NLS-2$
			Intent uiIntent = new Intent("com.iflytek.ggread.ACTION_UI_AUDIO_TO_TTS_NEXT_CHAPTER"); //$NON-NLS-1$
			// Copies every extra from the incoming intent, so UI receivers get bookId,
			// chapterIndex and anything else the sender attached.
			uiIntent.putExtras(intent);
			LocalBroadcastManager.getInstance(context).sendBroadcast(uiIntent);
			break;

		default:
			break;
		}

	}

}
