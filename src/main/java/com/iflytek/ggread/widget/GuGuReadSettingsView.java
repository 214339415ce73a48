/*
 * Builds the reading screen's overlay menu from one inflated layout and turns taps and drags on it
 * into local broadcasts or direct calls on the hosting reading activity. The constructor wires the
 * widgets and seeds them from the shared reading settings in SystemInfo (brightness, font height,
 * background type). Later input changes those same settings and announces the change. The overlay
 * moves between hidden, main menu with toolbar, and settings panel through showMenuView,
 * hideMenuView and the private settings show/hide methods, each animated and each switching
 * full-screen mode. contentView is public and is never attached here, so the caller places it in
 * its own hierarchy.
 */
package com.iflytek.ggread.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.ggread.R;
import com.iflytek.ggread.activity.GuGuBookReadActivity;
import com.iflytek.ggread.adapter.ReadBackgroundAdapter;
import com.iflytek.ggread.config.DataCollection;
import com.iflytek.ggread.mvp.bean.ReadBackground;
import com.iflytek.ggread.mvp.model.ReadBackgroundModel;
import com.iflytek.ggread.mvp.model.ReadBackgroundModel.OnLoadBackgroundListener;

import java.util.List;

/**
 * Registers itself as the click listener for ten buttons and tells them apart in onClick by
 * comparing view identity.
 */
public class GuGuReadSettingsView implements OnClickListener {
    
    /**
     * Null unless the constructor receives a GuGuBookReadActivity; the brightness listener checks
     * for null before using it.
     */
    private GuGuBookReadActivity activity;
    /**
     * Root of the inflated overlay. It starts GONE and is later set INVISIBLE when hidden, and
     * isShow reads its visibility.
     */
    public View contentView;
    
    /**
     * These three enter animations are loaded once and reused, so the full-screen listener is
     * attached to menuEnterAnim a single time. Exit animations are loaded fresh on every hide.
     */
    private Animation btnListenBookEnterAnim;
    private Animation menuEnterAnim;
    private Animation toolbarEnterAnim;
    
    private ViewGroup toolBar; 
    private ViewGroup mainMenuLayout;
    private ViewGroup settingMenuLayout;
    
    /**
     * Stays null until the background list loads successfully, which is why the day/night branch
     * checks it before use.
     */
    private ReadBackgroundAdapter backgroundAdapter;
    
    private RelativeLayout brightSet;
    private LinearLayout fontSet;
    private LinearLayout chapterSet;
    
    /**
     * Its max comes from the layout. Progress is converted to a percent of that max before it is
     * broadcast.
     */
    private SeekBar chapterSeekBar;
    
    private ImageButton backButton;
    private ImageButton bookmarkButton;
    
    private View bottomButtonView;
    private ViewGroup btnBookContents;
    private ViewGroup btnDayNightMode;
    private ImageView dayNightImageView;
    private TextView dayNightTextView;
    private ViewGroup btnSettings;
    private ImageView btnListenBook;
    private ImageButton fontDecreaseButton;
    private ImageButton fontIncreaseButton;
    private TextView fontSizeView;
    private Button prevChapterButton;
    private Button nextChapterButton;
    
    /**
     * The whole setup runs inside one try block, so a failed lookup or cast leaves the remaining
     * fields null.
     */
    @SuppressLint("InflateParams")
    public GuGuReadSettingsView(Activity activity) {
        try {
            if(activity instanceof GuGuBookReadActivity) {
                this.activity = (GuGuBookReadActivity) activity;
            }
            // Inflated without a parent, which is why the InflateParams lint warning is
            // suppressed.
            contentView = LayoutInflater.from(activity)
                    .inflate(R.layout.gugu_read_setting, null);
            // Starting GONE keeps isShow false until the first showMenuView.
            contentView.setVisibility(View.GONE);
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                //小于KITKAT版本，隐藏状态栏占位视图
                View statusBar = contentView.findViewById(R.id.status_bar);
                if(statusBar != null) {
                    statusBar.setVisibility(View.GONE);
                }
            }
            toolBar = (ViewGroup) contentView.findViewById(R.id.toolbar);
            mainMenuLayout = (ViewGroup) contentView.findViewById(R.id.main_menu_layout);
            settingMenuLayout = (ViewGroup) contentView.findViewById(R.id.setting_menu_layout);
            final GridView backImgView = (GridView) contentView.findViewById(R.id.backgroundGridView);
            // The adapter and the item listener are created only in onSuccess. On failure the grid
            // stays empty and backgroundAdapter stays null.
            new ReadBackgroundModel().loadBackgrounds(new OnLoadBackgroundListener() {
                @Override
                public void onStart() {
                }
                @Override
                public void onSuccess(List<ReadBackground> backgrounds) {
                    backgroundAdapter = new ReadBackgroundAdapter(GuGuReadSettingsView.this.activity, backgrounds);
                    // Background types are 1-based and adapter positions are 0-based, so type 3
                    // selects position 2.
                    backgroundAdapter.setSelection(SystemInfo.readingConfigs.nBackImgType - 1);
                    backImgView.setAdapter(backgroundAdapter);
                    backImgView.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            backgroundAdapter.setSelection(position);
                            backgroundAdapter.notifyDataSetChanged();
                            // Converts the position back to a 1-based type; tapping position 4
                            // sends type 5, which setDayNightMode treats as night.
                            sendChangeBackgroundBroadcast(position+1);
                        }
                    });
                }
                @Override
                public void onFailure(Exception e) {
                }
                @Override
                public void onComplete() {
                }
            });
            
            //亮度
            brightSet = (RelativeLayout) contentView.findViewById(R.id.brightSet);
            //字体
            this.fontSet = (LinearLayout) contentView.findViewById(R.id.fontSet);
            //进度
            this.chapterSet = (LinearLayout) contentView.findViewById(R.id.chapterSet);
            
            SeekBar brightSeekBar = (SeekBar) contentView.findViewById(R.id.brightSeekbar);
            // The bar is inverted against the stored light value: nLight 30 gives progress 200,
            // and dragging to 230 yields light 0.
            brightSeekBar.setMax(230);
            brightSeekBar.setProgress(230-SystemInfo.readingConfigs.nLight);
            brightSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                        boolean fromUser) {
                    int light = 230 - progress;
                    if (GuGuReadSettingsView.this.activity != null) {
                        // Menu event 3 carries the light value to the activity. Changes that do
                        // not come from the user are forwarded too.
                        GuGuReadSettingsView.this.activity.processMenuEvent(3, light);
                        
                    }
                }
            });
            
            chapterSeekBar = (SeekBar) contentView.findViewById(R.id.chapterSeekBar);
            chapterSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    int progress = seekBar.getProgress();
                    // Float division, truncated: progress 37 on a max of 120 gives 30.83, sent as
                    // 30. The start and stop broadcasts bracket a drag.
                    progress = (int)(progress * 100 / (seekBar.getMax()*1.0f));
                    Intent intent = new Intent("com.iflytek.ggread.ACTION_READ_BOOK_STOP_CHANGE_PROGRESS");
                    intent.putExtra("progress", progress);
                    LocalBroadcastManager.getInstance(GuGuReadSettingsView.this.activity).sendBroadcast(intent);
                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    int progress = seekBar.getProgress();
                    progress = (int)(progress * 100 / (seekBar.getMax()*1.0f));
                    Intent intent = new Intent("com.iflytek.ggread.ACTION_READ_BOOK_START_CHANGE_PROGRESS");
                    intent.putExtra("progress", progress);
                    LocalBroadcastManager.getInstance(GuGuReadSettingsView.this.activity).sendBroadcast(intent);
                }
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only user drags broadcast, so setChapterProgress updates the bar without
                    // echoing a change back.
                    if(fromUser) {
                        progress = seekBar.getProgress();
                        // Integer division: 37 * 100 / 120 = 30. The result is capped at 100
                        // before it is sent.
                        progress = progress * 100 / seekBar.getMax();
                        progress = progress > 100 ? 100 : progress;
                        Intent intent = new Intent("com.iflytek.ggread.ACTION_READ_BOOK_PROGRESS_CHANGED");
                        intent.putExtra("progress", progress);
                        LocalBroadcastManager.getInstance(GuGuReadSettingsView.this.activity).sendBroadcast(intent);
                    }
                }
            });
            
            backButton = (ImageButton) contentView.findViewById(R.id.backButton);
            bookmarkButton = (ImageButton) contentView.findViewById(R.id.bookmarkButton);
            
            bottomButtonView = contentView.findViewById(R.id.bottomButtonLayout);
            btnBookContents = (ViewGroup) contentView.findViewById(R.id.btn_book_contents);
            btnDayNightMode = (ViewGroup) contentView.findViewById(R.id.btn_day_night_mode);
            // Both day/night subviews are looked up inside the button, so they must be children of
            // btn_day_night_mode.
            dayNightImageView = (ImageView) btnDayNightMode.findViewById(R.id.day_night_image);
            dayNightTextView = (TextView) btnDayNightMode.findViewById(R.id.day_night_text);
            // The label starts from the stored background type, before any tap.
            setDayNightMode(SystemInfo.readingConfigs.nBackImgType);
            
            btnSettings = (ViewGroup) contentView.findViewById(R.id.btn_settings);
            btnListenBook = (ImageView) contentView.findViewById(R.id.btn_listen);
            
            fontDecreaseButton = (ImageButton)contentView.findViewById(R.id.fontSizeDecrease);
            // Disabled when one more 5-point step would go below 15: height 18 disables it (13),
            // height 20 keeps it enabled (15).
            if(SystemInfo.readingConfigs.nFontHeight-5 < 15) {
                fontDecreaseButton.setEnabled(false);
            }
            fontIncreaseButton = (ImageButton)contentView.findViewById(R.id.fontSizeIncrease);
            // Disabled when one more 5-point step would pass 55: height 50 stays enabled (55),
            // height 51 disables it (56).
            if(SystemInfo.readingConfigs.nFontHeight + 5 > 55) {
                fontIncreaseButton.setEnabled(false);
            }
            fontSizeView = (TextView) contentView.findViewById(R.id.font_size);
            fontSizeView.setText(String.valueOf(SystemInfo.readingConfigs.nFontHeight));
            
            prevChapterButton = (Button) contentView.findViewById(R.id.prevChapter);
            nextChapterButton = (Button) contentView.findViewById(R.id.nextChapter);
            
            // Each tap on the root moves one step: an open settings panel closes the whole
            // overlay, an open main menu closes, otherwise the menu opens.
            contentView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(settingMenuLayout.getVisibility() == View.VISIBLE) {
                        hideSettingsView();
                    } else {
                        if(mainMenuLayout.getVisibility() == View.VISIBLE) {
                            hideMenuView();
                        } else {
                            showMenuView();
                        }
                    }
                }
            });
            bookmarkButton.setOnClickListener(this);
            btnBookContents.setOnClickListener(this);
            btnDayNightMode.setOnClickListener(this);
            btnSettings.setOnClickListener(this);
            backButton.setOnClickListener(this);
            btnListenBook.setOnClickListener(this);
            fontDecreaseButton.setOnClickListener(this);
            fontIncreaseButton.setOnClickListener(this);
            nextChapterButton.setOnClickListener(this);
            prevChapterButton.setOnClickListener(this);
            
            contentView.findViewById(R.id.btn_feedback_error).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the constructor parameter rather than the field, so this broadcast
                    // works for any Activity type.
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.iflytek.ggread.ACTION_READ_BOOK_ERROR_FEEDBACK"));
                }
            });
            
        } catch (Exception e) {
            // Failures are only printed, and construction continues with whatever fields were
            // already assigned.
            e.printStackTrace();
        }
    }
    
    /**
     * Background type 5 counts as night, so the button offers day mode; every other type offers
     * night mode.
     */
    private void setDayNightMode(int backType) {
        if(backType == 5) {
            dayNightImageView.setImageResource(R.drawable.btn_day_mode_normal);
            dayNightTextView.setText(R.string.day_mode);
        } else {
            dayNightImageView.setImageResource(R.drawable.btn_night_mode_normal);
            dayNightTextView.setText(R.string.night_mode);
        }
    }
    
    /**
     * Hides the bottom buttons, the bookmark and the three setting rows. setNormalSetting restores
     * only the bottom buttons and the bookmark.
     */
    public void setFeedbackSetting() {
        try {
            bottomButtonView.setVisibility(View.GONE);
            bookmarkButton.setVisibility(View.GONE);
            fontSet.setVisibility(View.GONE);
            brightSet.setVisibility(View.GONE);
            chapterSet.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void setNormalSetting() {
        bottomButtonView.setVisibility(View.VISIBLE);
        bookmarkButton.setVisibility(View.VISIBLE);
    }
    
    public void setBookmarkState(boolean isBookmark) {
        bookmarkButton.setSelected(isBookmark);
    }
    
    /**
     * Takes raw progress in units of the bar's max, not a percent, and triggers no broadcast.
     */
    public void setChapterProgress(int progress) {
        chapterSeekBar.setProgress(progress);
    } 
    
    public void settingChapterButtonStatus(boolean hasPrev, boolean hasNext) {
        if(hasPrev) {
            prevChapterButton.setEnabled(true);
        } else {
            prevChapterButton.setEnabled(false);
        }
        if(hasNext) {
            nextChapterButton.setEnabled(true);
        } else {
            nextChapterButton.setEnabled(false);
        }
    }
    
    @Override
    public void onClick(View view) {
        if(view == backButton) {
            // Back closes the host activity directly instead of broadcasting.
            activity.finish();
        } else if(view == bookmarkButton) {
            Intent intent;
            // The action is chosen from the current selection, then the selection is flipped at
            // once without waiting for a reply. setBookmarkState lets the owner set it again.
            if(bookmarkButton.isSelected()) {
                intent = new Intent("com.iflytek.ggread.ACTION_READ_BOOK_DELETE_BOOKMARK");
            } else {
                intent = new Intent("com.iflytek.ggread.ACTION_READ_BOOK_ADD_BOOKMARK");
            }
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            setBookmarkState(!bookmarkButton.isSelected());
        } else if(view == btnBookContents) {
            Intent intent = new Intent("com.iflytek.ggread.ACTION_READ_BOOK_SHOW_CATALOG");
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        } else if(view == btnDayNightMode) {
            // Toggles between type 5 and type 3: leaving night always lands on 3, and any other
            // type (for example 1) goes to 5. Positions 2 and 4 are those types minus one.
            if(SystemInfo.readingConfigs.nBackImgType == 5) {
                sendChangeBackgroundBroadcast(3);
                if(backgroundAdapter != null) {
                    backgroundAdapter.setSelection(2);
                }
            } else {
                sendChangeBackgroundBroadcast(5);
                if(backgroundAdapter != null) {
                    backgroundAdapter.setSelection(4);
                }
            }
            if(backgroundAdapter != null) {
                backgroundAdapter.notifyDataSetChanged();
            }
        } else if(view == btnSettings) {
            showSettingsView();
        } else if(view == btnListenBook) {
            Intent intent = new Intent("com.iflytek.ggread.ACTION_LISTEN_BOOK_START");
            intent.putExtra("continue", false);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            // The listen-start broadcast always sends continue=false, then records the current
            // bookId for data collection.
            DataCollection.collectWordsEnd("" + DataCollection.bookId); // 数据收集
        } else if(view == fontDecreaseButton) {
            // Event 1 with argument 1 requests a smaller font. Labels and limits are recomputed
            // from nFontHeight only when the call returns 1.
            if(activity.processMenuEvent(1, 1) == 1) {
                if(SystemInfo.readingConfigs.nFontHeight - 5 < 15) {
                    fontDecreaseButton.setEnabled(false);
                }
                fontIncreaseButton.setEnabled(true);
                fontSizeView.setText(String.valueOf(SystemInfo.readingConfigs.nFontHeight));
            }
        } else if(view == fontIncreaseButton) {
            // Event 1 with argument 2 requests a larger font. Re-enabling the opposite button
            // undoes an earlier limit.
            if(activity.processMenuEvent(1, 2) == 1) {
                if(SystemInfo.readingConfigs.nFontHeight + 5 > 55) {
                    fontIncreaseButton.setEnabled(false);
                }
                fontDecreaseButton.setEnabled(true);
                fontSizeView.setText(String.valueOf(SystemInfo.readingConfigs.nFontHeight));
            }
            
        } else if(view == prevChapterButton) {
            Intent intent = new Intent("com.iflytek.ggread.ACTION_READ_BOOK_PREV_CHAPTER");
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        } else if(view == nextChapterButton) {
            Intent intent = new Intent("com.iflytek.ggread.ACTION_READ_BOOK_NEXT_CHAPTER");
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        }
    }
    
    /**
     * Also resets the panels to the main menu, which clears the state hideSettingsView leaves
     * behind, where the settings panel is still VISIBLE.
     */
    public void showMenuView() {
        contentView.setVisibility(View.VISIBLE);
        btnListenBook.setVisibility(View.VISIBLE);
        mainMenuLayout.setVisibility(View.VISIBLE);
        settingMenuLayout.setVisibility(View.GONE);
        if(btnListenBookEnterAnim == null) {
            btnListenBookEnterAnim = AnimationUtils
                    .loadAnimation(activity, R.anim.book_reading_listen_btn_enter);
        }
        btnListenBook.startAnimation(btnListenBookEnterAnim);
        if(menuEnterAnim == null) {
            menuEnterAnim = AnimationUtils
                    .loadAnimation(activity, R.anim.book_reading_settings_bottom_enter);
            menuEnterAnim.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Full-screen mode is left when the bottom menu starts entering, not when
                    // showMenuView is called.
                    SystemInfo.changeFullScreenState(activity, false);
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });
        }
        mainMenuLayout.startAnimation(menuEnterAnim);
        if(toolbarEnterAnim == null) {
            toolbarEnterAnim = AnimationUtils
                    .loadAnimation(activity, R.anim.book_reading_toolbar_top_enter);
        }
        toolBar.startAnimation(toolbarEnterAnim);
        // Announces the menu after the animations start; the receivers are outside this class.
        Intent intent = new Intent("com.iflytek.ggread.ACTION_READ_BOOK_SHOW_SETTINGS");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }
    
    public void hideMenuView() {
        hideMenuView(true);
    }
    
    /**
     * Does nothing unless the overlay is VISIBLE. The HIDE_SETTINGS broadcast goes out at once,
     * before any exit animation ends.
     */
    public void hideMenuView(boolean hasAnimation) {
        if(contentView.getVisibility() == View.VISIBLE) {
            if(hasAnimation) {
                Animation btnListenExitAnim = AnimationUtils
                        .loadAnimation(activity, R.anim.book_reading_listen_btn_exit);
                btnListenBook.startAnimation(btnListenExitAnim);
                Animation toolbarExitAnim = AnimationUtils
                        .loadAnimation(activity, R.anim.book_reading_toolbar_top_exit);
                toolBar.startAnimation(toolbarExitAnim);
                Animation exitAnim = AnimationUtils
                        .loadAnimation(activity, R.anim.book_reading_settings_bottom_exit);
                exitAnim.setAnimationListener(new AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // With animation, the overlay disappears and full screen returns only when
                        // the bottom menu's exit finishes.
                        contentView.setVisibility(View.INVISIBLE);
                        SystemInfo.changeFullScreenState(activity, true);
                    }
                });
                mainMenuLayout.startAnimation(exitAnim);
            } else {
                // The path without animation hides the overlay immediately and leaves the
                // full-screen state unchanged.
                contentView.setVisibility(View.INVISIBLE);
            }
            Intent intent = new Intent("com.iflytek.ggread.ACTION_READ_BOOK_HIDE_SETTINGS");
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        }
    }
    
    /**
     * The main menu and listen button animate out and become INVISIBLE at the end. The settings
     * panel appears at once, and the toolbar stays.
     */
    private void showSettingsView() {
        Animation btnListenExitAnim = AnimationUtils
                .loadAnimation(activity, R.anim.book_reading_listen_btn_exit);
        btnListenBook.startAnimation(btnListenExitAnim);
        Animation exitAnim = AnimationUtils.loadAnimation(activity, R.anim.book_reading_settings_bottom_exit);
        exitAnim.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) { 
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                mainMenuLayout.setVisibility(View.INVISIBLE);
                btnListenBook.setVisibility(View.INVISIBLE);
            }
        });
        mainMenuLayout.startAnimation(exitAnim);
        
        settingMenuLayout.setVisibility(View.VISIBLE);
        Animation enterAnim = AnimationUtils.loadAnimation(activity, R.anim.book_reading_settings_bottom_enter);
        settingMenuLayout.startAnimation(enterAnim);
    }
    
    /**
     * The toolbar and settings panel animate out and the overlay hides when they finish. Full
     * screen is restored immediately, and no HIDE_SETTINGS broadcast is sent.
     */
    private void hideSettingsView() {
        Animation toolbarExitAnim = AnimationUtils.loadAnimation(activity, R.anim.book_reading_toolbar_top_exit);
        toolBar.startAnimation(toolbarExitAnim);
        
        Animation exitAnim = AnimationUtils
                .loadAnimation(activity, R.anim.book_reading_settings_bottom_exit);
        exitAnim.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                contentView.setVisibility(View.INVISIBLE);
            }
        });
        settingMenuLayout.startAnimation(exitAnim);
        // Gets the Activity from the overlay's inflation context instead of using the activity
        // field.
        SystemInfo.changeFullScreenState((Activity)contentView.getContext(), true);
    }
    
    /**
     * True only for VISIBLE; INVISIBLE and GONE both count as hidden.
     */
    public boolean isShow() {
        return contentView.getVisibility() == View.VISIBLE;
    }
    
    /**
     * Saves the new type to the settings first, then broadcasts it, then updates the day/night
     * label to match.
     */
    private void sendChangeBackgroundBroadcast(int backgroundType) {
        SystemInfo.readingConfigs.setBackImageType(backgroundType);
        SystemInfo.readingConfigs.saveSettingData(activity);
        Intent intent = new Intent("com.iflytek.ggread.ACTION_CHANGE_READ_BACKGROUND");
        intent.putExtra("background", backgroundType);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        setDayNightMode(backgroundType);
    }
}
