/*
 * A custom view for the listen-to-book player screen. It inflates the player layout, wires its
 * buttons, and turns taps into local broadcasts (pause, resume, retry, stop, change speed, change
 * host) instead of driving speech directly. Playback state comes back through start, pause, stop,
 * startLoading, stopLoading, setSpeed and setProgress, which keep isPlaying, the button icons and
 * whether play/pause taps count. Chapter lines appear in a list whose adapter setChapters builds;
 * highlightSentence and changeHighLightWord store the current sentence and word and refresh it, so
 * setChapters must run before them. show plays the enter and exit animations and, until dismissed
 * once, a looping guide animation.
 */
package com.iflytek.ggread.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.business.content.readtext.ReadTextDefine;
import com.iflytek.business.content.readtext.ReadTextLine;
import com.iflytek.business.content.readtext.ReadTextWord;
import com.iflytek.business.content.readtext.Sentence;
import com.iflytek.business.content.tts.SpeechParameter;
import com.iflytek.business.content.tts.TTSHelper;
import com.iflytek.ggread.R;
import com.iflytek.ggread.activity.GuGuFeedBackActivity;
import com.iflytek.ggread.adapter.CommonAdapter;
import com.iflytek.ggread.adapter.DialViewAdapter;
import com.iflytek.ggread.adapter.ViewHolder;
import com.iflytek.ggread.media.view.PlayerController;
import com.iflytek.ggread.mvp.bean.Chapter;
import com.iflytek.ggread.mvp.bean.GuGuBook;
import com.iflytek.ggread.mvp.bean.Host;
import com.iflytek.ggread.mvp.presenter.HostPresenter;
import com.iflytek.ggread.mvp.view.IHostView;
import com.iflytek.ggread.widget.listen.GuGuBookLineView;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.util.ToastUtil;
import com.iflytek.util.common.BitmapUtils;
import com.iflytek.util.common.IflyHelper;
import com.iflytek.util.setting.IflySetting;

import java.util.List;

public class GuGuBookPlayerController extends PlayerController implements View.OnClickListener, IHostView {
	private static final String				TAG						= "BookPlayerController";
	private static final int				BACKGROUND_CHANGE_DURATION = 400;
	/**
	 * Speech speed levels; changeSpeed cycles 40, 60, 80, 100 and back to 40, and setSpeed maps
	 * each to its icon.
	 */
	public static final int					SPEED_40							= 40;
	public static final int					SPEED_60							= 60;
	public static final int					SPEED_80							= 80;
	public static final int					SPEED_100							= 100;
	private ImageButton						mChangeSpeedBtn;
	private ImageButton						mPlayPauseBtn;
	private GuGuDialView					mHostSelectView;
	private ViewGroup						mBottomBar;
	private RelativeLayout					mToolBar;

	private Animation						mTopEnterAnim;
	private Animation						mContentEnterAnim;
	private Animation						mBottomEnterAnim;
	private Animation						mTopExitAnim;
	private Animation						mContentExitAnim;
	private Animation						mBottomExitAnim;

	private Animation						mGuideViewAnim;
	private Animation						mGuideViewAnim2;
	private Animation						mGuideViewAnim3;

	private ImageView						mLoadingView;
	private GuGuArcProgressBar				mProgressBar;
	private GuGuBook						mBook;

	/**
	 * The controller's view of playback: flipped right away on a play/pause tap, then overwritten
	 * by start, pause and stop.
	 */
	private boolean							isPlaying;
	/**
	 * Cleared by startLoading and set again by stopLoading, so play/pause taps are ignored while
	 * loading.
	 */
	private boolean							isPlayPauseBtnEnable	= true;			//控制播放暂停按钮可用不可用
	private Context	mContext;

	private TextView	titleView;
	private TextView	subtitleView;
	private ListView	listView;
	private ImageView mSwitchToReadModeGuideView;

	private CommonAdapter<ReadTextLine> readTextLineAdapter;
	/**
	 * sentence and word are read by every row's convert, so storing them and refreshing the
	 * adapter redraws the highlight.
	 */
	private Sentence	sentence;
	private ReadTextWord	word;
	private List<Chapter>	chapters;
	/**
	 * When true, the next play tap sends a RETRY broadcast instead of RESUME; start() clears it.
	 */
	private boolean	failedAfterRetryManyTimes;

	public GuGuBookPlayerController(Context context) {
		this(context, null);
	}

	public GuGuBookPlayerController(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GuGuBookPlayerController(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * The layout is inflated even in the layout editor so it can render; the rest is skipped there
	 * because it reads settings and starts loading hosts. The presenter is given this view, whose
	 * showHosts takes a host list.
	 */
	private void init(Context context) {
		this.mContext = context;
		LayoutInflater.from(context).inflate(R.layout.gugu_book_player, this);
		if (isInEditMode()) {
			return;
		}
		initView();
		initListener();
		new HostPresenter(this).loadHost();
	}

	private void initView() {
		mToolBar = (RelativeLayout) findViewById(R.id.toolbar);
		mBottomBar = (ViewGroup) findViewById(R.id.bottomBar);
		titleView = (TextView) mToolBar.findViewById(R.id.title);
		subtitleView = (TextView) mToolBar.findViewById(R.id.subtitle);
		listView = (ListView) findViewById(R.id.list);

		mChangeSpeedBtn = (ImageButton) findViewById(R.id.change_play_speed_btn);
		mPlayPauseBtn = (ImageButton) findViewById(R.id.play_pause_btn);
		mHostSelectView = ((GuGuDialView) findViewById(R.id.dialView));
		mProgressBar = (GuGuArcProgressBar)findViewById(R.id.progressBar);
		mLoadingView = (ImageView) findViewById(R.id.player_loading);
		mSwitchToReadModeGuideView = (ImageView) findViewById(R.id.switch_to_read_mode_guide);

		// The setting becomes false once the guide is dismissed, so the guide is shown only until
		// the user dismisses it once.
		if(!isInEditMode() && !IflySetting.getInstance().getSetting("show_switch_to_read_mode_guide", true)){
			mSwitchToReadModeGuideView.setVisibility(GONE);
		}
	}

	private void initListener() {
		mSwitchToReadModeGuideView.setOnClickListener(this);
		mChangeSpeedBtn.setOnClickListener(this);
		mPlayPauseBtn.setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_feedback).setOnClickListener(this);
		findViewById(R.id.switch_to_read_btn).setOnClickListener(this);
		mHostSelectView.setOnItemClickListener(new GuGuDialView.OnItemClickListener() {
			// Returns false, after a toast, when a cloud host is picked with no network; otherwise
			// it broadcasts the new host and returns true. Example: cloud host on mobile data
			// gives a cost warning toast, then still broadcasts.
			public boolean onItemClick(GuGuDialView dialView, int position) {
				Host host = (Host) mHostSelectView.getAdapter().getItem(position);
				boolean result = false;
				if (!IflyHelper.isConnectNetwork(mContext) && "cloud".equals(host.getEngineType())) {
					String text = mContext.getString(R.string.tip_online_host_no_network, host.getName());
					ToastUtil.showToast(text, 1000);
				} else {
					if (IflyHelper.isConnectNetwork(mContext) && !IflyHelper.isWifiConnect(mContext) && "cloud".equals(host.getEngineType())) {
						ToastUtil.showToast(R.string.tip_listen_book_online_host, 1000);
					}
					// The controller does not switch the engine itself; it sends the chosen host
					// as the "host" extra and leaves the change to the broadcast receiver.
					Intent intent = new Intent("com.iflytek.ggread.ACTION_LISTEN_BOOK_CHANGE_HOST");
					intent.putExtra("host", host);
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
					result = true;
				}
				return result;
			}
		});
	}

	public void onClick(View v) {
		int viewId = v.getId();
		
		switch (viewId) {
			// Switching to reading dismisses the guide for good and stops listening.
			case R.id.switch_to_read_btn:
				hideSwitchToReadModeGuide();	
				stopListenBook();
				break;
			case R.id.switch_to_read_mode_guide:
				hideSwitchToReadModeGuide();
				break;
			// Casts the context to Activity, so this view must be created with an Activity
			// context.
			case R.id.btn_back:
				((Activity)mContext).finish();
				break;
			case R.id.change_play_speed_btn: //语流设置按钮
				changeSpeed();
				break;
			case R.id.play_pause_btn: //播放/暂停按钮
				// Icon and isPlaying change before the player confirms; later start() or pause()
				// calls bring them back in line with the real state.
				if (isPlayPauseBtnEnable) {
					if (isPlaying) {
						mPlayPauseBtn.setImageResource(R.drawable.gugu_btn_play);
						LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.iflytek.ggread.ACTION_LISTEN_BOOK_PAUSE"));
					} else {
						mPlayPauseBtn.setImageResource(R.drawable.gugu_btn_pause);
						// After repeated failures a plain resume would not help, so a retry is
						// requested instead.
						if(failedAfterRetryManyTimes){
							Intent intent = new Intent("com.iflytek.ggread.ACTION_LISTEN_BOOK_RETRY");
							LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
						} else {
							LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.iflytek.ggread.ACTION_LISTEN_BOOK_RESUME"));
						}
					}
					isPlaying = !isPlaying;
				}
				break;
			case R.id.btn_feedback: {
				// Playback is paused before the feedback screen opens.
				mPlayPauseBtn.setImageResource(R.drawable.gugu_btn_play);
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.iflytek.ggread.ACTION_LISTEN_BOOK_PAUSE"));

				isPlaying = false;
				mPlayPauseBtn.setImageResource(R.drawable.gugu_btn_play);
				GuGuFeedBackActivity.start(mContext, mContext.getString(R.string.feedback_listen_book));
				break;
			}
			default:
				break;
		}
	}

	private void stopListenBook() {
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.iflytek.ggread.ACTION_LISTEN_BOOK_STOP"));
	}

	/**
	 * Selects the dial position whose host equals the current TTS host; with no match the
	 * selection is left as is, and with duplicates the last match wins. The speed icon is then
	 * synced to the TTS speed.
	 */
	public void showHosts(List<Host> hosts) {
		if (isInEditMode()) {
			return;
		}
		mHostSelectView.setAdapter(new DialViewAdapter(mContext, hosts));
		TTSHelper ttsHelper = TTSHelper.getInstance(mContext);
		Host host = ttsHelper.getHost();
		int speed = ttsHelper.getSpeed();
		for (int i = 0; i < mHostSelectView.getAdapter().getCount(); i++) {
			Host h = (Host) mHostSelectView.getAdapter().getItem(i);
			if (h.equals(host)) {
				mHostSelectView.setSelectedPosition(i);
			}
		}
		setSpeed(speed);
	}

	public void showProgress() {

	}

	public void hideProgress() {

	}

	public void showError(IflyException exception) {

	}

	public void hideError() {

	}

	/**
	 * Clearing the failure flag makes the next play tap send RESUME again.
	 */
	public void start() {
		isPlaying = true;
		failedAfterRetryManyTimes = false;
		mPlayPauseBtn.setImageResource(R.drawable.gugu_btn_pause);
	}

	public void pause() {
		isPlaying = false;
		mPlayPauseBtn.setImageResource(R.drawable.gugu_btn_play);
	}

	public void stop() {
		isPlaying = false;
		mPlayPauseBtn.setImageResource(R.drawable.gugu_btn_play);

	}

	/**
	 * The speed is truncated to int; only 40, 60, 80 and 100 change the icon. Example: 60.0 shows
	 * level 1, while 70 leaves the current icon.
	 */
	public void setSpeed(float speed) {
		switch ((int)speed) {
			case SPEED_40:
				mChangeSpeedBtn.setImageResource(R.drawable.gugu_btn_speed_level0_5);
				break;
			case SPEED_60:
				mChangeSpeedBtn.setImageResource(R.drawable.gugu_btn_speed_level1);
				break;
			case SPEED_80:
				mChangeSpeedBtn.setImageResource(R.drawable.gugu_btn_speed_level1_5);
				break;
			case SPEED_100:
				mChangeSpeedBtn.setImageResource(R.drawable.gugu_btn_speed_level2);
				break;
		}
	}

	public void setHost(Host host) {
		
	}

	public void setProgress(float percent) {
		mProgressBar.setProgress(percent);
	}

	public void seekTo() {

	}

	/**
	 * Shows the spinner and blocks play/pause taps until stopLoading.
	 */
	public void startLoading() {
		isPlayPauseBtnEnable = false;
		mLoadingView.setVisibility(VISIBLE);
	}

	public void stopLoading() {
		isPlayPauseBtnEnable = true;
		mLoadingView.setVisibility(GONE);
	}

	public void setPauseEnable(boolean enable) {

	}

	public boolean canPause() {
		return true;
	}

	public void setNextChapterEnable(boolean enable) {
	}

	public boolean canNextChapter() {
		return false;
	}

	public void setPreviousChapterEnable(boolean enable) {
	}

	public boolean canPreviousChapter() {
		return false;
	}

	/**
	 * Null or an equal book is ignored, so the title and background only refresh when the book
	 * changes.
	 */
	public void setBook(GuGuBook book) {
		if (book != null && !book.equals(mBook)) {
			mBook = book;
			titleView.setText(book.getContentName());
			prepareBackground();
		}
	}

	public GuGuBook getBook() {
		return mBook;
	}

	/**
	 * Each branch acts only when visibility actually changes, so repeated calls do not restart
	 * animations.
	 */
	public void show(boolean show) {
		if (show) {
			if (getVisibility() != VISIBLE) {
				setVisibility(VISIBLE);
				SpeechParameter sp = TTSHelper.getInstance(mContext).getSp();
				// Offline with a cloud engine selected, the dial is moved to a built-in local
				// host; onChangeHost only updates the dial selection and sends no broadcast.
				if(!IflyHelper.isConnectNetwork(mContext) && "cloud".equals(sp.getEngineType())){
					Host host = new Host(mContext.getString(R.string.host_bingbing), "ic_host_bingbing",
							"local", "xiaoyan");
					onChangeHost(host);
				}
				// Animations are loaded once and reused on later shows.
				if (mTopEnterAnim == null) {
					mTopEnterAnim = AnimationUtils.loadAnimation(mContext, R.anim.book_player_controller_top_enter);
				}
				if (mContentEnterAnim == null) {
					mContentEnterAnim = AnimationUtils.loadAnimation(mContext, R.anim.book_player_controller_content_enter);}
				if (mBottomEnterAnim == null) {
					mBottomEnterAnim = AnimationUtils.loadAnimation(mContext, R.anim.book_player_controller_bottom_enter);}
				
				// Clearing first cuts off any exit animation still running, so the enter
				// animations start cleanly.
				mToolBar.clearAnimation();
				listView.clearAnimation();
				mBottomBar.clearAnimation();
				mToolBar.startAnimation(mTopEnterAnim);
				listView.startAnimation(mContentEnterAnim);
				mBottomBar.startAnimation(mBottomEnterAnim);
				
				boolean showGuide = IflySetting.getInstance().getSetting("show_switch_to_read_mode_guide", true);
				// The guide loop is built and started only once, and only while the guide setting
				// is still true.
				if(mGuideViewAnim == null && showGuide){
					mGuideViewAnim = AnimationUtils.loadAnimation(mContext, R.anim.book_player_to_read_guide);
					mGuideViewAnim2 = AnimationUtils.loadAnimation(mContext, R.anim.book_player_to_read_guide_2);
					mGuideViewAnim3 = AnimationUtils.loadAnimation(mContext, R.anim.book_player_to_read_guide_3);
					
					mGuideViewAnim.setAnimationListener(new Animation.AnimationListener() {
						// Counts passes of the first guide animation. Trace: it ends with mCount
						// 0, 1, 2, 3 and each time chains the second one, which restarts the
						// first; on the fifth end mCount is 4 and the third animation plays. Each
						// step runs only while the guide is visible.
						private int mCount;
						
						public void onAnimationStart(Animation animation) {
						}
						
						public void onAnimationRepeat(Animation animation) {
						}
						
						public void onAnimationEnd(Animation animation) {
							if(mCount < 4){
								mCount ++;
								if(mSwitchToReadModeGuideView.getVisibility() == VISIBLE){
									mSwitchToReadModeGuideView.startAnimation(mGuideViewAnim2);
								}
							} else {
								if(mSwitchToReadModeGuideView.getVisibility() == VISIBLE){
									mSwitchToReadModeGuideView.startAnimation(mGuideViewAnim3);
								} 
							}
						}
					});
					mGuideViewAnim2.setAnimationListener(new Animation.AnimationListener() {
						
						public void onAnimationStart(Animation animation) {
						}
						
						public void onAnimationRepeat(Animation animation) {
						}
						
						public void onAnimationEnd(Animation animation) {
							if(mSwitchToReadModeGuideView.getVisibility() == VISIBLE){
								mSwitchToReadModeGuideView.startAnimation(mGuideViewAnim);
							}
						}
					});
					mGuideViewAnim3.setAnimationListener(new Animation.AnimationListener() {
						
						public void onAnimationStart(Animation animation) {
						}
						
						public void onAnimationRepeat(Animation animation) {
						}
						
						public void onAnimationEnd(Animation animation) {
							// Hiding here also stores the setting as false, so the guide never
							// shows again.
							hideSwitchToReadModeGuide();
						}
					});
					mSwitchToReadModeGuideView.startAnimation(mGuideViewAnim);
				}
			}
		} else if (getVisibility() == VISIBLE) {
			// The list is not animated on exit; only the toolbar and bottom bar slide out.
			if (mTopExitAnim == null) {
				mTopExitAnim = AnimationUtils.loadAnimation(mContext, R.anim.book_player_controller_top_exit);
			}
			if (mContentExitAnim == null) {
				mContentExitAnim = AnimationUtils.loadAnimation(mContext, R.anim.book_player_controller_content_exit);
			}
			if (mBottomExitAnim == null) {
				mBottomExitAnim = AnimationUtils.loadAnimation(mContext, R.anim.book_player_controller_bottom_exit);
				// The listener is attached when the bottom exit animation is first created; the
				// view only goes GONE when that animation ends.
				mBottomExitAnim.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationStart(Animation animation) {
					}

					public void onAnimationEnd(Animation animation) {
						setVisibility(GONE);
						// Puts the Activity back into full screen once the controller has gone.
						SystemInfo.changeFullScreenState((Activity) mContext, true);
					}

					public void onAnimationRepeat(Animation animation) {
					}
				});
			}
			mToolBar.clearAnimation();
			mBottomBar.clearAnimation();
			mToolBar.startAnimation(mTopExitAnim);
			mBottomBar.startAnimation(mBottomExitAnim);
		}
	}

	private void prepareBackground() {
	}

	/**
	 * Blurs asynchronously; on finish the blurred bitmap is layered under an overlay drawable and
	 * set as the background, using setBackground from API 16 and setBackgroundDrawable below it.
	 * On error the background stays as it was.
	 */
	private void setBlurBackground(final Bitmap bitmap) {
		BitmapUtils.blur(bitmap, new BitmapUtils.BlurListener() {
			public void onFinish(Bitmap blurBitmap) {
				BitmapDrawable bitmapDrawable = new BitmapDrawable(mContext.getResources(), blurBitmap);
				Drawable layer = getResources().getDrawable(R.drawable.bg_listen_book_layer);
				LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{ bitmapDrawable, layer });
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					setBackground(layerDrawable);
				} else {
					setBackgroundDrawable(layerDrawable);
				}
			}

			public void onError() {
			}
		});
	}

	/**
	 * Needs a non-empty list, since get(0) is called unconditionally; only the first chapter's
	 * lines are listed, and the subtitle is set only when there is exactly one chapter.
	 */
	public void setChapters(List<Chapter> chapters) {
		this.chapters = chapters;

		if(chapters.size() == 1){
			subtitleView.setText(chapters.get(0).getChapterName());
		}
		readTextLineAdapter = new CommonAdapter<ReadTextLine>(mContext, chapters.get(0).getAllLines(), R.layout.item_list_book_listen_lyric) {
			@Override
			public void convert(ViewHolder helper, ReadTextLine item, int position) {
				// Each row gets the shared reading configs and the current sentence and word, so
				// notifyDataSetChanged redraws the highlight.
				GuGuBookLineView textView = ((GuGuBookLineView)helper.getView(R.id.text));
				textView.setReadingConfigs(SystemInfo.readingConfigs);
				textView.setLine(item);
				textView.setSentence(sentence, word);

				AbsListView.LayoutParams params = ((AbsListView.LayoutParams) textView.getLayoutParams());
				// Blank or null lines get only the margin height; text lines get font height plus
				// margin.
				if (item == null || item.isBlank()){
					params.height = ReadTextDefine.VIEW_LINE_MARGIN;
				} else{
					params.height = ReadTextDefine.VIEW_FONT_HEIGHT + ReadTextDefine.VIEW_LINE_MARGIN;
				}
				textView.setLayoutParams(params);
			}
		};
		listView.setAdapter(readTextLineAdapter);
	}

	@Override
	public List<Chapter> getChapters() {
		return this.chapters;
	}

	/**
	 * Reads the current speed from TTSHelper, steps it by 20 and wraps past 100. Example: 80
	 * becomes 100; 100 becomes 120, which wraps to 40.
	 */
	private void changeSpeed() {
		int speed = TTSHelper.getInstance(getContext()).getSpeed();
		speed += 20;
		if (speed > 100) {
			speed = 40;
		}
		setSpeed(speed);
		Intent intent = new Intent("com.iflytek.ggread.ACTION_LISTEN_BOOK_CHANGE_SPEED");
		intent.putExtra("speed", speed);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
	}

	/**
	 * Does nothing unless the guide is visible. The three guide animations are created together,
	 * so a non-null first one means all three can be cancelled.
	 */
	private  void hideSwitchToReadModeGuide(){
		if(mSwitchToReadModeGuideView.getVisibility() == VISIBLE){
			IflySetting.getInstance().setSetting("show_switch_to_read_mode_guide", false);
			mSwitchToReadModeGuideView.setVisibility(GONE);
			if(mGuideViewAnim != null){
				mGuideViewAnim.cancel();
				mGuideViewAnim2.cancel();
				mGuideViewAnim3.cancel();
				mSwitchToReadModeGuideView.clearAnimation();
			}
		}
	}

	/**
	 * Moves the dial to the matching host (last match wins, none leaves it unchanged) and
	 * refreshes the dial adapter so it redraws.
	 */
	public void onChangeHost(Host host) {
		ListAdapter adapter = mHostSelectView.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Host h = (Host) adapter.getItem(i);
			if (h.equals(host)) {
				mHostSelectView.setSelectedPosition(i);
			}
		}
		if (adapter instanceof DialViewAdapter){
			DialViewAdapter dialViewAdapter = (DialViewAdapter) adapter;
			dialViewAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The sentence must have at least one word: its first word's pageIndex and lineIndex locate
	 * the row in the first chapter's lines. With no match, position ends up equal to the line
	 * count.
	 */
	public void highlightSentence(Sentence sentence, boolean autoScroll) {
		ReadTextWord firstWord = (ReadTextWord) sentence.getWords().get(0);
		this.sentence = sentence;
		readTextLineAdapter.notifyDataSetChanged();

		int position = 0;
		for (ReadTextLine line : chapters.get(0).getAllLines()) {
			if (line.pageIndex == firstWord.pageIndex && line.index == firstWord.lineIndex) {
				break;
			}
			position++;
		}
		// Targets a row half a screen past the line. Example: visible rows 10 to 20 and position
		// 30 give target 35; scrolling that into view leaves row 30 near the middle. Without
		// autoScroll the list jumps straight to the line.
		if(autoScroll){
			int first = listView.getFirstVisiblePosition();
			int last = listView.getLastVisiblePosition();
			listView.smoothScrollToPosition((last - first) / 2 + position);
		} else {
			listView.setSelection(position);
		}
	}

	/**
	 * Only stores the word and refreshes; rows pick it up in convert.
	 */
	public void changeHighLightWord(ReadTextWord word) {
		this.word = word;
		readTextLineAdapter.notifyDataSetChanged();
	}

	/**
	 * Set when playback gave up after retrying, so the next play tap asks for a retry.
	 */
	public void setFailedAfterRetryManyTimes(boolean failed){
		failedAfterRetryManyTimes = failed;
	}
}
