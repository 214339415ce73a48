/*
 * Runs one app-wide ticker, once a second, that counts down a sleep timer and pauses the current
 * book player when the time runs out. Each tick reads the mode from the "timerType" preference.
 * Mode 0 means off, mode 1 reports the time left in the current chapter, and modes 2, 3 and 4
 * count whole seconds in playTime against the 20, 40 and 80 minute limits. A local broadcast
 * receiver is registered only while the ticker runs; it restarts the count or switches the mode
 * off. Callers must set the state listener and the player before a non-zero mode is reached,
 * because each tick calls into both.
 */
package com.iflytek.ggread.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.iflytek.ggread.GuGuApp;
import com.iflytek.ggread.config.PreferenceUtils;
import com.iflytek.ggread.media.BookPlayerStateListener;
import com.iflytek.ggread.media.IBookPlayer;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 定时器管理类，此定时器是播放器自己操作自己的定时器
 */
public class TimerManager {

    public int getPlayTime() {
        return playTime;
    }

    public void setPlayTime(int playTime) {
        this.playTime = playTime;
    }

    public IBookPlayer getiBookPlayer() {
        return iBookPlayer;
    }

    public void setiBookPlayer(IBookPlayer iBookPlayer) {
        this.iBookPlayer = iBookPlayer;
    }

    //定义20分钟定时器
    public static final int TIMER_20_MIN = 1200000;
    //40分钟定时器
    public static final int TIMER_40_MIN = 2400000;
    //80分钟定时器
    public static final int TIMER_80_MIN = 4800000;
    //单例
    private static TimerManager timerManager;
    //定时器
    private Timer timer;
    //回调状态监听
    private BookPlayerStateListener stateListener;
    //书籍播放接口
    private IBookPlayer iBookPlayer;

    public BookPlayerStateListener getStateListener() {
        return stateListener;
    }

    public void setStateListener(BookPlayerStateListener stateListener) {
        this.stateListener = stateListener;
    }

    //通知定时器的广播接收者
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A restart action sets the elapsed count to zero, so the chosen limit is counted from
            // the start again. A close action writes mode 0, after which the next tick stops
            // counting and reports (0, 0).
            switch (intent.getAction()) {
                //定时器播放
                case "com.iflytek.ggread.action.SEED_PLAY_MEDIA_TIMER": {
                    playTime = 0;
                    break;
                }
                //定时器关闭
                case "com.iflytek.ggread.action.LISTEN_CLOSE_TIMER": {
                    PreferenceUtils.getInstance().putInt("timerType", 0);
                    break;
                }
                default:
                    break;
            }
        }
    };
    //定义播放的时长（最小单位秒）
    private int playTime = 0;

    //定时器任务
    private TimerTask timeTask = new TimerTask() {
        @Override
        public void run() {
            // Nothing is counted while no listener is set, so the countdown stays frozen until one
            // is attached.
            if (stateListener != null) {
                //获取定时器状态
                int timerType = PreferenceUtils.getInstance().getInt("timerType");
                if (timerType != 0) {
                    // playTime goes up once per one-second tick in every non-zero mode, including
                    // mode 1, where it is never read.
                    playTime++;
                }
                //20分钟
                if (timerType == 2) {
                    // Reports the milliseconds left. For example, after 300 ticks this is 1200000
                    // - 300000 = 900000; at tick 1200 it reaches 0 and the player is paused.
                    stateListener.getPlayTime(2, TIMER_20_MIN - playTime * 1000);
                    // This is an exact equality test, so the pause happens only on the tick where
                    // the count lands on the limit. Mode and count are then cleared, and later
                    // ticks report (0, 0).
                    if ((playTime * 1000) == TIMER_20_MIN) {
                        iBookPlayer.pause();
                        PreferenceUtils.getInstance().putInt("timerType", 0);
                        playTime = 0;
                    }
                }
                //40分钟
                else if (timerType == 3) {
                    stateListener.getPlayTime(3, TIMER_40_MIN - playTime * 1000);
                    if ((playTime * 1000) == TIMER_40_MIN) {
                        iBookPlayer.pause();
                        PreferenceUtils.getInstance().putInt("timerType", 0);
                        playTime = 0;
                    }
                }
                //80分钟
                else if (timerType == 4) {
                    // TIMER_80_MIN is 4800000 ms, so mode 4 pauses after 4800 ticks.
                    stateListener.getPlayTime(4, TIMER_80_MIN - playTime * 1000);
                    if ((playTime * 1000) == TIMER_80_MIN) {
                        iBookPlayer.pause();
                        PreferenceUtils.getInstance().putInt("timerType", 0);
                        playTime = 0;
                    }
                }
                //当前章节播放完
                else if (timerType == 1) {
                    // The time left comes from the player rather than from playTime, and no pause
                    // is issued from here in this mode.
                    stateListener.getPlayTime(1, iBookPlayer.getDuration() - iBookPlayer.getProgress());
                } else {
                    stateListener.getPlayTime(0, 0);
                }
            }
        }
    };

    /**
     * 注册广播
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.iflytek.ggread.action.SEED_PLAY_MEDIA_TIMER");
        filter.addAction("com.iflytek.ggread.action.LISTEN_CLOSE_TIMER");
        LocalBroadcastManager.getInstance(GuGuApp.getContext()).registerReceiver(receiver, filter);
    }

    /**
     * 单例
     */
    public static TimerManager getInstance() {
        if (timerManager == null) {
            // The constructor does no work, so nothing runs until startTimer is called.
            timerManager = new TimerManager();
        }
        return timerManager;
    }

    /**
     * 开启定时器
     */
    public void startTimer() {
        // The null check makes repeated calls harmless and keeps the receiver registered only
        // once. A fresh wrapper task is scheduled on each start because a TimerTask can be
        // scheduled only once, while the shared timeTask is only called directly. A delay of 0
        // runs the first tick at once.
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timeTask.run();
                }
            }, 0, 1000);
            registerReceiver();
        }
    }

    /**
     * 查看定时器是否运行
     */
    public boolean isTimerIng() {
        if (timer != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 关闭定时器
     */
    public void stopTimer() {
        timeTask.cancel();
        // Unregistering only when a timer exists matches startTimer, which registers only when it
        // creates one.
        if (timer != null) {
            timer.cancel();
            LocalBroadcastManager.getInstance(GuGuApp.getContext()).unregisterReceiver(receiver);
        }
        // A cancelled Timer cannot take new tasks, so the field is set to null; startTimer then
        // builds a new one, and isTimerIng reports false until it does.
        timer = null;
    }

}
