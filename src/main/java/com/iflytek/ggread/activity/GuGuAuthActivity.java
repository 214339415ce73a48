/*
 * Runs the startup screen. It copies launch extras into static fields and SystemInfo, loads server
 * settings, picks a reachable domain and prepares the stored book records. After a fixed delay it
 * opens the main activity and closes itself. Control moves through a Handler keyed on msg.arg1:
 * the splash timer and the close button send 4, which leads to showMainActivity, and doStart
 * schedules 5 for the network-use dialog. A Timer provides the delay. flashFlag is cleared in
 * onStop and set again in onRestart, so a timer that fires while the screen is hidden does not
 * move on.
 */
package com.iflytek.ggread.activity;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.business.common.serverinterface.VersionInfo;
import com.iflytek.ggread.GuGuApp;
import com.iflytek.ggread.R;
import com.iflytek.ggread.config.IflytekConfigs;
import com.iflytek.ggread.config.PreferenceUtils;
import com.iflytek.ggread.db.db_manager.HistoryBookManager;
import com.iflytek.ggread.mvp.bean.GuGuBook;
import com.iflytek.ggread.mvp.model.BookShelfModel;
import com.iflytek.lab.util.Logging;
import com.iflytek.util.log.EventLog;
import com.iflytek.util.setting.IflySetting;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.litepal.crud.DataSupport;

public class GuGuAuthActivity extends GuGuBaseActivity implements View.OnClickListener {

    /**
     * These static fields keep the values from the most recent launch extras across instances;
     * each getString can replace the empty default with null.
     */
    static String contentname = "";
    static String bookid = "";
    static String buyflag = "";
    static String chapterid = "";
    static String contenturl = "";
    static String contenttype = "";
    static String feeChapterid = "";
    private Handler handler;

    // ------------------------------------------------------
    private final static int SPLASH_DURATION = 4000; // 等待
    private static CountDownHandler countDownHandler;
    private Button btnCloseAd;
    /**
     * Checked by the timer task: while false, the expired delay does not open the main activity.
     */
    private boolean flashFlag = true;
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the inherited field already holds false while the
        // base class's onCreate runs.
        initGlobalParams = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gugu_activity_auth);
        EventLog.getInstance().onEventBegin("EVENT_LOGIN_VIEW");
        // Stays false when the intent has no extras.
        boolean firstStart = false;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            contentname = extras.getString("contentname");
            bookid = extras.getString("bookid");
            buyflag = extras.getString("buyflag");
            chapterid = extras.getString("chapterid");
            contenturl = extras.getString("contenturl");
            contenttype = extras.getString("contenttype");
            feeChapterid = extras.getString("feeChapterid");
            firstStart = extras.getBoolean("firstStart");
            com.iflytek.business.common.serverinterface.SystemInfo.firstStart = firstStart;
        }
        IflytekConfigs.getDoMainName();
        IflytekConfigs.getGuideDownloadLink();
        IflytekConfigs.getReadChapter();
        // The launch extras are passed on only on first start; otherwise null is passed.
        SystemInfo.initGlobalParams(this, firstStart ? extras : null);
        IflytekConfigs.getAutoSwitch();
        // A result of -1 leaves the server address unchanged. An exception while setting it is
        // only logged, and startup continues.
        int domainIndex = IflytekConfigs.findAvailableDoMainName();
        if (domainIndex != -1) {
            try {
                VersionInfo.setSeverAddress(IflytekConfigs.doMainName[domainIndex], GuGuApp.getContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The Handler is created on the main thread, so handleMessage runs there even when the
        // Timer's background thread sends the message.
        handler = new Handler() {
            @SuppressLint("NewApi")
            @Override
            public void handleMessage(Message msg) {
                int nViewType = msg.arg1;
                switch (nViewType) {
                    // Values 3 and 4 both lead straight to the main activity.
                    case 3:
                        showMainActivity();
                        break;
                    case 4:
                        showMainActivity();
                        break;
                    case 5:
                        // A result of 1 stores "0" under showUseNetworkDialog and does not
                        // navigate. Because the key is then non-null, doStart never schedules the
                        // dialog again. Any other result opens the main activity.
                        int dialogResult = SystemInfo.ShowBlockDialog(context, 2);
                        if (dialogResult == 1) {
                            // 设置时，第一个参数代表Key值，第二个参数为key所对应的value
                            String show = "showUseNetworkDialog";
                            SharedPreferences settings = getSharedPreferences("LLRead",
                                    MODE_PRIVATE);
                            settings.edit().putString(show, "0").apply();
                        } else {
                            showMainActivity();
                        }
                        break;
                    case 6:
                        doStart();
                        break;
                    default:
                        break;
                }
            }
        };

        //此判断放在启动界面做
        if (!PreferenceUtils.getInstance().getBoolean("isUpdate")) {
            // The isUpdate flag picks the path. While it is false, the shelf books are loaded and
            // saved once. After that, only the stored history records are patched.
            loadBooks();
        } else {
            updateAllBooks();
        }
        // Called only after handler is assigned, because the timer path sends its message through
        // it.
        newStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        flashFlag = false;
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back restarts the full SPLASH_DURATION wait from the beginning.
        flashFlag = true;
        doNormalFlash();
    }

    //更新所有的书籍
    public void updateAllBooks() {
        List<GuGuBook> booksAll = HistoryBookManager.getInstance().getAllHistoryBooks();//历史书籍记录
        Logging.d("TAG", "[QUERY]  query shelf booksAll cost : " + booksAll.size());
        for (GuGuBook book : booksAll) {
            if (book.getReadType() == null) {
                book.setReadType("1");
            }
            if (book.getTtsRecord() == null) {
                if (book.getReadType() != null && "2".equals(book.getReadType())) {
                    book.setTtsRecord("1");
                } else {
                    book.setTtsRecord("0");
                }
            }
            if (book.getShelfShow() == null) {
                book.setShelfShow("1");
            }
            HistoryBookManager.getInstance().update(book, book.getId());

        }
    }

    /**
     * Applies the same defaults as updateAllBooks to the loaded shelf books, saves them all, then
     * sets isUpdate so later starts take the patch path. On failure or a null list, the flag stays
     * false and the load runs again on the next start.
     */
    private void loadBooks() {
        BookShelfModel.getInstance().loadShelfBooks(new BookShelfModel.OnLoadBooksListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(List<GuGuBook> books) {
                if (books != null) {//保存：书籍非null  且不需要更新书籍时才保存
                    // The flag is read again inside the callback, so books are not saved twice if
                    // isUpdate was set while loading.
                    if (!PreferenceUtils.getInstance().getBoolean("isUpdate")) {
                        for (GuGuBook book : books) {
                            if (book.getReadType() == null) {
                                book.setReadType("1");
                            }
                            if (book.getTtsRecord() == null) {
                                if (book.getReadType() != null && "2"
                                        .equals(book.getReadType())) {
                                    book.setTtsRecord("1");
                                } else {
                                    book.setTtsRecord("0");
                                }
                            }
                            if (book.getShelfShow() == null) {
                                book.setShelfShow("1");
                            }
                        }
                        DataSupport.saveAll(books);
                        PreferenceUtils.getInstance().putBoolean("isUpdate", true);
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    private void newStart() {
        // A value of 0 means the first start has not been recorded yet. It is set to 1 here, and
        // both branches end in the same delayed switch.
        int isFirst = IflySetting.getInstance().getSetting("FIRST_START");

        if (isFirst == 0) {
            IflySetting.getInstance().setSetting("FIRST_START", 1);
            doFirstFlash();

        } else {
            doNormalFlash();

        }
    }

    /**
     * Goes through the Handler so the Timer thread never touches the UI itself.
     */
    private void toMainActivity() {
        Message msg = handler.obtainMessage();
        msg.arg1 = 4;
        handler.sendMessage(msg);
    }


    /**
     * 延时后进入主界面
     */
    private void doNormalFlash() {


        // Runs on the Timer's own thread once SPLASH_DURATION (4000 ms) has passed.
        TimerTask task = new TimerTask() {

            @Override
            public void run() {

                if (flashFlag) {
                    toMainActivity();
                }
            }

        };
        // A new Timer is made on each call, and the field holds the latest one so that onStop
        // cancels it.
        timer = new Timer();
        timer.schedule(task, SPLASH_DURATION);
    }

    private void doFirstFlash() {
        doNormalFlash();
    }

    private void doStart() {
        // The dialog is scheduled, 500 ms later, only when the resource string is "1" and the
        // preference key has never been written.
        if (getString(R.string.showUseNetworkDialog).equals("1")) { //控制流量提示框显示  1 显示，其他不显示
            String show = "showUseNetworkDialog";
            SharedPreferences state = getSharedPreferences("LLRead", MODE_PRIVATE);
            String btnStr = state.getString(show, null);
            if (btnStr == null) {
                Message msg = handler.obtainMessage();
                msg.arg1 = 5;
                handler.sendMessageDelayed(msg, 500);
            }
        }
    }

    private void showMainActivity() {
        // The SMS confirmation appears only when all three conditions hold. showSendSMSDialog is
        // set to 2 first, so this branch cannot run again while the value stays 2.
        if (SystemInfo.showSendSMSDialog == 1 && SystemInfo.pluginSupportFeeType == 0
                && SystemInfo.isAuthenticated) {
            SystemInfo.showSendSMSDialog = 2;
            SystemInfo.ConfirmSendSMSMessage(context, null, null, true, true);
        }
        // Starts the main screen via startClearTop, then finishes this screen so back navigation
        // does not return to it.
        GuGuMainActivity.startClearTop(GuGuAuthActivity.this);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The close button skips the rest of the splash delay.
            case R.id.btn_close:
                toMainActivity();
                break;
        }
    }

    // ==========================前端推荐位广告展示，主要是倒计时的代码===============================
    private static class CountDownHandler extends Handler {

        /**
         * Decremented before each call to countDown, so the first message shows 3 and four
         * messages bring it to 0.
         */
        private int countDown = 4;
        /**
         * Held weakly so that pending delayed messages do not keep a finished activity in memory.
         */
        private WeakReference<GuGuAuthActivity> activity;

        public CountDownHandler(GuGuAuthActivity activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activity != null) {
                GuGuAuthActivity authActivity = activity.get();
                if (authActivity != null) {
                    authActivity.countDown(--countDown);
                }
            }
        }
    }

    /**
     * Each call updates the close-button label with the seconds left. At 0 it moves to the main
     * activity; otherwise it queues the next tick 1000 ms later, giving 3, 2, 1, 0.
     */
    public void countDown(int second) {
        btnCloseAd.setText(getString(R.string.close_splash_ad, second));
        if (second == 0) {
            toMainActivity();
        } else {
            countDownHandler.sendEmptyMessageDelayed(0, 1000);
        }
    }
}
