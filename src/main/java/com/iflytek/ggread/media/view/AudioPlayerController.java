/*
 * Drives the full-screen listen-book player view: it inflates the player layout and shows either
 * the book cover (blurred as the background and circle-cropped in the middle) or a scrolling list
 * of the chapters' text lines. Button taps become local broadcasts that the playback side acts on.
 * That side calls back through the PlayerController overrides such as start, pause, startLoading,
 * setProgressTime and highlightSentence to update icons, the seek bar and the highlighted
 * sentence. setChapters must run before any highlighting, since it builds the flattened line list
 * and adapter that highlightSentence and changeHighLightWord index into. The current sentence and
 * word live in fields that the adapter reads on every rebind, so changing them and calling
 * notifyDataSetChanged redraws the highlight.
 */
package com.iflytek.ggread.media.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.business.content.readtext.ReadTextDefine;
import com.iflytek.business.content.readtext.ReadTextLine;
import com.iflytek.business.content.readtext.ReadTextWord;
import com.iflytek.business.content.readtext.ReadUtil;
import com.iflytek.business.content.readtext.Sentence;
import com.iflytek.business.content.tts.TTSHelper;
import com.iflytek.ggread.GuGuApp;
import com.iflytek.ggread.R;
import com.iflytek.ggread.activity.GuGuBookReadActivity;
import com.iflytek.ggread.activity.GuGuFeedBackActivity;
import com.iflytek.ggread.activity.GuGuMainActivity;
import com.iflytek.ggread.activity.GuGuWebViewActivity;
import com.iflytek.ggread.adapter.CommonAdapter;
import com.iflytek.ggread.adapter.ViewHolder;
import com.iflytek.ggread.config.ConstantConfigs;
import com.iflytek.ggread.config.DataCollection;
import com.iflytek.ggread.config.IflytekConfigs;
import com.iflytek.ggread.config.PreferenceUtils;
import com.iflytek.ggread.dialog.AudioCatalogDialog;
import com.iflytek.ggread.dialog.HostSettingDialog;
import com.iflytek.ggread.dialog.TimerSettingDialog;
import com.iflytek.ggread.dialog.UpgradeDialog;
import com.iflytek.ggread.media.BookPlayService;
import com.iflytek.ggread.mvp.bean.Chapter;
import com.iflytek.ggread.mvp.bean.GuGuBook;
import com.iflytek.ggread.mvp.bean.Host;
import com.iflytek.ggread.obj.AudioPlayLrcObj;
import com.iflytek.ggread.service.ListenBookService;
import com.iflytek.ggread.widget.listen.GuGuBookLineView;
import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.util.DateTimeUtil;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.widget.RotateAnimationTools;
import com.iflytek.util.ToastUtil;
import com.iflytek.util.common.BitmapUtils;
import com.iflytek.util.setting.IflySetting;

import java.util.ArrayList;
import java.util.List;

public class AudioPlayerController extends PlayerController
        implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private static final String TAG = "AudioPlayerController";

    /**
     * Root container whose background receives the blurred cover, or plain black when no cover can
     * be shown.
     */
    private ViewGroup rootView;

    private RelativeLayout mToolBar;
    private ViewGroup mBottomBar;

    private TextView titleView;
    private TextView subtitleView;

    private ViewGroup coverLayout;
    private ViewGroup lrcLayout;
    private ImageView coverImageView;
    private ListView listView;
    private TextView noLrcView;
    /**
     * Holds every line of every chapter in chapter order, so a list position is a line's index
     * within that concatenation; highlightSentence computes positions on that basis.
     */
    private CommonAdapter<ReadTextLine> readTextLineAdapter;

    private TextView timeStartView;
    private TextView timeEndView;

    private TextView intoAudio;
    private SeekBar seekBar;

    private ImageButton btnPrevChapter;
    private ImageButton btnNextChapter;
    private ImageButton mPlayPauseBtn;
    private ImageButton audio_catalog;
    private ImageView first_listen;
    private TextView timer;

    private ImageView mLoadingView;
    private ImageView mSwitchToReadModeGuideView;

    private GuGuBook mBook;
    private Chapter currentChapter;
    public Context mContext;

    /**
     * Enter and exit animations are loaded lazily on the first show or hide and then reused, so
     * listeners attached once stay attached.
     */
    private Animation mTopEnterAnim;
    private Animation mContentEnterAnim;
    private Animation mBottomEnterAnim;

    private Animation mTopExitAnim;
    private Animation mContentExitAnim;
    private Animation mBottomExitAnim;

    private Animation fadeInAnim;
    private Animation fadeOutAnim;

    private Animation mGuideViewAnim;
    private Animation mGuideViewAnim2;
    private Animation mGuideViewAnim3;

    /**
     * Both bitmaps are kept only so onDetachedFromWindow can recycle them.
     */
    private Bitmap blurBitmap;
    private Bitmap circleBitmap;

    /**
     * Local mirror of the playback state: it is flipped optimistically on a play/pause tap and
     * then confirmed by the start and pause callbacks.
     */
    private boolean isPlaying;
    /**
     * False while the loading spinner replaces the play/pause button; taps on the button are
     * ignored until stopLoading or start resets it.
     */
    private boolean isPlayPauseBtnEnable = true;

    private RotateAnimationTools rotateAnimationTools;

    /**
     * Last non-empty chapter list passed to setChapters; it is searched by chapter index when
     * moving the highlight.
     */
    private List<Chapter> chapters;
    /**
     * Timed text items for the audio track; setProgressTime moves the highlight only while this is
     * non-null.
     */
    private AudioPlayLrcObj lrc;
    /**
     * Decides whether a play tap broadcasts RETRY instead of RESUME; start() clears it once
     * playback runs again.
     */
    private boolean failedAfterRetryManyTimes;
    /**
     * Track length kept so a seek-bar percentage can be turned back into a play time in
     * onStopTrackingTouch.
     */
    private int duration;
    /**
     * Sentence and word currently highlighted; the adapter's convert passes both to every line
     * view it binds.
     */
    private Sentence sentence;
    private ReadTextWord word;
    /**
     * Last timed item that was highlighted; comparing against it skips re-highlighting while the
     * play time stays inside the same item.
     */
    private AudioPlayLrcObj.LrcItemObj currentHighlightItem;
    /**
     * These four values are the steps that changeSpeed cycles through when the speed starts at one
     * of them.
     */
    public static final int SPEED_40 = 40;
    public static final int SPEED_60 = 60;
    public static final int SPEED_80 = 80;
    public static final int SPEED_100 = 100;

    public AudioPlayerController(Context context) {
        this(context, null);
    }

    public AudioPlayerController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioPlayerController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The layout is inflated with this view as its parent; view lookup and listener wiring are
     * skipped in the layout editor preview, where isInEditMode is true.
     */
    private void init(Context context) {
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.gugu_audio_player, this);
        if (!isInEditMode()) {
            initView();
            initListener();
        }
    }

    private void initView() {
        rootView = (ViewGroup) findViewById(R.id.root);
        mToolBar = (RelativeLayout) findViewById(R.id.toolbar);
        mBottomBar = (ViewGroup) findViewById(R.id.bottomBar);

        titleView = (TextView) mToolBar.findViewById(R.id.title);
        subtitleView = (TextView) mToolBar.findViewById(R.id.subtitle);

        coverLayout = (ViewGroup) findViewById(R.id.cover_layout);
        lrcLayout = (ViewGroup) findViewById(R.id.lrc_layout);
        listView = (ListView) findViewById(R.id.list);
        noLrcView = (TextView) findViewById(R.id.no_lrc_view);
        mPlayPauseBtn = (ImageButton) findViewById(R.id.play_pause_btn);
        // If either playback service is already running when the view is built, the button starts
        // out showing the play icon until a start() callback switches it to pause.
        if (BookPlayService.isStarted() || ListenBookService.isStarted) {
            mPlayPauseBtn.setImageResource(R.drawable.gugu_btn_play);
        }
        audio_catalog = (ImageButton) findViewById(R.id.audio_catalog);
        mLoadingView = (ImageView) findViewById(R.id.player_loading);

        mSwitchToReadModeGuideView = (ImageView) findViewById(R.id.switch_to_read_mode_guide);
        if (!isInEditMode()) {
            // The guide defaults to visible and is hidden here for good once
            // hideSwitchToReadModeGuide has stored false.
            final boolean showSwitchToReadModeGuide = IflySetting.getInstance().getSetting("show_switch_to_read_mode_guide", true);
            if (!showSwitchToReadModeGuide) {
                mSwitchToReadModeGuideView.setVisibility(View.GONE);
            }

            timeStartView = (TextView) findViewById(R.id.time_start);
            timer = (TextView) findViewById(R.id.timer);
            timeEndView = (TextView) findViewById(R.id.time_end);

            intoAudio = (TextView) findViewById(R.id.intoAudio);
            seekBar = (SeekBar) findViewById(R.id.seekBar);
            // The seek bar stays disabled until start() finds BookPlayService running.
            seekBar.setEnabled(false);

            coverImageView = (ImageView) findViewById(R.id.cover);
            rotateAnimationTools = new RotateAnimationTools(mContext,
                    R.anim.rotate_animation, coverImageView);
            // Restores the spinning cover when the view is rebuilt while the shared playing flag
            // is still set.
            if (ConstantConfigs.isPlaying) {
                rotateAnimationTools.startRatate();//开启旋转效果
            }

            first_listen = (ImageView) findViewById(R.id.first_listen);

            btnPrevChapter = (ImageButton) findViewById(R.id.prev_chapter);
            btnNextChapter = (ImageButton) findViewById(R.id.next_chapter);

            // The stored "show_cover" choice, true by default, picks which of the two panels is
            // visible first; the two switch handlers keep it up to date.
            if (PreferenceUtils.getInstance().getBoolean("show_cover", true)) {
                coverLayout.setVisibility(VISIBLE);
                lrcLayout.setVisibility(GONE);
            } else {
                coverLayout.setVisibility(GONE);
                lrcLayout.setVisibility(VISIBLE);
            }
            initDefault();
        }
    }

    private void initListener() {
        mSwitchToReadModeGuideView.setOnClickListener(this);

        audio_catalog.setOnClickListener(this);

        mPlayPauseBtn.setOnClickListener(this);

        // Consumes every touch on the first-listen overlay, which blocks the views beneath it;
        // only a release whose preceding press landed inside a fixed screen region dismisses it.
        first_listen.setOnTouchListener(new OnTouchListener() {
            PointF downPoint = null;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downPoint = new PointF(event.getX(), event.getY());
                        break;
                    case MotionEvent.ACTION_UP:
                        if (downPoint != null) {
                            // The region is given as fractions of the screen: x from 250/750 to
                            // 650/750 of the width, y from 1100/1334 to 1300/1334 of the height.
                            // On a 1080x1920 screen, integer division gives x in 360..936 and y in
                            // 1583..1871. The press point is tested, not the release point.
                            if (downPoint.x > (ConstantConfigs.nScreenWidth * 250) / 750 && downPoint.x < (ConstantConfigs.nScreenWidth * 650) / 750
                                    && downPoint.y > (ConstantConfigs.nScreenHeight * 1100) / 1334 && downPoint.y < (ConstantConfigs.nScreenHeight * 1300) / 1334) {
                                PreferenceUtils.getInstance().putBoolean("first_listen", true);
                                first_listen.setVisibility(GONE);
                            }
                        }
                        break;
                }
                return true;
            }
        });

        intoAudio.setOnClickListener(this);

        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_feedback).setOnClickListener(this);
        findViewById(R.id.switch_to_read_btn).setOnClickListener(this);
        findViewById(R.id.host).setOnClickListener(this);
        timer.setOnClickListener(this);

        findViewById(R.id.coverLrcLayout).setOnClickListener(this);
        // Tapping the text panel or any of its rows returns to the cover panel.
        lrcLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToCoverMode();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switchToCoverMode();
            }
        });

        btnPrevChapter.setOnClickListener(this);
        btnNextChapter.setOnClickListener(this);

        seekBar.setOnSeekBarChangeListener(this);
    }

    /**
     * Stores the cover preference and cross-fades from the text panel to the cover: the cover
     * becomes visible when its fade-in starts, and the text panel is removed when its fade-out
     * ends.
     */
    private void switchToCoverMode() {
        PreferenceUtils.getInstance().putBoolean("show_cover", true);
        if (fadeInAnim == null) {
            fadeInAnim = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_in);
        }
        // The two fade animations are shared with the opposite switch in onClick, which installs
        // mirrored listeners, so each direction must set its own listeners before starting or the
        // previous direction's visibility changes would fire.
        fadeInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                coverLayout.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        if (fadeOutAnim == null) {
            fadeOutAnim = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_out);
        }
        fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                lrcLayout.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        coverLayout.startAnimation(fadeInAnim);
        lrcLayout.startAnimation(fadeOutAnim);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                ((Activity) mContext).finish();
                break;
            case R.id.btn_feedback:
                // Pauses playback by broadcast and shows the play icon before opening the feedback
                // screen, so listening does not continue behind it.
                mPlayPauseBtn.setImageResource(R.drawable.gugu_btn_play);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.iflytek.ggread.ACTION_LISTEN_BOOK_PAUSE"));
                isPlaying = false;
                mPlayPauseBtn.setImageResource(R.drawable.gugu_btn_play);
                GuGuFeedBackActivity.start(mContext, mContext.getString(R.string.feedback_listen_book));
                break;
            case R.id.switch_to_read_btn:
                // Switching to reading logs the book's content id, dismisses the guide and asks
                // the service to stop at the current sentence; nothing happens until a book is
                // set.
                if (mBook != null) {
                    try {
                        DataCollection.collectWords(mBook.getContentID());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    hideSwitchToReadModeGuide();
                    stopListenBook();
                }
                break;
            case R.id.switch_to_read_mode_guide:
                if (mBook != null) {
                    hideSwitchToReadModeGuide();
                }
                break;
            case R.id.change_play_speed_btn:
                if (mBook != null) {
                    changeSpeed();
                }
                break;
            case R.id.audio_catalog:
                // Opening the catalog and the play, previous and next controls all raise the
                // shared saveBook flag.
                if (mBook != null) {
                    new AudioCatalogDialog(mContext, mBook, true).show();
                    ConstantConfigs.saveBook = true;
                }
                break;
            case R.id.host:
                if (mBook != null) {
                    new HostSettingDialog(mContext, mBook).show();
                }
                break;

            case R.id.timer:
                if (mBook != null) {
                    new TimerSettingDialog(mContext).show();
                }
                break;

            case R.id.coverLrcLayout:
                // Only acts while the cover is showing; it stores the preference and runs the
                // reverse of switchToCoverMode, fading the cover out and the text panel in.
                if (mBook != null && coverLayout.getVisibility() == VISIBLE) {
                    PreferenceUtils.getInstance().putBoolean("show_cover", false);
                    if (fadeInAnim == null) {
                        fadeInAnim = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_in);
                    }
                    if (fadeOutAnim == null) {
                        fadeOutAnim = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_out);
                    }
                    // New listeners replace those left by switchToCoverMode on the same shared
                    // animations.
                    fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            coverLayout.setVisibility(GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    coverLayout.startAnimation(fadeOutAnim);
                    fadeInAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            lrcLayout.setVisibility(VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    lrcLayout.startAnimation(fadeInAnim);
                }
                break;
            case R.id.play_pause_btn:
                if (mBook != null) {
                    ConstantConfigs.saveBook = true;
                    // While loading, isPlayPauseBtnEnable is false and the tap does nothing;
                    // otherwise a pause or resume broadcast is sent and the local flag is flipped
                    // without waiting for the service.
                    if (isPlayPauseBtnEnable) {
                        if (isPlaying) {
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.iflytek.ggread.ACTION_LISTEN_BOOK_PAUSE"));
                            DataCollection.collectEnd("EVENT_BOOK_AUDIO_TIME_AVERAGE_LENGTH");
                        } else {
                            DataCollection.collectBegin("EVENT_BOOK_AUDIO_TIME_AVERAGE_LENGTH");
                            try {
                                // When downloadSwitch[2] is on, resuming is blocked by a dialog in
                                // two cases: the audio chapter is finished (seek bar at 100) and
                                // its id plus one exceeds read_chapter, or the other chapter
                                // source reports its end and its index plus one exceeds
                                // read_chapter. For example, with read_chapter 30 and a finished
                                // audio chapter id 30, 31 > 30 shows the dialog.
                                if (IflytekConfigs.downloadSwitch[2]) {
                                    if ((BookPlayService.audioChapter != null && seekBar.getProgress() == 100
                                            && Integer.parseInt(BookPlayService.audioChapter.getChapterId()) + 1 > IflytekConfigs.read_chapter)
                                            || (IflytekConfigs.isTTsChapterEnd && GuGuApp.getChapter() != null
                                            && GuGuApp.getChapter().getChapterIndex() + 1 > IflytekConfigs.read_chapter)) {
                                        UpgradeDialog.showDownLoadDialog((GuGuBookReadActivity) mContext, "提示",
                                                IflytekConfigs.UP_30_CONTENT, "取消", 1, 1, 2);
                                    } else {
                                        // After repeated load failures the service is asked to
                                        // retry rather than resume.
                                        if (failedAfterRetryManyTimes) {
                                            Intent intent = new Intent("com.iflytek.ggread.ACTION_LISTEN_BOOK_RETRY");
                                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                                        } else {
                                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.iflytek.ggread.ACTION_LISTEN_BOOK_RESUME"));
                                        }
                                    }
                                } else {
                                    if (failedAfterRetryManyTimes) {
                                        Intent intent = new Intent("com.iflytek.ggread.ACTION_LISTEN_BOOK_RETRY");
                                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                                    } else {
                                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.iflytek.ggread.ACTION_LISTEN_BOOK_RESUME"));
                                    }
                                }
                            } catch (Exception e) {
                                // Any exception in the checks above, such as a chapter id that
                                // Integer.parseInt rejects or a context that is not
                                // GuGuBookReadActivity, falls back to the plain retry/resume
                                // broadcast.
                                if (failedAfterRetryManyTimes) {
                                    Intent intent = new Intent("com.iflytek.ggread.ACTION_LISTEN_BOOK_RETRY");
                                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                                } else {
                                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.iflytek.ggread.ACTION_LISTEN_BOOK_RESUME"));
                                }
                            }
                        }
                        isPlaying = !isPlaying;
                    }
                }
                break;
            case R.id.prev_chapter:
                if (mBook != null) {
                    ConstantConfigs.saveBook = true;
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.iflytek.ggread.ACTION_LISTEN_BOOK_PREVIOUS_CHAPTER"));
                }
                break;
            case R.id.next_chapter:
                // Same chapter-limit check as for play, without the seek-bar condition; when it
                // does not apply, or when the check throws, the next-chapter broadcast goes out.
                if (mBook != null) {
                    try {
                        if (IflytekConfigs.downloadSwitch[2]) {
                            if ((BookPlayService.audioChapter != null && Integer.parseInt(BookPlayService.audioChapter.getChapterId()) + 1 > IflytekConfigs.read_chapter)
                                    || (IflytekConfigs.isTTsChapterEnd && GuGuApp.getChapter() != null && GuGuApp.getChapter().getChapterIndex() + 1 > IflytekConfigs.read_chapter)) {
                                UpgradeDialog.showDownLoadDialog((GuGuBookReadActivity) mContext, "提示",
                                        IflytekConfigs.UP_30_CONTENT, "取消", 1, 1, 2);
                            } else {
                                ConstantConfigs.saveBook = true;
                                LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.iflytek.ggread.ACTION_LISTEN_BOOK_NEXT_CHAPTER"));
                            }
                        } else {
                            ConstantConfigs.saveBook = true;
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.iflytek.ggread.ACTION_LISTEN_BOOK_NEXT_CHAPTER"));
                        }
                    } catch (Exception e) {
                        ConstantConfigs.saveBook = true;
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.iflytek.ggread.ACTION_LISTEN_BOOK_NEXT_CHAPTER"));
                    }
                }
                break;
            case R.id.intoAudio:
                // A non-empty audio area address opens in the web view; otherwise the main screen
                // is brought to the front with 1 as its argument.
                String realAudioArea = IflytekConfigs.getRealAudioArea();
                if (!TextUtils.isEmpty(realAudioArea)) {
                    GuGuWebViewActivity.start(mContext, realAudioArea);
                } else {
                    GuGuMainActivity.startClearTop((Activity) mContext, 1);
                }
                break;
        }
    }


    /**
     * Sends STOP with the chapter index and the character offset of the current sentence's first
     * word, so reading can pick up where listening was; the offset is 0 when nothing has been
     * highlighted yet.
     */
    private void stopListenBook() {
        if (currentChapter == null) {
            ToastUtil.showToast(R.string.has_no_text_chapter);
        } else {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
            Intent intent = new Intent("com.iflytek.ggread.ACTION_LISTEN_BOOK_STOP");

            int offset = 0;
            if (sentence != null) {
                // Assumes a highlighted sentence always has at least one word, since get(0) is
                // called without a size check.
                offset = sentence.getWords().get(0).offset;
            }
            intent.putExtra("offset", offset);
            intent.putExtra("chapterIndex", currentChapter.getChapterIndex());
            localBroadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * Playback-side callback when audio is running: it clears the failure flag, shows the pause
     * icon, hides the spinner, re-enables the button and starts the cover rotation.
     */
    @Override
    public void start() {
        isPlaying = true;
        ConstantConfigs.isPlaying = true;
        failedAfterRetryManyTimes = false;
        mPlayPauseBtn.setImageResource(R.drawable.gugu_btn_pause);
        if (BookPlayService.isStarted()) {
            seekBar.setEnabled(true);
            timeStartView.setVisibility(VISIBLE);
            timeEndView.setVisibility(VISIBLE);
        }

        // Runs after the BookPlayService check, so when both services report started the seek bar
        // ends up disabled and the times hidden.
        if (ListenBookService.isStarted) {
            seekBar.setEnabled(false);
            timeStartView.setVisibility(INVISIBLE);
            timeEndView.setVisibility(INVISIBLE);
        }
        isPlayPauseBtnEnable = true;
        mPlayPauseBtn.setVisibility(VISIBLE);
        mLoadingView.setVisibility(GONE);
        if (rotateAnimationTools != null) {
            rotateAnimationTools.startRatate();
        }
    }

    /**
     * Also ends any loading state, so a pause arriving mid-load brings the play button back.
     */
    @Override
    public void pause() {
        isPlaying = false;
        ConstantConfigs.isPlaying = false;
        mPlayPauseBtn.setImageResource(R.drawable.gugu_btn_play);
        stopLoading();
        if (rotateAnimationTools != null) {
            rotateAnimationTools.stopRatate();
        }
    }


    /**
     * Only swaps the icon; isPlaying and the rotation stay as they are until start or pause
     * arrives.
     */
    @Override
    public void stop() {
        mPlayPauseBtn.setImageResource(R.drawable.gugu_btn_play);
    }

    @Override
    public void setSpeed(float speed) {
        switch ((int) speed) {
        }
    }

    @Override
    public void setHost(Host host) {

    }

    @Override
    public void setProgress(float progress) {
        seekBar.setProgress((int) progress);
    }

    @Override
    public void seekTo() {
    }

    /**
     * Shows the spinner in place of the play/pause button and blocks taps; with no book set the
     * spinner is just hidden. The visibility check keeps repeated calls from doing the work twice.
     */
    @Override
    public void startLoading() {
        if (mBook == null) {
            mLoadingView.setVisibility(GONE);
        } else if (mLoadingView.getVisibility() != VISIBLE) {
            isPlayPauseBtnEnable = false;
            mPlayPauseBtn.setVisibility(INVISIBLE);
            mLoadingView.setVisibility(VISIBLE);
        }

    }

    /**
     * Mirror of startLoading, acting only when the spinner is currently shown.
     */
    @Override
    public void stopLoading() {
        if (mLoadingView.getVisibility() != GONE) {
            isPlayPauseBtnEnable = true;
            mPlayPauseBtn.setVisibility(VISIBLE);
            mLoadingView.setVisibility(GONE);
        }
    }

    @Override
    public void setPauseEnable(boolean enable) {
        //该方法不生效
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public void setNextChapterEnable(boolean enable) {
        btnNextChapter.setEnabled(enable);
    }

    @Override
    public boolean canNextChapter() {
        return false;
    }

    @Override
    public void setPreviousChapterEnable(boolean enable) {
        btnPrevChapter.setEnabled(enable);
    }

    @Override
    public boolean canPreviousChapter() {
        return false;
    }

    /**
     * A null book shows the placeholder texts, and mBook keeps its previous value. An equal book
     * is ignored, so the cover is not reloaded on every update. A new book sets the title, hides
     * the browse-audio link and shows the first-listen overlay until it has been dismissed once.
     */
    @Override
    public void setBook(GuGuBook book) {
        if (book == null) {
            initDefault();
        } else if (!book.equals(mBook)) {
            mBook = book;
            titleView.setText(mBook.getContentName());
            intoAudio.setVisibility(GONE);
            if (!PreferenceUtils.getInstance().getBoolean("first_listen")) {
                first_listen.setVisibility(VISIBLE);
            }
            prepareBackground();
        }
    }

    @Override
    public GuGuBook getBook() {
        return mBook;
    }

    /**
     * Placeholder state used when there is no book; it only changes the views when
     * ConstantConfigs.intoAudioLayout is set.
     */
    private void initDefault() {
        if (ConstantConfigs.intoAudioLayout) {
            titleView.setText(getResources().getString(R.string.no_audio_book));
            subtitleView.setText(getResources().getString(R.string.no_audio_chapter));
            intoAudio.setVisibility(VISIBLE);
            prepareBackground();
        }
    }

    /**
     * Slides the toolbar, text list and bottom bar in, or slides the toolbar and bottom bar out;
     * each branch only runs when the visibility actually changes.
     */
    @Override
    public void show(boolean show) {
        if (show) {
            if (getVisibility() != VISIBLE) {
                setVisibility(VISIBLE);
                if (mTopEnterAnim == null) {
                    mTopEnterAnim = AnimationUtils.loadAnimation(mContext, R.anim.book_player_controller_top_enter);
                }
                if (mContentEnterAnim == null) {
                    mContentEnterAnim = AnimationUtils.loadAnimation(mContext, R.anim.book_player_controller_content_enter);
                }
                if (mBottomEnterAnim == null) {
                    mBottomEnterAnim = AnimationUtils.loadAnimation(mContext, R.anim.book_player_controller_bottom_enter);
                }
                // Clearing first cuts off any exit animation still running, so the enter animation
                // starts from its own first frame.
                mToolBar.clearAnimation();
                listView.clearAnimation();
                mBottomBar.clearAnimation();
                mToolBar.startAnimation(mTopEnterAnim);
                listView.startAnimation(mContentEnterAnim);
                mBottomBar.startAnimation(mBottomEnterAnim);
                final boolean showSwitchToReadModeGuide = IflySetting.getInstance().getSetting("show_switch_to_read_mode_guide", true);
                // The guide animations are created only once per view, so the guide sequence runs
                // only on the first show while the guide setting is still on.
                if (mGuideViewAnim == null && showSwitchToReadModeGuide) {
                    mGuideViewAnim = AnimationUtils.loadAnimation(mContext, R.anim.book_player_to_read_guide);
                    mGuideViewAnim2 = AnimationUtils.loadAnimation(mContext, R.anim.book_player_to_read_guide_2);
                    mGuideViewAnim3 = AnimationUtils.loadAnimation(mContext, R.anim.book_player_to_read_guide_3);
                    mGuideViewAnim.setAnimationListener(new Animation.AnimationListener() {
                        private int mCount;

                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The guide loop plays the first animation, then the second, which
                            // restarts the first; the counter lets four extra rounds happen. The
                            // first animation therefore plays five times and the second four times
                            // before the third animation plays and hides the guide. The chain
                            // stops early if the guide view is no longer visible.
                            if (mCount < 4) {
                                mCount++;
                                if (mSwitchToReadModeGuideView.getVisibility() == VISIBLE) {
                                    mSwitchToReadModeGuideView.startAnimation(mGuideViewAnim2);
                                }
                            } else {
                                if (mSwitchToReadModeGuideView.getVisibility() == VISIBLE) {
                                    mSwitchToReadModeGuideView.startAnimation(mGuideViewAnim3);
                                }
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    mGuideViewAnim2.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if (mSwitchToReadModeGuideView.getVisibility() == VISIBLE) {
                                mSwitchToReadModeGuideView.startAnimation(mGuideViewAnim);
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    mGuideViewAnim3.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            hideSwitchToReadModeGuide();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    mSwitchToReadModeGuideView.startAnimation(mGuideViewAnim);
                }
            }
        } else {
            // The view is set to GONE only when the bottom exit animation ends, and the activity
            // goes full screen then; the listener is attached once, when that animation is first
            // loaded.
            if (getVisibility() == VISIBLE) {
                if (mTopExitAnim == null) {
                    mTopExitAnim = AnimationUtils.loadAnimation(mContext, R.anim.book_player_controller_top_exit);
                }
                if (mContentExitAnim == null) {
                    mContentExitAnim = AnimationUtils.loadAnimation(mContext, R.anim.book_player_controller_content_exit);
                }
                if (mBottomExitAnim == null) {
                    mBottomExitAnim = AnimationUtils.loadAnimation(mContext, R.anim.book_player_controller_bottom_exit);
                    mBottomExitAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            setVisibility(GONE);
                            SystemInfo.changeFullScreenState((Activity) mContext, true);
                        }

                        @Override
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
    }

    /**
     * Loads the cover through Glide as a bitmap; on success it becomes both the blurred background
     * and the circular centre image. A book without a cover address falls back to black, while a
     * failed load leaves the background as it was.
     */
    private void prepareBackground() {
        if (mBook != null && mBook.getCoverURL() != null) {
            Glide.with(mContext).load(mBook.getCoverURL())
                    .asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    Logging.d(TAG, "load image success");
                    setBlurBackground(resource);
                    // The circle is cut at 196dp converted to pixels for this screen density.
                    Bitmap bitmap = BitmapUtils.circle(resource, CommonUtils.dp2px(mContext, 196));
                    circleBitmap = bitmap;
                    coverImageView.setImageBitmap(bitmap);
                    coverImageView.setBackgroundResource(R.drawable.bg_cover);
                }
            });
        } else {
            setDefaultBackground();
        }
    }

    private void setDefaultBackground() {
        rootView.setBackgroundColor(getResources().getColor(R.color.black));
    }

    /**
     * The blurred bitmap goes under a fixed overlay drawable in a LayerDrawable, so the overlay
     * shades the image; a blur error falls back to black.
     */
    private void setBlurBackground(Bitmap bitmap) {
        BitmapUtils.blur(bitmap, new BitmapUtils.BlurListener() {
            @Override
            public void onFinish(Bitmap bitmap) {
                blurBitmap = bitmap;
                Logging.d(TAG, "blur success");
                BitmapDrawable bitmapDrawable = new BitmapDrawable(mContext.getResources(), bitmap);
                Drawable foreground = getResources().getDrawable(R.drawable.bg_listen_book_layer);
                LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{bitmapDrawable, foreground});
                // View.setBackground exists only from API 16; older releases need the deprecated
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= 16) {
                    rootView.setBackground(layerDrawable);
                } else {
                    rootView.setBackgroundDrawable(layerDrawable);
                }
            }

            @Override
            public void onError() {
                Logging.d(TAG, "blur error");
                setDefaultBackground();
            }
        });
    }

    /**
     * Null or empty input only shows the "no text" label and keeps the previous adapter and
     * chapters. Otherwise every chapter's lines are flattened into one adapter, the first chapter
     * becomes current and, if ListenBookService already has a sentence, it is highlighted at once
     * without smooth scrolling.
     */
    @Override
    public void setChapters(List<Chapter> chapters) {
        if (chapters == null || chapters.isEmpty()) {
            noLrcView.setVisibility(VISIBLE);
            listView.setVisibility(GONE);
        } else {
            noLrcView.setVisibility(GONE);
            listView.setVisibility(VISIBLE);
            this.chapters = chapters;
            List<ReadTextLine> lines = new ArrayList<>();
            // List order follows chapter order; highlightSentence relies on this when it adds up
            // preceding chapters' line counts.
            for (Chapter chapter : chapters) {
                lines.addAll(chapter.getAllLines());
            }
            readTextLineAdapter = new CommonAdapter<ReadTextLine>(mContext, lines, R.layout.item_list_book_listen_lyric) {
                @Override
                public void convert(ViewHolder viewHolder, ReadTextLine readTextLine, int position) {
                    GuGuBookLineView lineView = viewHolder.getView(R.id.text);

                    lineView.setReadingConfigs(SystemInfo.readingConfigs);
                    lineView.setLine(readTextLine);
                    // Reads the fields at bind time, so changing sentence or word and calling
                    // notifyDataSetChanged redraws the highlight on visible rows.
                    lineView.setSentence(sentence, word);
                    AbsListView.LayoutParams params = (AbsListView.LayoutParams) lineView.getLayoutParams();
                    // Blank or null lines get only the line margin as height; text lines get font
                    // height plus margin.
                    if (readTextLine == null || readTextLine.isBlank()) {
                        params.height = ReadTextDefine.VIEW_LINE_MARGIN;
                    } else {
                        params.height = ReadTextDefine.VIEW_FONT_HEIGHT + ReadTextDefine.VIEW_LINE_MARGIN;
                    }
                    lineView.setLayoutParams(params);
                }
            };
            listView.setAdapter(readTextLineAdapter);
            currentChapter = chapters.get(0);
            if (ListenBookService.isStarted) {
                if (ListenBookService.sentence != null) {
                    highlightSentence(ListenBookService.sentence, false);
                }
            }
        }
    }

    @Override
    public List<Chapter> getChapters() {
        return chapters;
    }

    @Override
    public Chapter getCurrentChapter() {
        return currentChapter;
    }

    /**
     * Steps the stored speed up by 20 and wraps past 100 back to 40, then broadcasts it: 80
     * becomes 100, and 100 becomes 120, which wraps to 40. A start of 50 gives 70, 90, then 110,
     * which wraps to 40.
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
     * The stored setting is cleared and the guide's animations stopped only while the guide is
     * visible; the timer broadcast and the saveBook flag are sent on every call.
     */
    private void hideSwitchToReadModeGuide() {
        if (mSwitchToReadModeGuideView.getVisibility() == VISIBLE) {
            IflySetting.getInstance().setSetting("show_switch_to_read_mode_guide", false);
            mSwitchToReadModeGuideView.setVisibility(GONE);
            if (mGuideViewAnim != null) {
                mGuideViewAnim.cancel();
                mGuideViewAnim2.cancel();
                mGuideViewAnim3.cancel();
                mSwitchToReadModeGuideView.clearAnimation();
            }
        }
        //关闭计时器
        Intent intent = new Intent("com.iflytek.ggread.action.LISTEN_CLOSE_TIMER");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        ConstantConfigs.saveBook = true;
    }

    /**
     * Selects the chapter that holds the sentence's first word, finds that word's line within the
     * chapter and scrolls the flattened list to it. If no chapter matches, the previous
     * currentChapter is kept.
     */
    @Override
    public void highlightSentence(Sentence sentence, boolean smoothScroll) {
        if (sentence == null || readTextLineAdapter == null) {
            return;
        }
        final ReadTextWord firstWord = sentence.getWords().get(0);
        this.sentence = sentence;
        for (Chapter chapter : chapters) {
            if (!chapter.isBlank() && chapter.getChapterIndex() == firstWord.chapterIndex) {
                currentChapter = chapter;
                break;
            }
        }
        if (currentChapter == null) {
            return;
        }
        readTextLineAdapter.notifyDataSetChanged();
        int position = 0;
        // A line matches on both page index and line index; if none matches, position ends at the
        // chapter's line count.
        for (ReadTextLine line : currentChapter.getAllLines()) {
            if (line.pageIndex == firstWord.pageIndex && line.index == firstWord.lineIndex) {
                break;
            }
            position++;
        }

        //若需要高亮的句子所在章不是第一章，则加上它前面所有章节的行数
        int indexCh = chapters.indexOf(currentChapter);
        if (indexCh > 0) {
            for (int i = 0; i < indexCh; i++) {
                position += chapters.get(i).getAllLines().size();
                Logging.d(TAG, "加了第" + chapters.get(i).getChapterIndex() + "章的" + chapters.get(i).getAllLines().size() + "行>>>>" + position);
            }
        }

        // Smooth scrolling aims half a screen past the line so it ends up near the middle of the
        // list.
        if (smoothScroll) {
            int first = listView.getFirstVisiblePosition();
            int last = listView.getLastVisiblePosition();
            int smoothScrollToPosition = position + (last - first) / 2;
            // Long jumps skip the animation: with rows 0 to 10 visible and position 35, the target
            // is 40, which is more than 20 rows from row 0, so setSelection(30) jumps there
            // directly.
            if (Math.abs(smoothScrollToPosition - first) > 20) {
                smoothScrollToPosition = position - (last - first) / 2;
                listView.setSelection(smoothScrollToPosition);
            } else {
                listView.smoothScrollToPosition(smoothScrollToPosition);
            }
        } else {
            listView.setSelection(position);
        }
    }

    /**
     * Type 1 shows the stop-after-chapter text and type 0 the timer label; any other type shows
     * playTime as a remaining time, or the empty-time text when it is zero or below.
     */
    @Override
    public void setTimerText(int type, int playTime) {
        if(type == 1){
            timer.setText(R.string.stop_when_chapter_finished);
        } else if (type == 0){
            timer.setText(R.string.timer_task);
        } else {
            if(playTime <= 0){
                timer.setText(R.string.empty_time);
            }else{
                timer.setText(DateTimeUtil.stringForTime(playTime));
            }
        }
    }

    /**
     * Needs setChapters to have built the adapter first, since the adapter is used without a null
     * check.
     */
    public void changeHighLightWord(ReadTextWord word) {
        this.word = word;
        readTextLineAdapter.notifyDataSetChanged();
    }

    @Override
    public void setFailedAfterRetryManyTimes(boolean failedAfterRetryManyTimes) {
        this.failedAfterRetryManyTimes = failedAfterRetryManyTimes;
    }

    @Override
    public void setDuration(int duration) {
        this.duration = duration;
        timeEndView.setText(DateTimeUtil.stringForTime(duration));
    }

    /**
     * Updates the elapsed-time label and, when timed text exists, maps the play time to a
     * sentence: it finds the timed item, turns its percentage into a character offset in that
     * item's chapter, and highlights the sentence holding that character.
     */
    @Override
    public void setProgressTime(int progressTime) {
        String timestamp = DateTimeUtil.stringForTime(progressTime);
        timeStartView.setText(timestamp);

        if (lrc != null) {
            // Highlighting is skipped when the time falls between items or when the item has not
            // changed since the last call.
            AudioPlayLrcObj.LrcItemObj highItem = binarySearchLrcItem(progressTime);
            if (highItem != null && !highItem.equals(currentHighlightItem)) {
                currentHighlightItem = highItem;
                for (Chapter chapter : chapters) {
                    if (chapter.getChapterIndex() == highItem.getChapterIndex()) {
                        currentChapter = chapter;
                        break;
                    }
                }
                if (currentChapter == null) {
                    return;
                }
                // Progress is a percentage of the chapter's text: 50 in a chapter of 2000
                // characters gives offset 1000.
                int offset = (int) (highItem.getProgress() * currentChapter.totalTextCount() * 0.01f);
                ReadTextWord word = ReadUtil.getWordByOffset(currentChapter, offset);
                if (word != null) {
                    Sentence sentence = ReadUtil.getSentenceByWord(currentChapter, word);
                    int index = sentence.getWords().indexOf(word);
                    int length = sentence.getWords().size();
                    // A word past the middle of its sentence moves the highlight on to the next
                    // sentence: with 10 words, index 6 advances because 6 > 5, while index 5 does
                    // not.
                    if (index > length / 2) {
                        sentence = ReadUtil.getNextSentence(currentChapter, sentence);
                    }
                    highlightSentence(sentence, true);
                }
            }
        }
    }

    /**
     * Binary search over the timed items, which must be sorted by start time and must not overlap;
     * an item matches when its from..to range includes the time at both ends. With items 0-999,
     * 1000-2499 and 2500-4000, a time of 1200 hits the middle item on the first probe, and a time
     * inside a gap returns null.
     */
    private AudioPlayLrcObj.LrcItemObj binarySearchLrcItem(int progressTime) {
        int first = 0;
        int last = lrc.getLrcItemList().size() - 1;
        while (first <= last) {
            // The unsigned shift halves the sum even if it goes past Integer.MAX_VALUE.
            int mid = (first + last) >>> 1;
            AudioPlayLrcObj.LrcItemObj midVal = lrc.getLrcItemList().get(mid);
            if (progressTime < midVal.getFrom()) {
                last = mid - 1;
            } else if (progressTime > midVal.getTo()) {
                first = mid + 1;
            } else {
                return lrc.getLrcItemList().get(mid);
            }
        }
        return null;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Sends the released seek-bar value to the player and updates the time label and highlight
     * straight away instead of waiting for the next progress callback.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        Intent intent = new Intent("com.iflytek.ggread.action.SEED_PLAY_MEDIA_SEEK_TO");
        intent.putExtra("progress", seekBar.getProgress());
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        // Turns the bar value into a time in the units of duration: a duration of 300000 with the
        // bar at 40 gives 120000.
        setProgressTime(duration * seekBar.getProgress() / 100);
    }

    /**
     * A null lyric set shows the "no text" label and stops setProgressTime from moving the
     * highlight.
     */
    public void setLrc(AudioPlayLrcObj lrc) {
        this.lrc = lrc;
        if (lrc == null) {
            noLrcView.setVisibility(VISIBLE);
            listView.setVisibility(GONE);
        } else {
            noLrcView.setVisibility(GONE);
            listView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void setSubtitle(String subtitle) {
        super.setSubtitle(subtitle);
        subtitleView.setText(subtitle);
    }

    /**
     * The cover bitmaps are recycled when the view leaves the window, so they must not be drawn or
     * reused after detaching.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (blurBitmap != null) {
            blurBitmap.recycle();
        }
        if (circleBitmap != null) {
            circleBitmap.recycle();
        }
    }
}
