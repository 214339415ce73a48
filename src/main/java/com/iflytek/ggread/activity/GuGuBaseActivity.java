/*
 * Base activity giving each screen a shared loading view, error page, loading dialog, back button
 * and an audio menu icon that follows playback state. A subclass that calls setContentView(int)
 * gets these views looked up and the local broadcast receiver registered; onDestroy dismisses the
 * dialog, unregisters the receiver and marks the activity destroyed. Tapping the audio icon asks
 * BookPresenter for local books. The list comes back through onGuGuBooks into findAudio, which
 * picks a book and starts GuGuBookReadActivity. On each resume the three-day download reminder
 * runs, but only when a subclass makes isShowAct return true.
 */
package com.iflytek.ggread.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.business.content.download.GuideApkDownloadHelper;
import com.iflytek.ggread.R;
import com.iflytek.ggread.config.ConstantConfigs;
import com.iflytek.ggread.config.IflytekConfigs;
import com.iflytek.ggread.config.PreferenceUtils;
import com.iflytek.ggread.db.db_manager.HistoryBookManager;
import com.iflytek.ggread.db.db_manager.RealPlayNoteManager;
import com.iflytek.ggread.dialog.UpgradeDialog;
import com.iflytek.ggread.mvp.bean.GuGuBook;
import com.iflytek.ggread.mvp.presenter.BookPresenter;
import com.iflytek.ggread.mvp.view.IBookView;
import com.iflytek.ggread.widget.GuGuLoadingDialog;
import com.iflytek.ggread.widget.GuGuTitleView;
import com.iflytek.lab.util.Logging;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.util.common.KeyboardUtil;
import com.iflytek.view.GuGuOnReloadListener;
import com.obvelia.CustomWebView;

import java.util.List;

/**
 * 咕咕的BaseActivity-增加了统一的Loading页处理
 */
public class GuGuBaseActivity extends FragmentActivity implements GuGuTitleView.OnTitleViewClickListener, IBookView {

    private static final boolean DEBUG = true;
    private static final String TAG = GuGuBaseActivity.class.getSimpleName();
    /**
     * Read in onCreate before anything else, so a subclass that sets it false in a field
     * initializer skips SystemInfo.initGlobalParams.
     */
    protected boolean initGlobalParams = true;
    /**
     * Audio menu icon, found in initMenuAudioBtn. Its tag holds "true", "false" or "", so the
     * receiver starts or stops the animation only when the state changes.
     */
    private ImageView imageView;
    /**
     * Holds only the most recent loading dialog. showLoadingDialog replaces it, and
     * hideLoadingDialog and onDestroy dismiss it.
     */
    private GuGuLoadingDialog dialog;

    protected CustomWebView webView;

    private ViewGroup mLoadingView;

    private View mErrorView;

    private GuGuOnReloadListener mOnReloadListener;

    /**
     * Set at the start of onDestroy, before super.onDestroy runs, and returned by isDestroyed.
     */
    private boolean mDestroyed;

    protected Context context;
    /**
     * Created in onCreate with this activity as its IBookView, so the audio icon only works once
     * onCreate has run; its book list returns through onGuGuBooks.
     */
    BookPresenter bookPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        if (initGlobalParams) {
            SystemInfo.initGlobalParams(this, null);
        }
        bookPresenter = new BookPresenter(this);
    }

    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.iflytek.ggread.action.PLAY_MEDIA_PLAYING");
        filter.addAction("com.iflytek.ggread.action.ACTION_DOWNLOADED");
        filter.addAction("com.iflytek.ggread.action.ACTION_30_CHAPTER");
        // Unregistering first means repeated setContentView calls still leave one registration, so
        // each broadcast is delivered once.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    /**
     * Only the playing action changes anything; the downloaded and 30-chapter actions are received
     * and ignored. A broadcast without the isPlaying extra counts as stopped.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.iflytek.ggread.action.PLAY_MEDIA_PLAYING":
                    if (imageView != null) {
                        // A null tag becomes "", which matches neither "true" nor "false". The
                        // toString calls below therefore never meet null, and the first broadcast
                        // of either state always applies.
                        if (imageView.getTag() == null) {
                            imageView.setTag("");
                        }
                        boolean isPlaying = intent.getBooleanExtra("isPlaying", false);
                        if (isPlaying) {//播放
                            if (!"true".equals(imageView.getTag().toString())) {
                                // The drawable is replaced before start, so getDrawable returns
                                // the animation built from audio_animation, which the cast
                                // expects.
                                imageView.setImageResource(R.drawable.audio_animation);
                                ((AnimationDrawable) imageView.getDrawable()).start();
                                imageView.setTag("true");
                            }
                        } else {//停止
                            if (!"false".equals(imageView.getTag().toString())) {
                                imageView.setImageResource(R.drawable.audio_animation);
                                ((AnimationDrawable) imageView.getDrawable()).stop();
                                imageView.clearAnimation();
                                imageView.setTag("false");
                            }
                        }
                    }
                    break;
                case "com.iflytek.ggread.action.ACTION_DOWNLOADED":
                    break;
                case "com.iflytek.ggread.action.ACTION_30_CHAPTER":
                    break;
            }
        }
    };

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Null when the layout has no loading_layout, in which case the show and hide helpers do
        // nothing.
        mLoadingView = (ViewGroup) findViewById(R.id.loading_layout);
        ViewGroup root = (ViewGroup) this.findViewById(android.R.id.content);
        View parentView = root.getChildAt(0);
        if (parentView != null && Build.VERSION.SDK_INT >= 14) {
        }
        // The error page starts hidden and appears only through showErrorView.
        mErrorView = findViewById(R.id.error_loading);
        if (mErrorView != null) {
            mErrorView.setVisibility(View.GONE);
        }
        // These three steps need the new layout in place, which is why they run here and not in
        // onCreate.
        initBackBtn();
        initMenuAudioBtn();
        registerReceivers();
        //Android 4.4以下没有透明状态栏,隐藏 status_bar 确保布局统一
        if (Build.VERSION.SDK_INT < 19) {
            View statusBar = (View) findViewById(R.id.status_bar);
            if (statusBar != null)
                statusBar.setVisibility(View.GONE);
        }
    }

    public void onPause() {
        super.onPause();
        FlowerCollector.onPause(this);
        if (DEBUG) {
            Logging.d(TAG, getClass().getSimpleName() + " onPause");
        }

        // webView is assigned by subclasses; while it is null only analytics are paused.
        if (webView != null)
            webView.OnPause();
    }

    /**
     * Unlike the receiver, this reads the shared ConstantConfigs.isPlaying flag and resets the
     * icon and its tag whatever the current tag is.
     */
    public void showMenuAudioBt() {
        if (imageView != null) {
            imageView.setVisibility(View.VISIBLE);
            if (ConstantConfigs.isPlaying) {
                imageView.setImageResource(R.drawable.audio_animation);
                ((AnimationDrawable) imageView.getDrawable()).start();
                imageView.setTag("true");
            } else {
                imageView.setImageResource(R.drawable.audio_animation);
                ((AnimationDrawable) imageView.getDrawable()).stop();
                imageView.clearAnimation();
                imageView.setTag("false");
                imageView.clearAnimation();
            }
        }
    }

    public void initBackBtn() {
        View view = findViewById(R.id.img_back);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    public void initMenuAudioBtn() {
        imageView = (ImageView) findViewById(R.id.menu_audio);
        if (imageView != null) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The result arrives later in onGuGuBooks, which calls findAudio.
                    bookPresenter.getLocalBooks();
                }
            });
        }
    }

    /**
     * 是否在onResume时检查3天提醒
     * - 如果要检查,则返回true; 反之返回false
     */
    public boolean isShowAct() {
        return false;
    }

    /**
     * The download prompt appears when switch index 3 is on, the "three_day" value equals -1000 or
     * is more than 259200000 ms old, and isDownloadrd returns true. That limit is 3 × 24 × 3600 ×
     * 1000 ms, three days. Example: lastTime 1,000,000 and now 260,300,000 give a gap of
     * 259,300,000, which passes.
     */
    public void ThreeDay() {
        // 3天后自动提醒
        if (IflytekConfigs.downloadSwitch[3]) {
            try {
                Long nowTime = System.currentTimeMillis();

                Long lastTime;
                lastTime = PreferenceUtils.getInstance().getLong("three_day");
                if (lastTime == -1000 || (nowTime - lastTime) > 259200000) {
                    if (context != null && GuideApkDownloadHelper.isDownloadrd(context)) {
                        // context was set to this in onCreate, so the cast to GuGuBaseActivity
                        // holds.
                        UpgradeDialog.showDownLoadDialog((GuGuBaseActivity) context, "提示",
                                IflytekConfigs.AUTO_CONTENT, "3天后提醒我", 1, 1, 3);
                    }
                }
            } catch (Exception e) {
                // Any exception, including a failed preference read, is printed and the reminder
                // is skipped.
                e.printStackTrace();
            }
        }
    }

    public void onResume() {
        super.onResume();
        FlowerCollector.onResume(this);
        if (DEBUG) {
            Logging.d(TAG, getClass().getSimpleName() + " onResume");
        }

        if (webView != null)
            webView.OnResume();

        // The base isShowAct returns false, so only subclasses that override it check the reminder
        // on every resume.
        if (isShowAct()) {
            ThreeDay();
        }
    }

    protected void onDestroy() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // A no-op if setContentView never registered the receiver.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        mDestroyed = true;
        super.onDestroy();
        if (DEBUG) {
            Logging.d(TAG, getClass().getSimpleName() + " onDestroy");
        }
    }

    /**
     * 标题栏点击回调
     *
     * @param button =1 是返回按钮
     */
    public void onClick(GuGuTitleView titleView, int button) {
        // Other button values are ignored.
        if (button == 1) {
            KeyboardUtil.hide(this);
            finish();
        }
    }

    /**
     * 显示Loading页
     */
    protected void showLoadingView() {
        showLoadingView(getString(R.string.loading_common_text));
    }

    /**
     * 显示Loading页
     */
    protected void showLoadingView(String text) {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.VISIBLE);
            // The loading layout must contain a loading_text TextView. The error page is hidden
            // below even when there is no loading view.
            TextView loadingTextView = (TextView) mLoadingView.findViewById(R.id.loading_text);
            loadingTextView.setText(text);
        }
        hideErrorView();
    }

    /**
     * 隐藏Loading页
     */
    protected void hideLoadingView() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
        }
    }

    /**
     * 显示错误页
     */
    protected void showErrorView() {
        // Hiding the loading view first keeps the two pages from showing together.
        hideLoadingView();
        if (mErrorView != null) {
            mErrorView.setVisibility(View.VISIBLE);
            mErrorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at tap time, so one set after the error page appears
                    // still takes effect.
                    if (mOnReloadListener != null) {
                        mOnReloadListener.onClickReload();
                    }
                }
            });
        }
    }

    /**
     * 这个一般不用调,因为进了showLoadingView()就会主动调用
     */
    protected void hideErrorView() {
        if (mErrorView != null) {
            mErrorView.setVisibility(View.GONE);
        }
    }

    /**
     * 设置错误页重新加载监听
     */
    public void setOnReloadListener(GuGuOnReloadListener l) {
        mOnReloadListener = l;
    }

    /**
     * 页面是否已经摧毁了，建议所有
     * 可能在异步操作中回调,操作UI的部分都应该加这个方法判断
     */
    public boolean isDestroyed() {
        // Turns true before super.onDestroy runs, so callbacks arriving during teardown already
        // see it.
        return mDestroyed;
    }

    /**
     * 显示默认的自定义样式Loading框
     */
    public void showLoadingDialog(int resid) {
        // All overloads end in showLoadingDialog(String, boolean). Those without a cancelable flag
        // pass true, and those without text use loading_common_text.
        showLoadingDialog(getString(resid), true);
    }

    /**
     * 显示默认的自定义样式Loading框
     */
    public void showLoadingDialog(int resid, boolean cancelable) {
        showLoadingDialog(getString(resid), cancelable);
    }

    /**
     * 显示默认的自定义样式Loading框
     */
    public void showLoadingDialog(boolean cancelable) {
        showLoadingDialog(getString(R.string.loading_common_text), cancelable);
    }

    /**
     * 显示默认的自定义样式Loading框
     */
    public void showLoadingDialog(String text) {
        showLoadingDialog(text, true);
    }

    /**
     * 显示默认的自定义样式Loading框
     */
    public void showLoadingDialog(String text, boolean cancelable) {
        // Each call dismisses any earlier dialog and creates a new one, so hideLoadingDialog
        // dismisses the only one showing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new GuGuLoadingDialog(this);
        dialog.update(text, cancelable);
        dialog.show();
    }

    /**
     * 隐藏默认的自定义样式Loading框
     */
    public void hideLoadingDialog() {
        // Skipped once mDestroyed is set, since onDestroy dismisses the dialog itself.
        if (dialog != null && dialog.isShowing() && !isDestroyed()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onBookStart() {

    }

    @Override
    public void onBookFinish() {

    }

    @Override
    public void onGuGuBooks(List<GuGuBook> guGuBooks) {
        findAudio(guGuBooks);
    }

    /**
     * 寻找要播放的书：有播放记录即播放，
     * 无则：打开书架上第一本可用的书，
     * 若没有找到，则播放引导页
     */
    public void findAudio(List<GuGuBook> allBooks) {
        // The history branch opens the reader at the saved chapter index; the shelf branches below
        // use the start overload without a chapter.
        GuGuBook guGuBook = HistoryBookManager.getInstance().getLastAudioBook();
        if (guGuBook != null) {
            //当前是暂停
            ConstantConfigs.saveBook = false;
            //当前是播放
            if (ConstantConfigs.isPlaying)
                ConstantConfigs.saveBook = true;
            //有历史记录
            GuGuBookReadActivity.start(context, guGuBook.getContentID(), guGuBook.getChapterIndex(), true, guGuBook.getBookSource(), "from_shortcut");
        } else {
            //无历史记录
            if (allBooks == null || allBooks.size() == 0) {
                //无书架记录
                ConstantConfigs.intoAudioLayout = true;
                // An empty content ID with intoAudioLayout set is the guide-page path, also used
                // below when no shelf book qualifies.
                GuGuBookReadActivity.start(context, "", true, 1, "from_shortcut");
            } else {
                //有书架记录
                int foundIndex = -1;
                // The first qualifying book wins: a book whose read type is not "1", or an audio
                // book with a stored real-play note and tts record "1". Example: index 0 is read
                // type "1" with no note, index 1 is read type "0", so index 1 opens.
                for (int i = 0; i < allBooks.size(); i++) {
                    if (!"1".equals(allBooks.get(i).getReadType())) {
                        //文字阅读
                        foundIndex = i;
                        break;
                    } else {
                        //有生成播放信息并且支持tts
                        if (RealPlayNoteManager.getInstance().queryRealPlayNoteByBookId(allBooks.get(i).getContentID()) != null
                                && "1".equals(allBooks.get(i).getTtsRecord())) {
                            foundIndex = i;
                            break;
                        } else {
                            //有声阅读 但没生成相应信息
                            continue;
                        }
                    }
                }
                //没有找到可打开的书
                if (foundIndex == -1) {
                    ConstantConfigs.intoAudioLayout = true;
                    GuGuBookReadActivity.start(context, "", true, 1, "from_shortcut");
                } else {
                    GuGuBookReadActivity.start(context, allBooks.get(foundIndex).getContentID(), true, allBooks.get(foundIndex).getBookSource(), "from_shortcut");
                }
            }
        }
    }
}
