/*
 * Plays a book's audio chapters through a player made by PlayerFactory as a started Android
 * service, and reports each player state change to the rest of the app as local broadcasts.
 * Callers launch it with start(), passing the book, chapter, seek time and a force-play flag, and
 * onStartCommand then decides whether to start, report a pause, or leave the current chapter
 * alone. Control commands reach it through an in-process receiver, while a system receiver and an
 * audio-focus listener pause output on noise, outgoing calls and focus loss. The static
 * audioChapter and isStarted fields hold the current chapter for the whole process, and saveNotes
 * stores the listening position on pause, stop, completion and periodic time ticks. When no
 * further audio chapter exists, nextChapter may pass the book on to a text chapter through a
 * broadcast.
 */
package com.iflytek.ggread.media;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.iflytek.business.content.readtext.ReadTextLine;
import com.iflytek.business.content.readtext.ReadUtil;
import com.iflytek.business.content.readtext.Sentence;
import com.iflytek.ggread.GuGuApp;
import com.iflytek.ggread.config.ConstantConfigs;
import com.iflytek.ggread.config.DataCollection;
import com.iflytek.ggread.config.IflytekConfigs;
import com.iflytek.ggread.config.PreferenceUtils;
import com.iflytek.ggread.db.db_manager.AudioCatalogManager;
import com.iflytek.ggread.db.db_manager.ChapterCatalogManager;
import com.iflytek.ggread.db.db_manager.HistoryBookManager;
import com.iflytek.ggread.db.db_manager.RealPlayNoteManager;
import com.iflytek.ggread.mvp.bean.BookAudioChapter;
import com.iflytek.ggread.mvp.bean.Chapter;
import com.iflytek.ggread.mvp.bean.GuGuBook;
import com.iflytek.ggread.mvp.bean.Host;
import com.iflytek.ggread.mvp.presenter.BookChapterPresenter;
import com.iflytek.ggread.mvp.view.IBookChapterView;
import com.iflytek.ggread.obj.RealPlayNoteObj;
import com.iflytek.ggread.service.ListenBookService;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.util.common.IflyHelper;
import com.iflytek.lab.util.Logging;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the player's state listener, passed into the factory in onCreate, and as the chapter
 * view, whose callbacks are mostly empty here.
 */
public class BookPlayService extends Service implements
		BookPlayerStateListener, IBookChapterView {

	private static final String TAG = BookPlayService.class.getName();

	/**
	 * Created once in onCreate; the type "zhenren" is not "tts", so the factory's default branch
	 * returns an AudioPlayer.
	 */
	private IBookPlayer player;
	/**
	 * CDN base read from preferences in onCreate and put in front of every chapter's relative
	 * audio URL.
	 */
	private String prefix;
	private AudioManager audioManager;
	private GuGuBook book;
	/**
	 * Static, so it is shared by every instance and by outside readers; null until the first start
	 * command and set back to null in onDestroy, and onStartCommand branches on that null.
	 */
	public static BookAudioChapter audioChapter;
	/**
	 * Set true by start() and by the player's onStart callback, and false only in onDestroy;
	 * isStarted() also requires audioChapter.
	 */
	public static boolean isStarted = false;

	public List<Chapter> chapterList = new ArrayList<Chapter>();

	private AudioCatalogManager audioCatalogManager = AudioCatalogManager
			.getInstance();
	private ChapterCatalogManager chapterCatalogManager = ChapterCatalogManager
			.getInstance();
	private BookChapterPresenter presenter;

	/**
	 * 是否是用户点击"下一章"按钮
	 */
	private boolean nextChapterFromUser;

	/**
	 * Text chapter recorded when audio ends and a matching text chapter exists in the catalog.
	 */
	private Chapter chapter;

	/**
	 * The seek time is cut to an int in the intent, so 12.9 becomes 12; calling this while the
	 * service runs delivers a new onStartCommand to the same instance.
	 */
	public static void start(Context context, GuGuBook book, BookAudioChapter audioChapter, float seekTime, boolean forcePlay) {
		Intent intent = new Intent(context, BookPlayService.class);
		intent.putExtra("book", book);
		intent.putExtra("audioChapter", audioChapter);
		intent.putExtra("seekTime", (int) seekTime);
		intent.putExtra("forcePlay", forcePlay);
		context.startService(intent);
	}

	public static void stop(Activity activity) {
		Intent intent = new Intent(activity, BookPlayService.class);
		activity.stopService(intent);
	}

	@Override
	public void onCreate() {
		Logging.d(TAG, "onCreate");
		super.onCreate();
		player = PlayerFactory.newPlayer(this, "zhenren", this);
		// 收集读书时间
		DataCollection.collectBegin("EVENT_BOOK_AUDIO_TIME_AVERAGE_LENGTH");
		// Both receivers registered here are unregistered in onDestroy, so the two calls must stay
		// paired.
		registerReceiver();
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		prefix = PreferenceUtils.getInstance().getString("cdn");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logging.d(TAG, "onStartCommand");
		// The system passes a null intent when it restarts a killed service; there is then no
		// chapter, so only the default result is returned.
		if (null == intent) {
			return super.onStartCommand(intent, flags, startId);
		}

		// Focus is requested on every command, even one that ends in a pause.
		requestFocus();

		int seekTime = intent.getIntExtra("seekTime", 0);
		boolean forcePlay = intent.getBooleanExtra("forcePlay", false);
		BookAudioChapter bookChapter = (BookAudioChapter) intent
				.getSerializableExtra("audioChapter");
		book = (GuGuBook) intent
				.getSerializableExtra("book");

		// A missing book extra leaves book null; the exception is printed and the command still
		// goes on.
		try {
			DataCollection.collectPlay(book.getContentID());
			DataCollection.bookName = book.getContentName();
			DataCollection.bookId = book.getContentID();

		} catch (Exception e) {
			e.printStackTrace();
		}

		// When the stored audio_to_tts_book_id equals this book's id, forcePlay is dropped, so
		// this command never starts playback for that book.
		String intoTTSBookId = PreferenceUtils.getInstance().getString(
				"audio_to_tts_book_id");
		if (!TextUtils.isEmpty(intoTTSBookId) && book != null
				&& intoTTSBookId.equals(book.getContentID())) {
			forcePlay = false;
		}

		// Set before the branch below, so it is applied even when the branch ends in a pause.
		player.setSeekTime(seekTime);
		// 根据实际播放的状态做出播放处理，选择不同的操作
		if (audioChapter == null) {
			if (forcePlay) {
				start(bookChapter);
			} else {
				onPause();
			}
			audioChapter = bookChapter;
		} else if (!bookChapter.equals(audioChapter)) {
			if (forcePlay) {
				start(bookChapter);
			}
		} else {
			if (forcePlay && !player.isPlaying()) {
				start(bookChapter);
			} else {
				onPause();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * A null chapter is ignored. Otherwise any playback is paused, the player is reset, given
	 * prefix plus the chapter URL, and started asynchronously; isStarted turns true before the
	 * player reports onStart.
	 */
	private void start(BookAudioChapter bookChapter) {
		if (bookChapter != null) {
			isStarted = true;
			audioChapter = bookChapter;
			if (player.isPlaying()) {
				player.pause();
			}
			player.reset();
			player.setPlayUrl(prefix + audioChapter.getAudioUrl());
			player.startAsync();
		}
	}

	/**
	 * Asks for lasting music focus; later focus changes arrive at onAudioFocusChangeListener.
	 */
	private boolean requestFocus() {
		// 获取音频焦点
		int result = audioManager.requestAudioFocus(onAudioFocusChangeListener,
				AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	}

	/**
	 * Control actions use LocalBroadcastManager, so they reach this service only from inside the
	 * app; the system events below need a normal receiver.
	 */
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		// 音频控制
		filter.addAction("com.iflytek.ggread.ACTION_LISTEN_BOOK_RESUME");
		filter.addAction("com.iflytek.ggread.ACTION_LISTEN_BOOK_PAUSE");
		filter.addAction("com.iflytek.ggread.action.SEED_PLAY_MEDIA_SEEK_TO");
		filter.addAction("com.iflytek.ggread.action.SEED_PLAY_MEDIA_TIMER");
		filter.addAction("com.iflytek.ggread.ACTION_LISTEN_BOOK_STOP");
		filter.addAction("com.iflytek.ggread.ACTION_LISTEN_BOOK_PREVIOUS_CHAPTER");
		filter.addAction("com.iflytek.ggread.ACTION_LISTEN_BOOK_NEXT_CHAPTER");
		filter.addAction("com.iflytek.ggread.ACTION_TTS_LISTEN_START");
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
				filter);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
		intentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
		registerReceiver(headsetPlugReceiver, intentFilter);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		Logging.d(TAG, "onDestroy");
		// 收集读书时间
		DataCollection.collectEnd("EVENT_BOOK_AUDIO_TIME_AVERAGE_LENGTH");
		isStarted = false;
		audioChapter = null;
		ConstantConfigs.isPlaying = false;
		Intent action = new Intent("com.iflytek.ggread.action.PLAY_MEDIA_PLAYING");
		action.putExtra("isPlaying", false);
		LocalBroadcastManager.getInstance(this).sendBroadcast(action);
		unregisterReceiver(headsetPlugReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		audioManager.abandonAudioFocus(onAudioFocusChangeListener);

		if (player != null) {
			player.stop();
		}
		super.onDestroy();
	}

	@Override
	public void onPrepare() {
		Intent action = new Intent("com.iflytek.ggread.action.PLAY_MEDIA_PREPARE");
		LocalBroadcastManager.getInstance(this).sendBroadcast(action);
	}

	@Override
	public void onStart() {
		isStarted = true;
		ConstantConfigs.isPlaying = true;
		Intent action = new Intent("com.iflytek.ggread.action.PLAY_MEDIA_START");
		LocalBroadcastManager.getInstance(this).sendBroadcast(action);
		Intent action2 = new Intent("com.iflytek.ggread.action.PLAY_MEDIA_PLAYING");
		action2.putExtra("isPlaying", true);
		LocalBroadcastManager.getInstance(this).sendBroadcast(action2);
	}

	@Override
	public void onPause() {
		ConstantConfigs.isPlaying = false;
		Intent action = new Intent("com.iflytek.ggread.action.PLAY_MEDIA_PAUSE");
		LocalBroadcastManager.getInstance(this).sendBroadcast(action);

		saveNotes();

		Intent action2 = new Intent("com.iflytek.ggread.action.PLAY_MEDIA_PLAYING");
		action2.putExtra("isPlaying", false);
		LocalBroadcastManager.getInstance(this).sendBroadcast(action2);
	}

	@Override
	public void onStop() {
		saveNotes();
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onComplete() {
		Intent action = new Intent("com.iflytek.ggread.action.PLAY_MEDIA_COMPLETE");
		LocalBroadcastManager.getInstance(this).sendBroadcast(action);
		audioManager.abandonAudioFocus(onAudioFocusChangeListener);
		saveNotes();
		// A timerType of 1 is reset to 0 and the chapter ends as a pause instead of advancing, so
		// that setting covers one completion only. Otherwise the advance is marked as not
		// user-made.
		if (PreferenceUtils.getInstance().getInt("timerType") == 1) {
			PreferenceUtils.getInstance().putInt("timerType", 0);
			onPause();
		} else {
			nextChapterFromUser = false;
			nextChapter();
		}
	}

	@Override
	public void onError() {
		Logging.d(TAG, "onError");
		Intent action = new Intent("com.iflytek.ggread.action.PLAY_MEDIA_ERROR");
		LocalBroadcastManager.getInstance(this).sendBroadcast(action);
	}

	@Override
	public void isPlaying(boolean playing) {
		Intent action = new Intent("com.iflytek.ggread.action.PLAY_MEDIA_PLAYING");
		action.putExtra("isPlaying", playing);
		LocalBroadcastManager.getInstance(this).sendBroadcast(action);
	}

	@Override
	public void getPlayTime(int type, int playTime) {
		Intent action = new Intent("com.iflytek.ggread.action.PLAY_MEDIA_TIMER");
		action.putExtra("playTime", playTime);
		action.putExtra("type", type);
		LocalBroadcastManager.getInstance(this).sendBroadcast(action);
	}

	@Override
	public void onHost(Host host) {

	}

	@Override
	public void onSpeed(int speed) {
	}

	@Override
	public void onPlayProgress(int progress) {
		Intent action = new Intent("com.iflytek.ggread.action.PLAY_MEDIA_PLAYPROGRESS");
		action.putExtra("progress", progress);
		LocalBroadcastManager.getInstance(this).sendBroadcast(action);
	}

	@Override
	public void onPlayTime(int currtime) {
		Intent action = new Intent("com.iflytek.ggread.action.PLAY_MEDIA_PLAYTIME");
		action.putExtra("time", currtime);
		LocalBroadcastManager.getInstance(this).sendBroadcast(action);
		if ((currtime / 1000) % 3 == 0) {
			saveNotes();
		}
	}

	@Override
	public void onAllTime(int time) {
		Intent action = new Intent("com.iflytek.ggread.action.PLAY_MEDIA_PLAYALLTIME");
		action.putExtra("alltime", time);
		LocalBroadcastManager.getInstance(this).sendBroadcast(action);
	}

	@Override
	public void onBufferStart() {
		Intent action = new Intent("com.iflytek.ggread.ACTION_LISTEN_BOOK_BUFFER");
		LocalBroadcastManager.getInstance(this).sendBroadcast(action);
	}

	@Override
	public void onBuffering(int percent) {
	}

	@Override
	public void onBufferEnd() {
		Intent action = new Intent(
				"com.iflytek.ggread.ACTION_LISTEN_BOOK_BUFFER_RESUME");
		LocalBroadcastManager.getInstance(this).sendBroadcast(action);
	}

	/**
	 * Failures from the history store are printed and otherwise ignored.
	 */
	public void saveAudioBook() {
		try {
			if (book != null) {
				HistoryBookManager.getInstance().saveAudioBook(
						this.book);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存音频笔记信息
	 */
	public void saveNotes() {
		// Without a current chapter there is nothing to store.
		if (audioChapter == null) {
			return;
		}
		String bookId = audioChapter.getBookId();
		String chapterId = audioChapter.getChapterId();

		// One note is kept per book: an existing one is updated, otherwise a new one with offset 0
		// is saved.
		RealPlayNoteObj obj = RealPlayNoteManager.getInstance()
				.queryRealPlayNoteByBookId(bookId);

		// Percent of the chapter played, e.g. 30000 of 120000 gives 25; a zero duration leaves it
		// at 0 and avoids dividing by zero.
		float progress = 0;
		if (player.getDuration() > 0) {
			progress = player.getProgress() * 100 / player.getDuration();
		}

		if (obj != null) {
			obj.setProgress(progress);
			obj.setTime(player.getProgress());
			obj.setChapterId(chapterId);
			RealPlayNoteManager.getInstance().update(obj, obj.getId());
		} else {
			obj = new RealPlayNoteObj();
			obj.setBookId(bookId);
			obj.setChapterId(chapterId);
			obj.setProgress(progress);
			obj.setTime(player.getProgress());
			obj.setOffset(0);
			RealPlayNoteManager.getInstance().save(obj);
		}

		saveAudioBook();
	}

	/**
	 * Does nothing without a network. The next id is the current id plus one, so "7" looks up "8"
	 * in the audio catalog.
	 */
	private void nextChapter() {
		if (IflyHelper.isConnectNetwork(this)) {
			try {
				String nextIndex = String.valueOf(Integer.parseInt(audioChapter
						.getChapterId()) + 1);
				List<BookAudioChapter> chapterList = audioCatalogManager.find(
						audioChapter.getBookId(),
						nextIndex);
				if (chapterList != null && !chapterList.isEmpty()) {

					// When downloadSwitch[2] is false the advance is allowed; when it is true only
					// ids up to read_chapter are allowed. If the check throws, hasNext stays true.
					boolean hasNext = true;
					try {
						hasNext = (!IflytekConfigs.downloadSwitch[2]);
						if (!hasNext) {
							hasNext = Integer.parseInt(nextIndex) <= IflytekConfigs.read_chapter;
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

					if (!hasNext) {
						return;
					}

					// Listeners receive the new chapter in the broadcast so screens can follow the
					// automatic advance.
					audioChapter = chapterList.get(0);
					requestFocus();
					player.reset();
					player.setPlayUrl(prefix + audioChapter.getAudioUrl());
					player.startAsync();
					Intent action = new Intent(
							"com.iflytek.ggread.ACTION_AUDIO_NEXT_CHAPTER");
					action.putExtra("audioChapter", audioChapter);
					LocalBroadcastManager.getInstance(this).sendBroadcast(
							action);
				} else {

					// No audio exists for the next id, so the text chapter after the audio
					// chapter's end index is tried, under the same gate as above.
					int index = audioChapter.getEndTextChapterIndex() + 1;
					boolean hasNext = true;
					try {
						hasNext = (!IflytekConfigs.downloadSwitch[2]);
						if (!hasNext) {
							hasNext = index <= IflytekConfigs.read_chapter;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (!hasNext) {
						return;
					}

					List<Chapter> chapters = chapterCatalogManager
							.getCatalogByBookIdAndChapterId(audioChapter
									.getBookId(), String
									.valueOf(index));
					if (null != chapters && !chapters.isEmpty()) {
						Intent audioToTTSIntent = new Intent(
								"com.iflytek.ggread.ACTION_AUDIO_TO_TTS_NEXT_CHAPTER");
						audioToTTSIntent.putExtra(
								"bookId",
								book.getContentID());
						audioToTTSIntent.putExtra(
								"chapterIndex",
								index);
						// Context.sendBroadcast is system-wide, unlike the other broadcasts here,
						// so a LocalBroadcastManager receiver will not get it.
						BookPlayService.this.sendBroadcast(audioToTTSIntent);
						// Reports the paused state; for a user request the receiver already paused
						// the player.
						onPause();
						chapter = chapters.get(0);
					} else {
						Logging.d(TAG, "has no next audio chapter");
						// The flag tells listeners whether the user asked for the next chapter or
						// playback ran out on its own.
						Intent action = new Intent(
								"com.iflytek.ggread.action.ACTION_LISTEN_BOOK_NO_NEXT_AUDIO_CHAPTER");
						action.putExtra("nextChapterFromUser",
								nextChapterFromUser);
						LocalBroadcastManager.getInstance(this)
								.sendBroadcast(action);
						Intent action1 = new Intent(
								"com.iflytek.ggread.action.LISTEN_CLOSE_TIMER");
						LocalBroadcastManager.getInstance(this)
								.sendBroadcast(action1);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void previousChapter() {

		// Reset so the earlier chapter is not given the seek time left from a previous command.
		player.setSeekTime(0);
		try {
			int pre = Integer.parseInt(audioChapter
					.getChapterId());
			// Ids at or below 1 have no earlier chapter; otherwise "5" looks up "4", and a missing
			// entry leaves playback unchanged.
			if (pre <= 1) {
				Logging.d(TAG, "has no previous audio chapter");
				Intent action = new Intent(
						"com.iflytek.ggread.action.ACTION_LISTEN_BOOK_NO_PREVIOUS_AUDIO_CHAPTER");
				LocalBroadcastManager.getInstance(this).sendBroadcast(action);
			} else {
				String s = String.valueOf((pre - 1));

				List<BookAudioChapter> chapterList = audioCatalogManager.find(
						audioChapter.getBookId(),
						s);
				if (chapterList != null && !chapterList.isEmpty()) {
					audioChapter = chapterList.get(0);
					player.reset();
					player.setPlayUrl(prefix + audioChapter.getAudioUrl());
					player.startAsync();
					Intent action = new Intent(
							"com.iflytek.ggread.ACTION_AUDIO_PREVIOUS_CHAPTER");
					action.putExtra("audioChapter", audioChapter);
					LocalBroadcastManager.getInstance(this).sendBroadcast(
							action);

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Transient loss remembers whether audio was playing and pauses it; regaining focus resumes
	 * only in that case. Permanent loss gives up focus and pauses without touching playWhenResume.
	 */
	AudioManager.OnAudioFocusChangeListener onAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
		private boolean playWhenResume;

		@Override
		public void onAudioFocusChange(int focusChange) {
			if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
				playWhenResume = player.isPlaying();
				if (player != null && playWhenResume) {
					player.pause();
				}
			} else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
				if (player != null && playWhenResume) {
					player.start();
				}
			} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
				audioManager.abandonAudioFocus(this);
				if (player != null)
					player.pause();
			}
		}
	};

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			switch (action) {
			case "com.iflytek.ggread.ACTION_LISTEN_BOOK_RESUME":
				if (player != null) {
					requestFocus();
					// An empty URL means nothing was loaded yet, e.g. after a non-forced start, so
					// the remembered chapter is started; a finished chapter advances; otherwise
					// playback resumes.
					if (TextUtils.isEmpty(player.getPlayUrl())) {
						start(audioChapter);
					} else if (player.isComplete()) {
						nextChapter();
					} else {
						player.start();
					}
				}
				break;
			case "com.iflytek.ggread.ACTION_LISTEN_BOOK_PAUSE":
				if (player != null) {
					player.pause();
				}
				break;
			case "com.iflytek.ggread.action.SEED_PLAY_MEDIA_SEEK_TO":
				if (player != null) {
					int progress = intent.getIntExtra("progress", 0);
					// Converts a percent to a position: duration 200000 and progress 40 give
					// 80000.
					int currentPosition = player.getDuration() * progress / 100;
					player.seekTo(currentPosition);
				}
				break;
			case "com.iflytek.ggread.ACTION_LISTEN_BOOK_STOP":
				// stopSelf leads to onDestroy, which clears the static state and stops the player.
				stopSelf();
				GuGuApp.setChapter(null);
				break;
			case "com.iflytek.ggread.ACTION_LISTEN_BOOK_PREVIOUS_CHAPTER":
				previousChapter();
				break;
			case "com.iflytek.ggread.ACTION_LISTEN_BOOK_NEXT_CHAPTER":
				// Set before nextChapter so a "no next chapter" broadcast reports the user's
				// request.
				nextChapterFromUser = true;
				if (player != null) {
					player.pause();
				}
				nextChapter();
				break;
			case "com.iflytek.ggread.ACTION_TTS_LISTEN_START":
				break;
			case "com.iflytek.ggread.action.SEED_PLAY_MEDIA_TIMER":
				if (player != null) {
					player.setPlayTime(0);
				}
				break;
			}
		}
	};

	/**
	 * Pauses when audio output becomes noisy, such as headphones being unplugged, or when an
	 * outgoing call starts.
	 */
	private BroadcastReceiver headsetPlugReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			switch (action) {
			case AudioManager.ACTION_AUDIO_BECOMING_NOISY:
				if (player != null) {
					player.pause();
				}
				break;
			case Intent.ACTION_NEW_OUTGOING_CALL:
				if (player != null) {
					player.pause();
				}
				break;
			}
		}
	};

	public static boolean isStarted() {
		return isStarted && audioChapter != null;
	}

	@Override
	public String getBookId() {
		return audioChapter.getBookId();
	}

	@Override
	public int getBookSource() {
		return 0;
	}

	@Override
	public void showError(IflyException e) {
	}

	@Override
	public void showProgress() {
		Logging.d(TAG, "[start] loading chapter content");
	}

	@Override
	public void hideError() {
	}

	@Override
	public void hideProgress() {
	}

	@Override
	public void onLoadChapterSuccess(Chapter mChapter) {
		// Blank content is only logged. Otherwise the starting sentence is found from the first
		// word of the first line, this service stops, and the text-listening service starts with
		// that book and sentence.
		if (!mChapter.isBlank()) {
			GuGuApp.setChapter(mChapter);
			Logging.d(TAG, "[success] loading chapter content");
			Sentence sentence = ReadUtil.getSentenceByHeadWord(
					mChapter, ((ReadTextLine) mChapter.getAllLines().get(0)).mTextWords.get(0));
			stopSelf();
			ListenBookService.start(this, book, sentence, true);
		} else {
			Logging.e(TAG, "[error] chapter content is empty");
		}
	}

	@Override
	public void onLoadChapterFailed(IflyException e) {
		Logging.d(TAG, "[error] loading chapter content");
	}
}
