/*
 * Bottom-sheet dialog for choosing a playback stop timer: off, end of the current chapter, or one
 * of three timed rows. The choice is stored as the integer preference timerType (0 off, 1 chapter,
 * 2 to 4 the timed rows). The check boxes are kept to a single choice by closeOther, and every row
 * tap broadcasts SEED_PLAY_MEDIA_TIMER and then dismisses. A local receiver turns PLAY_MEDIA_TIMER
 * broadcasts into countdown text beside the active row; it is registered on construction and again
 * in onStart, and removed in onStop.
 */
package com.iflytek.ggread.dialog;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.iflytek.ggread.R;
import com.iflytek.ggread.config.PreferenceUtils;
import com.iflytek.lab.util.CommonUtils;

public class TimerSettingDialog extends Dialog implements View.OnClickListener {

    private Context context;
    /**
     * Check boxes used as a single-choice group; the widgets do not enforce this, so each click
     * handler calls closeOther afterwards.
     */
    private CheckBox now_chapter_radio, timer_20_radio, timer_40_radio, timer_80_radio, timer_close_radio;
    /**
     * Labels beside the chapter and timed rows that the receiver fills with remaining time;
     * closeOtherTv blanks all but one of them.
     */
    private TextView min_40_tv, min_90_tv, now_chapter_tv, min_20_tv;

    public TimerSettingDialog(Context context) {
        super(context, R.style.CommonDialog);
        this.context = context;
        setContentView(R.layout.timer_layout);
        Window window = this.getWindow();
        window.setGravity(Gravity.BOTTOM);
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
        window.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.white)));

        WindowManager.LayoutParams p = window.getAttributes();
        // Full screen width together with bottom gravity makes the window sit as a sheet along the
        // bottom edge.
        p.width = CommonUtils.getScreenWidth(context);
        window.setAttributes(p);

        now_chapter_radio = (CheckBox) findViewById(R.id.now_chapter_radio);
        timer_20_radio = (CheckBox) findViewById(R.id.timer_20_radio);
        timer_40_radio = (CheckBox) findViewById(R.id.timer_40_radio);
        timer_80_radio = (CheckBox) findViewById(R.id.timer_90_radio);
        timer_close_radio = (CheckBox) findViewById(R.id.timer_close_radio);

        now_chapter_tv = (TextView) findViewById(R.id.now_chapter_tv);
        min_20_tv = (TextView) findViewById(R.id.min_20_tv);
        min_40_tv = (TextView) findViewById(R.id.min_40_tv);
        min_90_tv = (TextView) findViewById(R.id.min_90_tv);

        // Restores the saved choice. Codes outside 0 to 4 reach the else branch, which checks the
        // off row and rewrites the preference to 0 so later reads agree with the UI.
        int timerType = PreferenceUtils.getInstance().getInt("timerType");
        if (timerType == 0) {
            timer_close_radio.setChecked(true);
        } else if (timerType == 1) {
            now_chapter_radio.setChecked(true);
        } else if (timerType == 2) {
            timer_20_radio.setChecked(true);
        } else if (timerType == 3) {
            timer_40_radio.setChecked(true);
        } else if (timerType == 4) {
            timer_80_radio.setChecked(true);
        } else {
            timer_close_radio.setChecked(true);
            PreferenceUtils.getInstance().putInt("timerType", 0);
        }


        // Click handling is attached to the row layouts and the close button, and all of them
        // route to onClick.
        findViewById(R.id.now_chapter_layout).setOnClickListener(this);
        findViewById(R.id.min_20_layout).setOnClickListener(this);
        findViewById(R.id.min_40_layout).setOnClickListener(this);
        findViewById(R.id.min_80_layout).setOnClickListener(this);
        findViewById(R.id.min_close_layout).setOnClickListener(this);
        findViewById(R.id.btn_close).setOnClickListener(this);

        // Registered on LocalBroadcastManager with the dialog's context. It keeps the countdown
        // labels current while the dialog is showing.
        registerReceiver();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Removing first keeps the receiver to one registration, because the constructor has
        // already registered it before the dialog first starts.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        registerReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops label updates while the dialog is not visible; onStart registers again on the next
        // show.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.iflytek.ggread.action.PLAY_MEDIA_TIMER");
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    public void sendBroadcast() {
        // Sends a different action from the one this dialog listens for, so the dialog does not
        // receive its own announcement. The intent carries no extras, so the new choice exists
        // only in the timerType preference written just before.
        Intent intent = new Intent("com.iflytek.ggread.action.SEED_PLAY_MEDIA_TIMER");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Formats milliseconds as zero-padded mm:ss using truncating division. For example, 125000
     * gives 125 s, which is 2 min and 5 s, so "02:05"; 1999 gives "00:01". Minutes are not wrapped
     * into hours, so 3900000 yields "65:00", and zero or negative input returns "00:00".
     */
    public String changeTime(int ms) {
        String hms = "00:00";
        if (ms <= 0)
            return hms;
        try {
            int allseconds = ms / 1000;
            int min = allseconds / 60;
            int sec = allseconds - (min * 60);
            String minString = min < 10 ? "0" + min : "" + min;
            String secString = sec < 10 ? "0" + sec : "" + sec;
            hms = minString + ":" + secString;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hms;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                dismiss();
                break;
            case R.id.now_chapter_layout:
                // Each row toggles. Tapping an already checked row unchecks it and stores 0 (off);
                // otherwise it checks the row and stores that row's code. The broadcast,
                // closeOther and dismiss then run in that order for every row.
                if(now_chapter_radio.isChecked()){
                    now_chapter_radio.setChecked(false);
                    PreferenceUtils.getInstance().putInt("timerType", 0);
                }else{
                    now_chapter_radio.setChecked(true);
                    PreferenceUtils.getInstance().putInt("timerType", 1);
                }
                sendBroadcast();
                closeOther(1);
                dismiss();
                break;
            case R.id.min_20_layout:
                if(timer_20_radio.isChecked()){
                    timer_20_radio.setChecked(false);
                    PreferenceUtils.getInstance().putInt("timerType", 0);
                }else{
                    timer_20_radio.setChecked(true);
                    PreferenceUtils.getInstance().putInt("timerType", 2);
                }

                sendBroadcast();
                closeOther(2);
                dismiss();
                break;
            case R.id.min_40_layout:
                if(timer_40_radio.isChecked()){
                    timer_40_radio.setChecked(false);
                    PreferenceUtils.getInstance().putInt("timerType", 0);
                }else{
                    timer_40_radio.setChecked(true);
                    PreferenceUtils.getInstance().putInt("timerType", 3);
                }
                sendBroadcast();
                closeOther(3);
                dismiss();
                break;
            case R.id.min_80_layout:
                if(timer_80_radio.isChecked()){
                    timer_80_radio.setChecked(false);
                    PreferenceUtils.getInstance().putInt("timerType", 0);
                }else{
                    timer_80_radio.setChecked(true);
                    PreferenceUtils.getInstance().putInt("timerType", 4);
                }

                sendBroadcast();
                closeOther(4);
                dismiss();
                break;
            // The off row stores 0 on both branches, so only its check state toggles.
            case R.id.min_close_layout:
                if(timer_close_radio.isChecked()){
                    timer_close_radio.setChecked(false);
                    PreferenceUtils.getInstance().putInt("timerType", 0);
                }else{
                    timer_close_radio.setChecked(true);
                    PreferenceUtils.getInstance().putInt("timerType", 0);

                }
                sendBroadcast();
                // 5 is the off row's code for closeOther, which is separate from its preference
                // value 0.
                closeOther(5);
                dismiss();
                break;

        }
    }

    /**
     * Clears every countdown label except the one for type; passing 5, or any value outside 1 to
     * 4, blanks all four.
     */
    public void closeOtherTv(int type) {
        if (type != 1) {
            now_chapter_tv.setText("");
        }
        if (type != 2) {
            min_20_tv.setText("");
        }
        if (type != 3) {
            min_40_tv.setText("");
        }
        if (type != 4) {
            min_90_tv.setText("");

        }
    }

    /**
     * 关闭其它计时时间选项
     */
    public void closeOther(int type) {
        // Unchecks every box except the one for type (1 chapter, 2 to 4 timed rows, 5 off),
        // leaving at most one box checked.
        if (type != 1 && now_chapter_radio.isChecked()) {
            now_chapter_radio.setChecked(false);
        }
        if (type != 2 && timer_20_radio.isChecked()) {
            timer_20_radio.setChecked(false);
        }
        if (type != 3 && timer_40_radio.isChecked()) {
            timer_40_radio.setChecked(false);
        }
        if (type != 4 && timer_80_radio.isChecked()) {
            timer_80_radio.setChecked(false);
        }
        if (type != 5 && timer_close_radio.isChecked()) {
            timer_close_radio.setChecked(false);
        }

    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.iflytek.ggread.action.PLAY_MEDIA_TIMER":
                    // Both extras default to 0 when absent. A type of 0, or any unknown value,
                    // reaches the final else, which blanks all labels.
                    int playTime = intent.getIntExtra("playTime", 0);
                    int type = intent.getIntExtra("type", 0);
                    if (type == 1 && now_chapter_tv != null) {
                        closeOtherTv(1);
                        // The chapter option shows a fixed label instead of a countdown.
                        now_chapter_tv.setText("播完本章");
                    } else if (type == 2 && min_20_tv != null) {
                        closeOtherTv(2);
                        min_20_tv.setText(changeTime(playTime));
                    } else if (type == 3 && min_40_tv != null) {
                        closeOtherTv(3);
                        min_40_tv.setText(changeTime(playTime));
                    } else if (type == 4 && min_90_tv != null) {
                        closeOtherTv(4);
                        min_90_tv.setText(changeTime(playTime));
                    } else {
                        closeOtherTv(5);
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
