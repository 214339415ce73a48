/*
 * Reads a book aloud as a started Android service, speaking one sentence at a time through
 * TTSHelper and moving through the chapter from the listener callbacks it implements. start()
 * begins a sentence. onComplete then either calls speakNext for the following sentence or, at
 * chapter end, nextChapter, which loads text through BookChapterPresenter and resumes in
 * onLoadChapterSuccess. Controls arrive as local broadcasts handled by receiver, and state goes
 * back out the same way: sentence changes, word progress, the playing flag and the loading prompt.
 * The static sentence and isStarted fields and GuGuApp's current chapter are shared with other
 * code, and the reading position is saved whenever a sentence starts while a chapter is set.
 */
package com.iflytek.ggread.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.iflytek.business.content.readtext.ReadTextWord;
import com.iflytek.business.content.readtext.ReadUtil;
import com.iflytek.business.content.readtext.Sentence;
import com.iflytek.business.content.tts.SpeechParameter;
import com.iflytek.business.content.tts.TTSHelper;
import com.iflytek.ggread.GuGuApp;
import com.iflytek.ggread.R;
import com.iflytek.ggread.config.ConstantConfigs;
import com.iflytek.ggread.config.DataCollection;
import com.iflytek.ggread.config.IflytekConfigs;
import com.iflytek.ggread.config.PreferenceUtils;
import com.iflytek.ggread.db.db_manager.AudioCatalogManager;
import com.iflytek.ggread.db.db_manager.ChapterCatalogManager;
import com.iflytek.ggread.db.db_manager.HistoryBookManager;
import com.iflytek.ggread.media.BookPlayService;
import com.iflytek.ggread.media.BookPlayerStateListener;
import com.iflytek.ggread.mvp.bean.BookAudioChapter;
import com.iflytek.ggread.mvp.bean.Chapter;
import com.iflytek.ggread.mvp.bean.GuGuBook;
import com.iflytek.ggread.mvp.bean.Host;
import com.iflytek.ggread.mvp.presenter.BookChapterPresenter;
import com.iflytek.ggread.mvp.view.IBookChapterView;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.DateTimeUtil;
import com.iflytek.lab.util.Logging;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.util.common.IflyHelper;
import com.iflytek.util.setting.IflySetting;

import java.util.HashMap;
import java.util.List;

public class ListenBookService extends Service
		implements BookPlayerStateListener, IBookChapterView {
	private static final String TAG = ListenBookService.class.getName();
	/**
	 * What-code for the delayed message that broadcasts PLAY_MEDIA_PREPARE. It is posted 1000 ms
	 * after each sentence starts and removed by onStart, onResume, onError's give-up path and
	 * onDestroy, so the loading prompt appears only when speech is slow to begin.
	 */
	private static final int MSG_SHOW_PLAYER_LOADING = 10;
	private static final int DELAY_SHOW_PLAYER_LOADING = 1000;
	/**
	 * Set true in onStartCommand and onStart and false in onDestroy, so other code can check it
	 * without a service reference.
	 */
	public static boolean isStarted = false;
	private ChapterCatalogManager chapterCatalogManager;
	private AudioCatalogManager audioCatalogManager;
	private BookChapterPresenter presenter;
	/**
	 * True when the move came from the next-chapter broadcast and false when the chapter ran out
	 * in onComplete; it travels in the no-next-chapter broadcast so listeners can tell the two
	 * apart.
	 */
	private boolean nextChapterFromUser;
	/**
	 * Set by the pause broadcast, an outgoing call or audio becoming noisy; while it is set, an
	 * idle call state does not resume speech. start() and the resume broadcast clear it.
	 */
	private boolean isMinePause=false;
	/**
	 * True from onStartCommand until speakNext advances, and sent with every sentence-change
	 * broadcast.
	 */
	private boolean isFirstSentence=true;
	private Chapter chapter;
	/**
	 * Set when the chapter-end timer stopped playback in onComplete; the next resume broadcast
	 * then moves to the next chapter instead of resuming.
	 */
	private boolean isTimerPause=false;
	private GuGuBook book;
	public static Sentence sentence;

	/**
	 * Start of the current run of TTS errors, 0 when there is none; onStart, the retry broadcast
	 * and resume reset it.
	 */
	private long lastErrorTimestamp;

	/**
	 * Kept so onDestroy can pass the same listener with LISTEN_NONE.
	 */
	private PhoneStateListener phoneStateListener;

	public static Host host;

	/**
	 * The extras written here are read back by onStartCommand; a call while the service runs
	 * reaches the existing instance's onStartCommand instead of creating a new one.
	 */
	public static void start(Context context, GuGuBook book, Sentence sentence,
							 boolean forcePlay) {
		Logging.d(TAG, "start TTS listen service");
		Intent service = new Intent(context, ListenBookService.class);
		service.putExtra("book", book);
		service.putExtra("sentence", sentence);
		service.putExtra("forcePlay", forcePlay);
		context.startService(service);
	}

	public static void stop(Context context) {
		Logging.d(TAG, "stop TTS listen service");
		context.stopService(new Intent(context, ListenBookService.class));
	}

	/**
	 * Registered through Context.registerReceiver for system broadcasts. Both actions pause and
	 * count as the user's pause, so a later idle call state will not resume.
	 */
	private BroadcastReceiver headsetPlugReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			long startTime = System.currentTimeMillis();
			Logging.d(TAG, intent.getAction() + " " + startTime);
			switch (intent.getAction()) {
				case Intent.ACTION_NEW_OUTGOING_CALL:
				case AudioManager.ACTION_AUDIO_BECOMING_NOISY:
					ttsHelper.pause();
					isMinePause =true;

					break;
			}
			long endTime = System.currentTimeMillis();
			Logging.d(TAG, intent.getAction() + " " + (endTime - startTime) + "ms");
		}
	};

	@Override
	public void onCreate() {
		Logging.d(TAG, "onCreate");
		super.onCreate();
		// Paired with collectEnd in onDestroy.
		DataCollection.collectBegin("EVENT_BOOK_AUDIO_TIME_AVERAGE_LENGTH");
		ttsHelper = TTSHelper.getInstance(this);
		// Makes this service the receiver of onStart, onComplete, onError, onPlayProgress and the
		// other player callbacks.
		ttsHelper.setTTSListener(this);
		registerReceiver();

		TelephonyManager telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Ringing pauses without setting isMinePause, so returning to idle resumes; a pause the
		// user made earlier stays paused.
		telMgr.listen(phoneStateListener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				switch (state) {
					case TelephonyManager.CALL_STATE_RINGING:
						ttsHelper.pause();
						break;
					case TelephonyManager.CALL_STATE_IDLE:
						//没有来电时恢复播放，用户主动暂停的不恢复
						if (ttsHelper != null
								&& !isMinePause ) {
							ttsHelper.resume();
						}
						break;
				}
				super.onCallStateChanged(state, incomingNumber);
			}
		}, PhoneStateListener.LISTEN_CALL_STATE);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Logging.d(TAG, "onLowMemory");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logging.d(TAG, "onStartCommand");
		// A null intent arrives when the system restarts the service after killing it; no book or
		// sentence is restored then.
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}
		isFirstSentence=true;
		book = (GuGuBook) intent.getSerializableExtra("book");
		//数据统计 书籍申报（播放）
		try {
			DataCollection.collectPlay(book.getContentID());
			DataCollection.bookName = book.getContentName();
			DataCollection.bookId = book.getContentID();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Sentence sentence = (Sentence) intent.getSerializableExtra("sentence");
		boolean forcePlay = intent.getBooleanExtra("forcePlay", false);
		//把当前段设置为播放段
		if (this.chapter == null) {
			ListenBookService.sentence = sentence;
			if (forcePlay) {
				start(sentence);
			}
		} else if (GuGuApp.getChapter() == null || GuGuApp.getChapter().equals(this.chapter)) {
			if (forcePlay && !ttsHelper.isPlaying()) {
				start(sentence);
			}
		} else {
			if (forcePlay) {
				start(sentence);
			}
		}

		isStarted = true;
		return super.onStartCommand(intent, flags, startId);
	}

	private TTSHelper ttsHelper;

	/**
	 * Adopts GuGuApp's current chapter as this.chapter, so callers must publish the chapter before
	 * calling. A non-null sentence must have at least one word, because the offset of its first
	 * word is read.
	 */
	private void start(Sentence sentence) {
		chapter = GuGuApp.getChapter();
		ListenBookService.sentence = sentence;
		isMinePause = false;
		SpeechParameter sp = ttsHelper.getSp();
		//如果不是在线的，改为离线模型
		if (!IflyHelper.isConnectNetwork(this)
				&& "cloud".equals(sp.getEngineType())) {
			// With no network and a cloud engine, playback switches to a local host before
			// speaking.
			Host host = new Host(GuGuApp.getApp().getString(R.string.host_offline_female),
					"ic_host_offline_female", "local", "xiaoyan");
			ttsHelper.setHost(host);
		}
		//数据统计
		onEventSpeakInfo();
		if (sentence != null) {
			int offset = sentence.getWords().get(0).offset;
			//保存播放段的位置
			savePosition(offset);
			// Reset so onPlayProgress broadcasts the first word of the new sentence even if its
			// index matches the last one sent.
			sentenceProgressIndex = -1;
			ttsHelper.play(sentence.getContent());
			// The prompt is broadcast after one second unless onStart removes it first.
			handler.sendEmptyMessageDelayed(MSG_SHOW_PLAYER_LOADING, DELAY_SHOW_PLAYER_LOADING);
		}
	}


	@Override
	public void onDestroy() {
		Logging.d(TAG, "onDestroy");
		DataCollection.collectEnd("EVENT_BOOK_AUDIO_TIME_AVERAGE_LENGTH");
		ttsHelper.onDestroy();
		// Pending loading prompts are dropped so none is broadcast after the service is gone.
		handler.removeMessages(MSG_SHOW_PLAYER_LOADING);
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
				.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		ConstantConfigs.isPlaying = false;
		//更新底部播放器状态
		Intent intent = new Intent("com.iflytek.ggread.action.PLAY_MEDIA_PLAYING");
		intent.putExtra("isPlaying", false);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		unregisterReceiver(headsetPlugReceiver);
		isStarted = false;
		super.onDestroy();
		// Clears the app-wide chapter, which start(), nextChapter and previousChapter read when
		// this service has none.
		GuGuApp.setChapter(null);
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Control actions go through LocalBroadcastManager and are seen only inside the app; call and
	 * noisy-audio events need a system registration. onDestroy unregisters both.
	 */
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.iflytek.ggread.ACTION_LISTEN_BOOK_CHANGE_SPEED");
		filter.addAction("com.iflytek.ggread.ACTION_LISTEN_BOOK_CHANGE_HOST");
		filter.addAction("com.iflytek.ggread.ACTION_LISTEN_BOOK_RETRY");
		filter.addAction("com.iflytek.ggread.ACTION_LISTEN_BOOK_PAUSE");
		filter.addAction("com.iflytek.ggread.ACTION_LISTEN_BOOK_RESUME");
		filter.addAction("com.iflytek.ggread.ACTION_LISTEN_BOOK_STOP");
		filter.addAction("com.iflytek.ggread.ACTION_LISTEN_BOOK_PREVIOUS_CHAPTER");
		filter.addAction("com.iflytek.ggread.ACTION_LISTEN_BOOK_NEXT_CHAPTER");
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);

		IntentFilter hf = new IntentFilter();
		hf.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
		hf.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
		registerReceiver(headsetPlugReceiver, hf);
	}

	/**
	 * Logs a play event with book details; voice and speed are added only when speech parameters
	 * exist, and nothing is sent without a book. Called on start and on speed and host changes.
	 */
	private void onEventSpeakInfo() {
		//数据统计
		if (book != null) {
			HashMap<String, String> map = new HashMap<>();
			map.put("EVENT_SPEAK_PLAY_INFO_BOOK_NAME", book.getContentName());
			map.put("EVENT_SPEAK_PLAY_INFO_BOOK_AUTHOR", book.getWriterName());
			map.put("EVENT_SPEAK_PLAY_INFO_BOOK_ID", book.getContentID());
			map.put("EVENT_SPEAK_PLAY_INFO_DEVICE_ID",
					IflySetting.getInstance().getString("com.iflytek.read.IFLY_XPUSH_DEVICE_ID"));
			if (ttsHelper != null && ttsHelper.getSp() != null) {
				map.put("EVENT_SPEAK_PLAY_INFO_VOICE_NAME",
						ttsHelper.getSp().getVoiceName());
				map.put("EVENT_SPEAK_PLAY_INFO_SPEED_LEVEL",
						ttsHelper.getSp().getSpeed());
			}
			map.put("EVENT_SPEAK_PLAY_INFO_SPEAK_START",
					"" + DateTimeUtil.getCurrentTimeStr("yyyy-MM-dd HH:mm:ss"));
			FlowerCollector.onEvent(this, "EVENT_SPEAK_PLAY", map);
		}
	}

	/**
	 * Advances the static sentence and does nothing when the chapter has no more. Otherwise it
	 * hands the text of the sentence after it to the speech parameters as next text, saves the
	 * position and plays.
	 */
	private void speakNext() {
		sentence = ReadUtil.getNextSentence(chapter, sentence);
		if (sentence != null) {
			isFirstSentence=false;
			handler.sendEmptyMessageDelayed(MSG_SHOW_PLAYER_LOADING, DELAY_SHOW_PLAYER_LOADING);
			Sentence nextSentence = ReadUtil.getNextSentence(chapter, sentence);
			if (nextSentence != null) {
				SpeechParameter parameter = ttsHelper.getSp();
				if (parameter != null) {
					parameter.setNextText(nextSentence.getContent());
					ttsHelper.setSp(parameter);
				}
			}
			// For this voice the thread sleeps for the number of milliseconds in the online
			// parameter break_time before speaking, so the calling thread is blocked for that
			// long.
			if ("xiaohong20".equals(ttsHelper.getHost().getVoiceName())) {
				String breakTime = FlowerCollector.getOnlineParams(this, "break_time");
				if (!TextUtils.isEmpty(breakTime)) {
					try {
						// A non-numeric value throws NumberFormatException, which is caught below,
						// so no pause happens.
						int time = Integer.parseInt(breakTime);
						Thread.sleep(time);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// Position is saved only when the sentence has words, using the first word's offset.
			if (sentence.getWords() != null && !sentence.getWords().isEmpty()) {
				savePosition(sentence.getWords().get(0).offset);
			}
			sentenceProgressIndex = -1;
			ttsHelper.play(sentence.getContent());
		}
	}

	/**
	 * 存储最后一次停留的位置
	 */
	private void savePosition(int bookmarkOffset) {
		if (chapter != null) {
			book.setItemType(2);
			book.setChapterIndex(chapter.getChapterIndex());
			book.setChapterName(chapter.getChapterName());
			book.setBookmarkOffset(bookmarkOffset);
			book.setListen(true);
			book.setShelfShow("1");
			book.setReadType("2");
			book.setNextReadTime(System.currentTimeMillis());
			HistoryBookManager manager = HistoryBookManager.getInstance();
			GuGuBook updateBook = manager.getBookById(book.getContentID());
			if (updateBook != null) {
				manager.update(book, updateBook.getId());
			} else {
				manager.saveHistoryBook(book);
			}

			saveAudioBook(book);
		}
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			long startTime = System.currentTimeMillis();
			switch (intent.getAction()) {
				case "com.iflytek.ggread.ACTION_LISTEN_BOOK_CHANGE_SPEED":
					// Falls back to 50 when the sender gave no speed.
					int speed = intent.getIntExtra("speed", 50);
					ttsHelper.setSpeed(speed);
					//数据统计
					onEventSpeakInfo();
					//如果在播放就重新speak一次
					if (sentence != null && ttsHelper.isPlaying()) {
						// Replaying restarts the current sentence from its start so the new speed
						// is heard at once.
						ttsHelper.play(sentence.getContent());
					}
					break;
				case "com.iflytek.ggread.ACTION_LISTEN_BOOK_CHANGE_HOST":
					Host host = (Host) intent.getSerializableExtra("host");
					ttsHelper.setHost(host);
					//数据统计
					onEventSpeakInfo();
					break;
				case "com.iflytek.ggread.ACTION_LISTEN_BOOK_RETRY":
					handler.sendEmptyMessageDelayed(MSG_SHOW_PLAYER_LOADING, DELAY_SHOW_PLAYER_LOADING);
					// Clears the error window so onError gets a fresh eight seconds of retries.
					lastErrorTimestamp = 0;
					ttsHelper.start();
					break;
				case "com.iflytek.ggread.ACTION_LISTEN_BOOK_PAUSE":
					ttsHelper.pause();
					isMinePause =true;
					break;
				case "com.iflytek.ggread.ACTION_LISTEN_BOOK_RESUME":

					// After a timer stop the chapter has already ended, so resume moves on. With
					// no chapter yet (started without forcePlay), the stored sentence is spoken
					// from scratch; otherwise the engine resumes.
					if (isTimerPause) {
						nextChapter();
						isTimerPause = false;
					} else {
						if (chapter == null) {
							start(sentence);
						} else {
							isMinePause = false;
							ttsHelper.resume();
							lastErrorTimestamp = 0;
						}
					}


					break;
				case "com.iflytek.ggread.ACTION_LISTEN_BOOK_STOP":
					stopSelf();
					// stopSelf leads to onDestroy later, which clears the chapter too; clearing
					// here takes effect at once.
					GuGuApp.setChapter(null);
					break;
				case "com.iflytek.ggread.ACTION_LISTEN_BOOK_PREVIOUS_CHAPTER":
					previousChapter();
					break;
				case "com.iflytek.ggread.ACTION_LISTEN_BOOK_NEXT_CHAPTER":
					nextChapterFromUser = true;
					nextChapter();
					break;
				default:
					break;
			}
			long endTime = System.currentTimeMillis();
		}
	};

	/**
	 * 上一章
	 */
	private void previousChapter() {
		if (chapter == null) {
			chapter = GuGuApp.getChapter();
		}
		if (audioCatalogManager == null) {
			audioCatalogManager = AudioCatalogManager.getInstance();
		}
		int previousChapterIndex = chapter.getChapterIndex() - 1;
		BookAudioChapter audioChapter =
				audioCatalogManager.find(chapter.getBookId(), previousChapterIndex);
		//如果有音频章节
		if (audioChapter != null) {
			stopSelf();
			//文本转语音停止
			Intent intent = new Intent("com.iflytek.ggread.ACTION_AUDIO_PREVIOUS_CHAPTER");
			intent.putExtra("audioChapter", audioChapter);
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
			//音频播放
			BookPlayService.start(this, book, audioChapter, 0, true);
		} else {
			//如果没有音频章节就去看是否有文本章节
			if (chapterCatalogManager == null) {
				chapterCatalogManager = ChapterCatalogManager.getInstance();
			}
			// The catalog is queried with the index as a string; index 4 becomes "4".
			String chapterId = String.valueOf(previousChapterIndex);
			List<Chapter> chapterList =
					chapterCatalogManager.getCatalogByBookIdAndChapterId(book.getContentID(), chapterId);
			if (chapterList != null && !chapterList.isEmpty()) {
				Intent intent = new Intent("com.iflytek.ggread.ACTION_TTS_PREVIOUS_CHAPTER");
				intent.putExtra("bookId", book.getContentID());
				intent.putExtra("chapterIndex", previousChapterIndex);
				LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
				chapter = chapterList.get(0);
				if (presenter == null) {
					presenter = new BookChapterPresenter(this);
				}
				presenter.load(chapter.getChapterIndex(), false);
			} else {
				Logging.d(TAG, "has no previous text chapter");
				Intent intent = new Intent("com.iflytek.ggread.action.ACTION_LISTEN_BOOK_NO_PREVIOUS_TEXT_CHAPTER");
				LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
			}
		}
	}

	/**
	 * Same text-chapter path as previousChapter, without the audio check. When no text chapter
	 * exists, listeners get the no-next-chapter broadcast and the timer is closed.
	 */
	private void nextChapter() {
		if (chapter == null) {
			chapter = GuGuApp.getChapter();
		}
		if (chapterCatalogManager == null) {
			chapterCatalogManager = ChapterCatalogManager.getInstance();
		}

		int nextChapterIndex = chapter.getChapterIndex() + 1;

		try {
			// When the switch is on and, say, read_chapter is 10, moving to chapter 11 returns
			// here with no load and no broadcast. An exception, such as an array shorter than
			// three, is logged and the lookup goes on.
			if (IflytekConfigs.downloadSwitch[2] && (nextChapterIndex) > IflytekConfigs.read_chapter) {
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}


		List<Chapter> chapterList=chapterCatalogManager.getCatalogByBookIdAndChapterId(book
				.getContentID(), String
				.valueOf(nextChapterIndex));



		if (chapterList != null && !chapterList.isEmpty()) {
			Intent intent = new Intent("com.iflytek.ggread.ACTION_TTS_NEXT_CHAPTER");
			intent.putExtra("bookId", book.getContentID());
			intent.putExtra("chapterIndex", nextChapterIndex);
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
			chapter = chapterList.get(0);
			if (presenter == null) {
				presenter = new BookChapterPresenter(this);
			}
			presenter.load(chapter.getChapterIndex(), false);
		} else {
			Logging.d(TAG, "has no next text chapter");
			Intent intent = new Intent("com.iflytek.ggread.action.ACTION_LISTEN_BOOK_NO_NEXT_TEXT_CHAPTER");
			intent.putExtra("nextChapterFromUser", nextChapterFromUser);
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
			Intent closeTimerIntent =new Intent("com.iflytek.ggread.action.LISTEN_CLOSE_TIMER");
			LocalBroadcastManager.getInstance(this).sendBroadcast(closeTimerIntent);
		}
	}

	/**
	 * 保存有声书
	 */
	public void saveAudioBook(GuGuBook guGuBook) {
		if (guGuBook != null) {
			try {
				HistoryBookManager.getInstance().saveAudioBook(guGuBook);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onPrepare() {
	}

	@Override
	public void onStart() {
		// Speech has actually begun, so the error window resets, the pending prompt is cancelled,
		// and listeners get the current sentence and the playing state.
		ConstantConfigs.isPlaying = true;
		lastErrorTimestamp = 0;
		handler.removeMessages(MSG_SHOW_PLAYER_LOADING);
		isStarted = true;
		Intent intent = new Intent("com.iflytek.ggread.ACTION_LISTEN_BOOK_CHANGE_SENTENCE");
		intent.putExtra("sentence", sentence);
		intent.putExtra("isFirstSentence", isFirstSentence);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		//更新底部播放器状态
		Intent playingIntent = new Intent("com.iflytek.ggread.action.PLAY_MEDIA_PLAYING");
		playingIntent.putExtra("isPlaying", true);
		LocalBroadcastManager.getInstance(this).sendBroadcast(playingIntent);


	}

	@Override
	public void onStop() {

	}

	@Override
	public void onPause() {
		// onComplete also calls this directly, so the UI shows paused even though the engine
		// finished on its own.
		ConstantConfigs.isPlaying = false;
		Intent intent = new Intent("com.iflytek.ggread.action.PLAY_MEDIA_PAUSE");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		//更新底部播放器状态
		Intent playingIntent = new Intent("com.iflytek.ggread.action.PLAY_MEDIA_PLAYING");
		playingIntent.putExtra("isPlaying", false);
		LocalBroadcastManager.getInstance(this).sendBroadcast(playingIntent);
	}

	@Override
	public void onResume() {
		// Buffering is over, so the pending loading prompt is cancelled.
		handler.removeMessages(MSG_SHOW_PLAYER_LOADING);
		Intent intent = new Intent("com.iflytek.ggread.ACTION_LISTEN_BOOK_BUFFER_RESUME");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

	}

	@Override
	public void onComplete() {
		// A null next sentence means the chapter is finished.
		if (ReadUtil.getNextSentence(chapter, sentence) == null) {
			//如果定时器开启且选择的是 “播完本章”
			int timerType = PreferenceUtils.getInstance().getInt("timerType");
			if (timerType == 1) {
				// The timer setting goes back to 0 so it stops playback only once.
				PreferenceUtils.getInstance().putInt("timerType", 0);
				onPause();
				isTimerPause = true;

			} else {
				nextChapterFromUser = false;
				// Shared flag telling other code that the move to the next chapter comes from the
				// chapter running out.
				IflytekConfigs.isTTsChapterEnd=true;
				nextChapter();

			}
		} else {
			IflytekConfigs.isTTsChapterEnd=false;
			speakNext();
		}
	}

	@Override
	public void onError() {
		// The first error marks time zero. Errors at 3 s and 7.9 s restart the engine; one at 8 s
		// or later stops retrying and shows the failure. Only onStart, retry or resume reset the
		// window.
		if (lastErrorTimestamp == 0) {
			lastErrorTimestamp = System.currentTimeMillis();
		}
		if (System.currentTimeMillis() - lastErrorTimestamp < 8000) {
			ttsHelper.start();
		} else {
			//移除提示遮罩
			handler.removeMessages(MSG_SHOW_PLAYER_LOADING);
			//超过8秒显示异常
			Intent intent = new Intent("com.iflytek.ggread.ACTION_LISTEN_BOOK_FAILED_AFTER_TRY_MANY_TIMES");
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		}
	}

	@Override
	public void isPlaying(boolean play) {
		//更新底部播放器状态
		Intent intent = new Intent("com.iflytek.ggread.action.PLAY_MEDIA_PLAYING");
		intent.putExtra("isPlaying", play);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	@Override
	public void getPlayTime(int type, int playTime) {
		//通过广播更新播放时间
		Intent intent = new Intent("com.iflytek.ggread.action.PLAY_MEDIA_TIMER");
		intent.putExtra("playTime", playTime);
		intent.putExtra("type", type);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * A Handler built without a Looper uses the constructing thread's, here the service's main
	 * thread, so prompts are broadcast there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_SHOW_PLAYER_LOADING:
					Intent intent = new Intent("com.iflytek.ggread.action.PLAY_MEDIA_PREPARE");
					LocalBroadcastManager.getInstance(ListenBookService.this).sendBroadcast(intent);
					break;
			}
		}
	};

	@Override
	public void onHost(Host host) {

	}

	@Override
	public void onSpeed(int speed) {

	}

	private int sentenceProgressIndex = -1;

	@Override
	public void onPlayProgress(int progress) {

		List<ReadTextWord> readTextWords = sentence.getWords();
		int totalSize = readTextWords.size();
		// This maps a percent progress onto a word index. For example, progress 50 over 12 words
		// gives index 6, and 100 the last word. A broadcast goes out only when the index moves, so repeated progress
		// calls within one word send nothing.
		int index = Math.min((int) (progress * totalSize / 100f), totalSize - 1);
		// index is -1 when the sentence has no words, and this check skips it.
		if (index >= 0 && sentenceProgressIndex != index) {
			sentenceProgressIndex = index;
			Intent intent = new Intent("com.iflytek.ggread.ACTION_LISTEN_BOOK_PROGRESS");
			intent.putExtra("readTextWord", sentence.getWords().get(index));
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		}
	}

	@Override
	public void onPlayTime(int time) {

	}

	@Override
	public void onAllTime(int time) {

	}

	@Override
	public void onBufferStart() {

	}

	@Override
	public void onBuffering(int progress) {

	}

	@Override
	public void onBufferEnd() {

	}

	/**
	 * The presenter calls this and getBookSource, so book must already be set by onStartCommand.
	 */
	@Override
	public String getBookId() {
		return book.getContentID();
	}

	@Override
	public int getBookSource() {
		return book.getBookSource();
	}

	/**
	 * Presenter callback after nextChapter or previousChapter. The chapter is published before
	 * start() because start() reads it back from GuGuApp. Speech starts at the sentence headed by
	 * the first word of the first line; a blank chapter is only logged and playback stays stopped.
	 */
	@Override
	public void onLoadChapterSuccess(Chapter chapter) {
		this.chapter = chapter;
		if (!chapter.isBlank()) {
			GuGuApp.setChapter(chapter);
			Logging.d(TAG, "[success] loading chapter content");
            Sentence sentence =
					ReadUtil.getSentenceByHeadWord(chapter, chapter.getAllLines().get(0).mTextWords.get(0));
			this.start(sentence);

		} else {
			Logging.e(TAG, "[error] chapter content is empty");
		}
	}

	@Override
	public void onLoadChapterFailed(IflyException e) {
		// Only logged; no broadcast is sent, so listeners are not told the load failed.
		Logging.d(TAG, "[error] loading chapter content");
	}

	@Override
	public void showProgress() {
		Logging.d(TAG, "[start] loading chapter content");
	}

	@Override
	public void hideProgress() {

	}

	@Override
	public void showError(IflyException exception) {

	}

	@Override
	public void hideError() {

	}
}
