/*
 * Base fragment that gives subclasses an inline loading panel, an error panel with a reload hook,
 * a loading dialog and an animated play button in the menu. When shown, the play button's
 * animation follows ConstantConfigs.isPlaying. After that, a local receiver for PLAY_MEDIA_PLAYING
 * keeps it in step; the receiver is registered in onViewCreated and removed in onDestroyView.
 * Tapping the button asks the BookPresenter for local books. The onGuGuBooks callback hands them
 * to findAudio, which picks a book and opens the reader.
 */
package com.iflytek.ggread.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.ggread.R;
import com.iflytek.ggread.activity.GuGuBookReadActivity;
import com.iflytek.ggread.config.ConstantConfigs;
import com.iflytek.ggread.db.db_manager.HistoryBookManager;
import com.iflytek.ggread.db.db_manager.RealPlayNoteManager;
import com.iflytek.ggread.media.BookPlayService;
import com.iflytek.ggread.mvp.bean.GuGuBook;
import com.iflytek.ggread.mvp.presenter.BookPresenter;
import com.iflytek.ggread.mvp.view.IBookView;
import com.iflytek.ggread.widget.GuGuLoadingDialog;
import com.iflytek.lab.util.Logging;
import com.iflytek.view.GuGuOnReloadListener;

import java.util.List;

/**
 * GUGU的View callback和界面父类.
 * 支持加载动画
 */
public class GuGuBaseFragment extends Fragment implements IBookView {

    /**
     * Cached in onCreate and used for the broadcast manager, dialogs and activity launches; it is
     * null before onCreate runs.
     */
    protected Activity mActivity;
    private ViewGroup mLoadingView;
    private View mLoadingErrorView;
    private GuGuLoadingDialog dialog;

    private GuGuOnReloadListener mOnReloadListener;

    BookPresenter bookPresenter;

    //菜单入口的播放按钮
    private ImageView imageView;

    private static final String TAG = GuGuBaseFragment.class.getSimpleName();
    private static final boolean DEBUG = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each of these views is optional. Subclass layouts without these ids leave the fields
        // null, and the methods that use the fields check for null first.
        mLoadingView = (ViewGroup) view.findViewById(R.id.loading_layout);
        mLoadingErrorView = view.findViewById(R.id.error_loading);
        imageView = (ImageView) view.findViewById(R.id.menu_audio);
        // The presenter is created here, so bookPresenter stays null until the view exists.
        bookPresenter = new BookPresenter(this);
        registerReceivers();
        //适配Android4.4statusBar
        if (Build.VERSION.SDK_INT < 19) {
            View statusBar = view.findViewById(R.id.status_bar);
            if (statusBar != null)
                statusBar.setVisibility(View.GONE);
        }
    }


    /**
     * 增加播放音频按钮
     */
    public void showMenuAudioBt() {
        if (imageView != null) {
            imageView.setVisibility(View.VISIBLE);
            // The tag records the last applied state as "true" or "false", so the receiver can
            // skip a redundant restart or stop.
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
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bookPresenter.getLocalBooks();
                }
            });
        }
    }

    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.iflytek.ggread.action.PLAY_MEDIA_PLAYING");
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(receiver, filter);
    }

    protected void showLoadingView() {
        showLoadingView(getString(R.string.loading_common_text));
    }

    protected void showLoadingView(String text) {
        // Showing the loading panel also hides the error panel, so the two never appear together.
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.VISIBLE);
            TextView loadingTextView = (TextView) mLoadingView.findViewById(R.id.loading_text);
            loadingTextView.setText(text);
        }
        hideErrorView();
    }

    protected void hideLoadingView() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
        }
    }

    protected void showErrorView() {
        hideLoadingView();
        if (mLoadingErrorView != null) {
            mLoadingErrorView.setVisibility(View.VISIBLE);
            // The click listener is replaced on each call and only forwards to the reload listener
            // if one has been set.
            mLoadingErrorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnReloadListener != null) {
                        mOnReloadListener.onClickReload();
                    }
                }
            });
        }
    }

    protected void hideErrorView() {
        if (mLoadingErrorView != null) {
            mLoadingErrorView.setVisibility(View.GONE);
        }
    }

    public void setOnReloadListener(GuGuOnReloadListener l) {
        mOnReloadListener = l;
    }

    public void showLoadingDialog(boolean canCanCel) {
        showLoadingDialog(getString(R.string.loading_common_text), canCanCel);

    }

    /**
     * Each call dismisses any dialog still showing, then creates a new dialog and replaces the field.
     */
    public void showLoadingDialog(String text, boolean canCanCel) {
        // Dismissing first keeps an earlier dialog from staying on screen with no reference once
        // the field is overwritten.
        hideLoadingDialog();
        dialog = new GuGuLoadingDialog(mActivity);
        dialog.update(text, canCanCel);
        dialog.show();
    }


    public void hideLoadingDialog() {
        // Dismisses only when the dialog is showing; the field keeps the old dialog until
        // showLoadingDialog replaces it.
        if (dialog != null && dialog.isShowing()) {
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

    public void findAudio(List<GuGuBook> guGuBooks) {
        //优先打开最后播放的有声书
        GuGuBook guGuBook = HistoryBookManager.getInstance().getLastAudioBook();
        if (guGuBook != null) {
            // When the play service is not running, saveBook is cleared before launch.
            if (!BookPlayService.isStarted())
                ConstantConfigs.saveBook = false;
            GuGuBookReadActivity.start(mActivity, guGuBook.getContentID(), guGuBook.getChapterIndex(), true, guGuBook.getBookSource(), "from_shortcut");
            return;
        }

        //做最新一本有声书的判断
        int index = -1;
        // With no books, the reader opens with an empty id and the audio layout flag set; the same
        // fallback is used when no book in the list qualifies.
        if (guGuBooks == null || guGuBooks.size() == 0) {
            ConstantConfigs.intoAudioLayout = true;
            GuGuBookReadActivity.start(mActivity, "", true, 1, "from_shortcut");
            return;
        }
        // Picks the first book whose readType is not "1", or whose readType is "1" but which has a
        // real-play note and ttsRecord "1". For example, [A: readType "1", no note; B: readType
        // "0"] gives index 1, which opens B.
        for (int i = 0; i < guGuBooks.size(); i++) {
            if (!"1".equals(guGuBooks.get(i).getReadType())) {
                index = i;
                break;
            } else {
                if (RealPlayNoteManager.getInstance().queryRealPlayNoteByBookId(guGuBooks.get(i).getContentID()) != null
                        && "1".equals(guGuBooks.get(i).getTtsRecord())) {
                    index = i;
                    break;
                }
            }
        }
        if (index == -1) {
            ConstantConfigs.intoAudioLayout = true;
            GuGuBookReadActivity.start(mActivity, "", true, 1, "from_shortcut");
            return;
        }
        GuGuBookReadActivity.start(mActivity, guGuBooks.get(index).getContentID(), true, guGuBooks.get(index).getBookSource(), "from_shortcut");
    }

    //监听播放状态，切换菜单播放按钮的动画
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.iflytek.ggread.action.PLAY_MEDIA_PLAYING":
                    if (GuGuBaseFragment.this.imageView != null) {
                        // A missing tag is set to an empty string so the toString calls below
                        // cannot hit null.
                        if (imageView.getTag() == null) {
                            imageView.setTag("");
                        }
                        boolean isTrue = intent.getBooleanExtra("isPlaying", false);
                        if (isTrue) {
                            // Acts only on a change of state, so repeated broadcasts do not
                            // restart the animation.
                            if (!"true".equals(imageView.getTag().toString())) {
                                imageView.setImageResource(R.drawable.audio_animation);
                                ((AnimationDrawable) imageView.getDrawable()).start();
                                imageView.setTag("true");
                            }
                        } else {
                            if (!"false".equals(imageView.getTag().toString())) {
                                imageView.setImageResource(R.drawable.audio_animation);
                                ((AnimationDrawable) imageView.getDrawable()).stop();
                                imageView.clearAnimation();
                                imageView.setTag("false");
                            }
                        }
                    }
                    break;

            }
        }
    };

    @Override
    public void onDestroyView() {
        // Unregistering here pairs with the registration in onViewCreated, so a recreated view
        // does not leave a second registration behind.
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(receiver);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        Logging.d(TAG, getClass().getSimpleName() + " onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        Logging.d(TAG, getClass().getSimpleName() + " onResume");
    }

}
