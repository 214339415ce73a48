/*
 * Plays book text aloud through one shared SpeechSynthesizer behind the IBookPlayer interface.
 * getInstance runs init when needed: init creates the synthesizer, loads the engine, voice, speed,
 * pitch, volume and stream type from SharedPreferences into a SpeechParameter, and writes them
 * back. play pushes those parameters to the synthesizer through setSp and starts speaking. The
 * synthesizer callbacks update mIsPlaying, forward events to the BookPlayerStateListener and hand
 * this player to TimerManager. setHost and setSpeed edit the shared parameters and persist them;
 * after onDestroy the next getInstance call builds a new synthesizer.
 */
package com.iflytek.business.content.tts;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.iflytek.cloud.util.ResourceUtil;
import com.iflytek.ggread.config.DataCollection;
import com.iflytek.ggread.manager.TimerManager;
import com.iflytek.ggread.media.BookPlayerStateListener;
import com.iflytek.ggread.media.IBookPlayer;
import com.iflytek.ggread.mvp.bean.Host;
import com.iflytek.ggread.service.ListenBookService;
import com.iflytek.lab.util.DateTimeUtil;
import com.iflytek.lab.util.Logging;
import com.iflytek.sunflower.FlowerCollector;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class TTSHelper implements IBookPlayer {
	private static final String TAG = TTSHelper.class.getSimpleName();
	private Context context;

	// 默认发音人
	private String voiceName = "xiaohong20";

	// 默认语速
	public static final int SPEED_40 = 40;
	public static final int SPEED_50 = 50;
	public static final int SPEED_80 = 80;
	public static final int SPEED_100 = 100;
	/**
	 * Settings are kept as strings because they are read from and written to SharedPreferences as
	 * strings and passed to setParameter as strings; getSpeed parses speed back to an int.
	 */
	private String speed = "60";
	// 默认音调
	private String pitch = "50";
	// 默认音量
	private String volume = "50";
	// 默认音频流类型
	private String streamType = "3";

	/**
	 * "cloud" makes setSp send only the voice name; any other value selects the local engine and
	 * adds asset resource paths.
	 */
	private String mEngineType = "cloud";

	// SharedPreferences文件名
	private static final String SP_NAME = "COM_IFLYTEK_MSC_TTS_SP";
	private SharedPreferences mSharedPreferences;

	// 语音合成对象
	private SpeechSynthesizer mTts;

	// 语音合成的参数
	private SpeechParameter sp;
	private Host mHost;

	//语音合成下一段文本
	private String nextText;

	// 标记是否变更发音人、引擎时需要重新播放
	private boolean mIsNeedRepeat;
	// 正在播放的文本
	private String mSpeakingText;
	/**
	 * play and resume set this as soon as a start is requested, before onSpeakBegin arrives;
	 * pause, stop, onSpeakPaused and onCompleted clear it.
	 */
	private boolean mIsPlaying; //是否正在播放

	// 监听Tts状态的接口
	private BookPlayerStateListener mTTSListener;
	/**
	 * Sent to the synthesizer as its "timeout" parameter on every setSp call.
	 */
	private static final String NET_TIMEOUT = "8000";
	/**
	 * Filled by getResourcePath with "common" and with voiceName, so voiceName "xiaohong20" gives
	 * "tts/xiaohong20.jet".
	 */
	private static final String TTS_JET_VOICE = "tts/%s.jet";

	// 初始化监听
	private InitListener mTtsInitListener = new InitListener() {
		@Override
		public void onInit(int code) {
			// A nonzero init code is only logged; the synthesizer object is kept.
			if (code != 0) {
				Logging.e(TAG, "初始化失败,错误码：" + code);
			}
		}
	};

	/**
	 * 合成回调监听。
	 */
	private SynthesizerListener mSynthesizerListener = new SynthesizerListener() {
		@Override
		public void onSpeakBegin() {
			mIsPlaying = true;
			FlowerCollector.onEventBegin(context, "EVENT_SPEAK_PLAY");
			if (mTTSListener != null) {
				mTTSListener.onStart();
			}
			// The listener and player are handed to TimerManager each time speech begins, but the
			// timer is started only when it is not already running.
			TimerManager.getInstance().setStateListener(mTTSListener);
			TimerManager.getInstance().setiBookPlayer(TTSHelper.this);
			if (!TimerManager.getInstance().isTimerIng()) {

				TimerManager.getInstance().startTimer();
			}
		}

		@Override
		public void onSpeakPaused() {
			mIsPlaying = false;
			if (mTTSListener != null) {
				mTTSListener.onPause();
			}
		}

		@Override
		public void onSpeakResumed() {
			mIsPlaying = true;
			if (mTTSListener != null) {
				mTTSListener.onResume();
			}
		}

		@Override
		public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
			if (mTTSListener != null) {
			}
		}

		@Override
		public void onSpeakProgress(int percent, int beginPos, int endPos) {
			// 播放进度
			if (mTTSListener != null) {
				mTTSListener.onPlayProgress(percent);
			}
		}

		@Override
		public void onCompleted(SpeechError error) {
			// Every error code reaches onError through the default branch; a null error means
			// normal completion.
			mIsPlaying = false;
			FlowerCollector.onEventEnd(context, "EVENT_SPEAK_PLAY");
			if (null != error) {
				Logging.e(TAG, "合成失败：" + error.getPlainDescription(true));
				if (mTTSListener != null) {
					int code = error.getErrorCode();
					switch (code) {
					default:
						mTTSListener.onError();
						break;
					}
				}
			} else {
				if (mTTSListener != null) {
					mTTSListener.onComplete();
				}
			}
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

		}

	};

	private TTSHelper() {
	}

	/**
	 * 用于获取TTSHelper的单例，未初始化时先初始化
	 *
	 * @return TTSHelper单例
	 */
	public static TTSHelper getInstance(Context context) {
		TTSHelper instance;
		// The instance is rebuilt when it has no context or no synthesizer, for example after
		// onDestroy; otherwise the passed context is ignored.
		if (SingletonHolder.INSTANCE.context == null || SingletonHolder.INSTANCE.mTts == null) {
			instance = SingletonHolder.INSTANCE;
			instance.init(context);
		} else {
			instance = SingletonHolder.INSTANCE;
		}
		return instance;
	}

	/**
	 * 核心初始化代码
	 *
	 * @param context
	 */
	private void init(Context context) {
		// The stored context is later used for analytics events and asset resource paths.
		this.context = context;
		// 初始化合成对象
		mTts = SpeechSynthesizer.createSynthesizer(this.context, mTtsInitListener);
		// 初始化SharedPreferences
		mSharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		initSP();
	}

	/**
	 * 初始化SpeechParameter
	 */
	private void initSP() {
		if (mSharedPreferences != null) {
			mEngineType = mSharedPreferences.getString("engineType", mEngineType); // 引擎类型
			voiceName = mSharedPreferences.getString("voiceName", voiceName); // 发音人
			speed = mSharedPreferences.getString("speed", speed); // 语速
			pitch = mSharedPreferences.getString("pitch", pitch); // 音调
			volume = mSharedPreferences.getString("volume", volume); // 音量
			streamType = mSharedPreferences.getString("streamType", streamType); // 播放器音频流类型
			// Stored values override the field defaults, so the first run starts with "cloud",
			// "xiaohong20", speed "60" and so on.
			this.sp = new SpeechParameter(mEngineType, voiceName, speed, pitch, volume, streamType);
			mHost = new Host(null, null, mEngineType, voiceName);
			// Publishes the current voice through a static field on ListenBookService.
			ListenBookService.host = mHost;
			// Writing back right away persists the defaults on first run.
			saveSp();
		}
		Logging.d(TAG, "engineType:" + mEngineType + "|voiceName:" + voiceName + "|speed:" + speed + "|pitch:" + pitch + "|volume:" + volume + "|streamType:" + streamType);
	}

	/**
	 * 开始播放
	 *
	 * @param texts 播放文本
	 * @return 0表示正常开始播放，10107表示文本为空，101表示合成对象为空，-2表示合成启动失败
	 */
	public int play(String texts) {
		int code = 0;
		// Null or empty text returns 10107 without touching the synthesizer.
		if (TextUtils.isEmpty(texts)) {
			code = 10107;
		} else {
			try {
				// The start time and opening voice are recorded once; setHost extends the message
				// on later voice switches.
				if (DataCollection.hostStartTime == 0) {
					DataCollection.hostStartTime = System.currentTimeMillis();
				}
				if (DataCollection.hostMsg.equals("")) {
					DataCollection.hostMsg = "[" + sp.getVoiceName();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 设置合成参数
			setSp(sp);

			// setSp has just reapplied the current parameters, so changes made since the last play
			// take effect here.
			if (mTts != null) {
				code = mTts.startSpeaking(texts, mSynthesizerListener);
				Logging.d(TAG, "text:" + texts + ",next text:" + sp.getNextText());
				// The text is remembered even if the start failed, so start, resume and setHost
				// can replay it.
				mSpeakingText = texts;
				// Any nonzero result from the synthesizer collapses to -2; only 0 marks the player
				// as playing.
				switch (code) {
					case 0:
						code = 0;
						mIsPlaying = true;
						break;
					default:
						code = -2;
				}
			} else {
				code = 101;
			}

		}
		return code;
	}

	/**
	 * 终止播放，不支持继续
	 */
	@Override
	public void stop() {
		if (mTts != null) {
			// The analytics event is closed only while speech is active, which pairs it with the
			// begin in onSpeakBegin or resume.
			if (mTts.isSpeaking() && mIsPlaying) {
				FlowerCollector.onEventEnd(context, "EVENT_SPEAK_PLAY");
			}
			mTts.stopSpeaking();
			mIsPlaying = false;
		}
	}

	@Override
	public boolean isPlaying() {
		return mIsPlaying;
	}

	/**
	 * 设置发音人
	 *
	 * @param host
	 */
	@Override
	public void setHost(Host host) {
		// A host equal to the current one changes nothing.
		if (host.equals(mHost)) {
			return;
		}
		ListenBookService.host = host;

		try {
			// Closes the bracket of the previous voice with the time spent on it, opens one for
			// the new voice, and restarts the clock.
			long time = System.currentTimeMillis() - DataCollection.hostStartTime;

			DataCollection.hostMsg += ":" + DateTimeUtil.stringForTime((int) time) + "]," + "[" + host.getVoiceName();
			DataCollection.hostStartTime = System.currentTimeMillis();

		} catch (Exception e) {
			e.printStackTrace();
		}
		mHost = host;
		// 如果正在播放，结束后重播
		mIsNeedRepeat = true;
		// getSp returns the shared parameter object, so these edits change it in place before
		// setSp applies and saves it.
		SpeechParameter sp = getSp();
		sp.setEngineType(host.getEngineType());
		sp.setVoiceName(host.getVoiceName());
		setSp(sp);
		// While speaking, the text restarts at once with the new voice. Otherwise the flag stays
		// set, so the next resume replays the text instead of resuming audio in the old voice.
		if (!TextUtils.isEmpty(mSpeakingText) && mIsPlaying){
			play(mSpeakingText);
			mIsNeedRepeat = false;
		}

	}

	@Override
	public Host getHost() {
		return mHost;
	}

	/**
	 * 设置语速
	 *
	 * @param speed
	 */
	@Override
	public void setSpeed(int speed) {
		SpeechParameter sp = getSp();
		sp.setSpeed(String.valueOf(speed));
		setSp(sp);
	}

	@Override
	public int getSpeed() {
		// The stored string is parsed, so "60" gives 60.
		return Integer.valueOf(getSp().getSpeed());
	}

	/**
	 * 不支持该方法
	 *
	 * @param time
	 */
	@Override
	public void setSeekTime(int time) {

	}

	@Override
	public void setPlayTime(int playTime) {

	}

	@Override
	public int getProgress() {
		return 0;
	}

	@Override
	public int getDuration() {
		return 0;
	}

	@Override
	public void seekTo(int progress) {

	}

	@Override
	public void setPlayUrl(String playUrl) {

	}

	@Override
	public String getPlayUrl() {
		return null;
	}

	@Override
	public void reset() {

	}

	@Override
	public boolean isComplete() {
		return false;
	}

	@Override
	public void setIsComplete(boolean isComplete) {

	}

	/**
	 * 暂停播放，支持继续
	 */
	@Override
	public void pause() {
		if (mTts != null) {
			if (mTts.isSpeaking() && mIsPlaying) {
				FlowerCollector.onEventEnd(context, "EVENT_SPEAK_PLAY");
			}
			// The listener is told of the pause here directly, not only through the synthesizer
			// callback.
			mIsPlaying = false;
			mTts.pauseSpeaking();
			if (mTTSListener != null) {
				mTTSListener.onPause();
			}
		}
	}

	/**
	 * 重新播放当前文本
	 */
	@Override
	public void start() {
		// Restarts the current text from its beginning; with no text yet, play returns 10107.
		play(mSpeakingText);
	}

	@Override
	public void startAsync() {

	}

	/**
	 * 开始播放，播放已暂停的文本
	 *
	 * @return 0表示正常开始播放
	 */
	public int resume() {
		int code = 0;
		// A voice change made while not speaking is applied by replaying the text instead of
		// resuming.
		if (mIsNeedRepeat) {
			play(mSpeakingText);
			mIsNeedRepeat = false;
		} else {
			if (mTts != null) {
				FlowerCollector.onEventBegin(context, "EVENT_SPEAK_PLAY");
				mIsPlaying = true;
				mTts.resumeSpeaking();
			} else {
				code = 101;
			}
		}
		return code;
	}

	/**
	 * 设置TTS状态监听器
	 *
	 * @param l 监听器对象
	 */
	public void setTTSListener(BookPlayerStateListener l) {
		mTTSListener = l;
	}


	/**
	 * 获取设置的参数
	 *
	 * @return 合成参数
	 */
	public SpeechParameter getSp() {
		return this.sp;
	}

	/**
	 * 设置参数
	 */
	public void setSp(SpeechParameter sp) {
		// Without a synthesizer nothing is applied, cached or saved.
		if (mTts == null) {
			return;
		}
		// Empty fields keep the previously cached values, so a partial parameter object changes
		// only what it sets.
		if (sp != null) {
			if (!TextUtils.isEmpty(sp.getEngineType())) {
				mEngineType = sp.getEngineType();
			}
			if (!TextUtils.isEmpty(sp.getVoiceName())) {
				voiceName = sp.getVoiceName();
			}
			if (!TextUtils.isEmpty(sp.getSpeed())) {
				speed = sp.getSpeed();
			}
			if (!TextUtils.isEmpty(sp.getPitch())) {
				pitch = sp.getPitch();
			}
			if (!TextUtils.isEmpty(sp.getVolume())) {
				volume = sp.getVolume();
			}
			if (!TextUtils.isEmpty(sp.getStreamType())) {
				streamType = sp.getStreamType();
			}
			if (!TextUtils.isEmpty(sp.getNextText())) {
				nextText = sp.getNextText();
			}
		}
		// Clearing with "params" null resets earlier settings before the full set is applied
		// again.
		mTts.setParameter("params", null);
		// 根据合成引擎设置相应参数
		if (mEngineType.equals("cloud")) {
			mTts.setParameter("engine_type", "cloud");
			// 设置在线合成发音人
			mTts.setParameter("voice_name", voiceName);
		} else {
			mTts.setParameter("engine_type", "local");
			// 设置本地合成资源路径
			mTts.setParameter("tts_res_path", getResourcePath());
			// 设置发音人
			mTts.setParameter("voice_name", voiceName);
		}
		// 设置合成语速
		mTts.setParameter("speed", speed);
		// 设置合成音调
		mTts.setParameter("pitch", pitch);
		// 设置合成音量
		mTts.setParameter("volume", volume);
		// 设置播放器音频流类型
		mTts.setParameter("stream_type", streamType);
		mTts.setParameter("timeout", NET_TIMEOUT);
		// nextText keeps the last non-empty value from any earlier call.
		mTts.setParameter("next_text", nextText);

		// The caller's object becomes the current parameters, and saveSp persists its non-empty
		// fields.
		this.sp = sp;
		saveSp();

	}

	/**
	 * 保存sp
	 */
	private void saveSp() {
		if (sp != null) {
			Map<String, String> paramsMap = new HashMap<>();
			if (!TextUtils.isEmpty(sp.getEngineType())) {
				paramsMap.put("engineType", sp.getEngineType());
			}
			if (!TextUtils.isEmpty(sp.getVoiceName())) {
				paramsMap.put("voiceName", sp.getVoiceName());
			}
			if (!TextUtils.isEmpty(sp.getSpeed())) {
				paramsMap.put("speed", sp.getSpeed());
			}
			if (!TextUtils.isEmpty(sp.getPitch())) {
				paramsMap.put("pitch", sp.getPitch());
			}
			if (!TextUtils.isEmpty(sp.getVolume())) {
				paramsMap.put("volume", sp.getVolume());
			}
			if (!TextUtils.isEmpty(sp.getStreamType())) {
				paramsMap.put("streamType", sp.getStreamType());
			}
			// commit writes synchronously, so the values are on disk when saveSp returns.
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			Set<String> keySet = paramsMap.keySet();
			// Only non-empty fields are written; stored values for empty fields stay as they were.
			for (String key : keySet) {
				editor.putString(key, paramsMap.get(key));
			}
			editor.commit();
		}
	}

	/**
	 * 获取发音人资源路径
	 *
	 * @return 通用资源与发音人资源路径，以";"分隔
	 */
	private String getResourcePath() {
		// Builds "common resource;voice resource", two asset paths joined by a semicolon, for the
		// local engine.
		String type = "common";
		String jet = String.format(TTS_JET_VOICE, type);
		StringBuffer tempBuffer = new StringBuffer();
		// tts通用资源
		tempBuffer.append(ResourceUtil.generateResourcePath(context, ResourceUtil.RESOURCE_TYPE.assets, jet));
		tempBuffer.append(";");
		// 发音人资源
		tempBuffer.append(ResourceUtil.generateResourcePath(context, ResourceUtil.RESOURCE_TYPE.assets, String.format(TTS_JET_VOICE, voiceName)));
		return tempBuffer.toString();
	}

	/**
	 * 退出时释放连接
	 */
	public void onDestroy() {
		// The analytics event is closed before stopping, as in stop.
		if (mTts != null) {
			if (mTts.isSpeaking() && mIsPlaying) {
				FlowerCollector.onEventEnd(context, "EVENT_SPEAK_PLAY");
			}
			mTts.stopSpeaking();
			// 退出时释放连接
			mTts.destroy();
			// A destroyed synthesizer speaks no more: the next getInstance makes a new one.
			mTts = null;
		}
	}

	/**
	 * The holder class is initialised on the first getInstance call, which creates the single
	 * instance lazily.
	 */
	private static class SingletonHolder {
		private static final TTSHelper INSTANCE = new TTSHelper();
	}

}
