/*
 * A debug screen for the media player. Its buttons send command broadcasts with
 * "SEED_PLAY_MEDIA_*" actions, and a receiver listens for "PLAY_MEDIA_*" status actions, appending
 * one line per event to a scrolling text log. All traffic goes through LocalBroadcastManager, so
 * only senders and receivers in this process that use it take part. The receiver is registered at
 * the end of onCreate, once textView and scroll exist, and unregistered in onDestroy. The activity
 * also implements IBookPlayView so it can be handed to a BookPlayPresenter, but its view callbacks
 * have empty bodies, so the log comes only from broadcasts.
 */
package com.iflytek.ggread.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.iflytek.ggread.R;
import com.iflytek.ggread.mvp.bean.BookAudioChapter;
import com.iflytek.ggread.mvp.bean.Host;
import com.iflytek.ggread.mvp.presenter.BookPlayPresenter;
import com.iflytek.ggread.mvp.view.IBookPlayView;
import com.iflytek.lab.exception.IflyException;

import java.util.List;

public class TestPlayMediaActivity extends Activity implements View.OnClickListener,IBookPlayView {

    /**
     * Created in onCreate with this activity passed as its view.
     */
    BookPlayPresenter bookPlayPresenter;
    private Button startBt;
    private Button pauseBt;
    private Button changeSpeedBt;
    private Button changeHostBt;
    private Button seekToBt;
    private Button JXBT;
    private TextView textView;

    private ScrollView scroll;

    private static final String URL = "http://media-bucket.example/";

    public static void start(Activity activity){
        Intent intent = new Intent(activity,TestPlayMediaActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_media_layout);

        bookPlayPresenter = new BookPlayPresenter(this);


        startBt = (Button) findViewById(R.id.startBt);
        pauseBt = (Button) findViewById(R.id.pauseBt);
        changeSpeedBt = (Button) findViewById(R.id.speedBt);
        changeHostBt = (Button) findViewById(R.id.hostBt);
        seekToBt = (Button) findViewById(R.id.seekToBt);
        JXBT = (Button) findViewById(R.id.JXBT);

        textView = (TextView) findViewById(R.id.textView);
        scroll = (ScrollView) findViewById(R.id.scroll);

        startBt.setOnClickListener(this);
        pauseBt.setOnClickListener(this);
        changeSpeedBt.setOnClickListener(this);
        changeHostBt.setOnClickListener(this);
        seekToBt.setOnClickListener(this);
        JXBT.setOnClickListener(this);

        // Registration comes last because the receiver writes to textView and scroll, which must
        // be looked up first.
        registerReceiver();
    }

    /**
     * Each action string here is repeated literally as a case in the receiver's switch. Renaming
     * one means changing both places, or the event is still received but adds no log line.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.iflytek.ggread.action.PLAY_MEDIA_PREPARE");
        filter.addAction("com.iflytek.ggread.action.PLAY_MEDIA_START");
        filter.addAction("com.iflytek.ggread.action.PLAY_MEDIA_PAUSE");
        filter.addAction("com.iflytek.ggread.action.PLAY_MEDIA_COMPLETE");
        filter.addAction("com.iflytek.ggread.action.PLAY_MEDIA_STOP");
        filter.addAction("com.iflytek.ggread.action.PLAY_MEDIA_ERROR");
        filter.addAction("com.iflytek.ggread.action.PLAY_MEDIA_PLAYING");
        filter.addAction("com.iflytek.ggread.action.PLAY_MEDIA_HOST");
        filter.addAction("com.iflytek.ggread.action.PLAY_MEDIA_SPEED");

        // These three actions carry int extras named "progress", "time" and "alltime", which the
        // receiver reads with a default of 0.
        filter.addAction("com.iflytek.ggread.action.PLAY_MEDIA_PLAYPROGRESS");
        filter.addAction("com.iflytek.ggread.action.PLAY_MEDIA_PLAYTIME");
        filter.addAction("com.iflytek.ggread.action.PLAY_MEDIA_PLAYALLTIME");

        // The receiver is registered locally, so system-wide broadcasts with the same actions do
        // not reach it.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,filter);
    }

    @Override
    public void onClick(View view) {
        // A click from startBt matches no case and sends nothing. The start command is sent by
        // JXBT.
        switch (view.getId()){
            case R.id.pauseBt:
                Intent intent = new Intent("com.iflytek.ggread.action.SEED_PLAY_MEDIA_PAUSE");
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                break;
            case R.id.speedBt:
                Intent intent1 = new Intent("com.iflytek.ggread.action.SEED_PLAY_MEDIA_SPEED");
                // Speed goes out as the int 20 under "speed", and the receiver logs whatever int
                // comes back under the same key.
                intent1.putExtra("speed",20);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent1);
                break;
            case R.id.hostBt:
                Intent intent2 = new Intent("com.iflytek.ggread.action.SEED_PLAY_MEDIA_CHANGE_HOST");
                // The receiving side of this screen reads "host" back with getSerializableExtra
                // and casts it to Host.
                Host host = new Host("测试主播-张三","www.ping.ping", "SpeechConstant.TYPE_CLOUD","测试-Voice");
                intent2.putExtra("host",host);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent2);
                break;
            case R.id.seekToBt:
                Intent intent3 = new Intent("com.iflytek.ggread.action.SEED_PLAY_MEDIA_SEEK_TO");
                // This is 16 minutes in milliseconds: 16 × 60 × 1000 = 960000, sent as an int
                // under "time".
                intent3.putExtra("time",16 * 60 * 1000);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent3);
                break;
            case R.id.JXBT:
                Intent intent4 = new Intent("com.iflytek.ggread.action.SEED_PLAY_MEDIA_START");
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent4);
                break;
        }
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A String switch throws on a null action, but the filter only lets in the listed
            // non-null actions.
            switch (intent.getAction()){
                case "com.iflytek.ggread.action.PLAY_MEDIA_PREPARE":
                    // Each case rebuilds the whole log as the old text plus a newline and one
                    // status line, so the text keeps growing for the life of the activity.
                    textView.setText(textView.getText() + "\n在准备中...");
                    break;
                case "com.iflytek.ggread.action.PLAY_MEDIA_START":
                    textView.setText(textView.getText() + "\n开始播放");
                    break;
                case "com.iflytek.ggread.action.PLAY_MEDIA_PAUSE":
                    textView.setText(textView.getText() + "\n暂停");
                    break;
                case "com.iflytek.ggread.action.PLAY_MEDIA_COMPLETE":
                    textView.setText(textView.getText() + "\n播放完成");
                    break;
                case "com.iflytek.ggread.action.PLAY_MEDIA_STOP":
                    textView.setText(textView.getText() + "\n停止播放");
                    break;
                case "com.iflytek.ggread.action.PLAY_MEDIA_ERROR":
                    textView.setText(textView.getText() + "\n播放出错了");
                    break;
                case "com.iflytek.ggread.action.PLAY_MEDIA_PLAYING":
                    // The log shows false when the sender omits "isPlaying".
                    textView.setText(textView.getText() + "\n是否在播放 " + intent.getBooleanExtra("isPlaying",false));
                    break;
                case "com.iflytek.ggread.action.PLAY_MEDIA_HOST":
                    // If the sender leaves out the "host" extra, host is null and getName throws.
                    Host host = (Host) intent.getSerializableExtra("host");
                    textView.setText(textView.getText() + "\n主播 "+host.getName());
                    break;
                case "com.iflytek.ggread.action.PLAY_MEDIA_SPEED":
                    int speed = intent.getIntExtra("speed",0);
                    textView.setText(textView.getText() + "\n速度 "+speed);
                    break;
                case "com.iflytek.ggread.action.PLAY_MEDIA_PLAYPROGRESS":
                    int progress = intent.getIntExtra("progress",0);
                    textView.setText(textView.getText() + "\n进度 "+progress);
                    break;
                case "com.iflytek.ggread.action.PLAY_MEDIA_PLAYTIME":
                    int time = intent.getIntExtra("time",0);
                    textView.setText(textView.getText() + "\n时间 "+time);
                    break;
                case "com.iflytek.ggread.action.PLAY_MEDIA_PLAYALLTIME":
                    int alltime = intent.getIntExtra("alltime",0);
                    textView.setText(textView.getText() + "\n总时间 "+alltime);
                    break;
            }
            // The scroll runs for every received action. The offset 1000 × 2000 = 2,000,000 px is
            // far past any content height, and ScrollView clamps scrollTo to its scroll range, so
            // this jumps to the current bottom.
            scroll.scrollTo(0, 1000 * 2000);
            //向下滚动
            scroll.fullScroll(ScrollView.FOCUS_DOWN);
        }
    };

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate. Until it is unregistered, LocalBroadcastManager
        // keeps the receiver, which holds this activity's views.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * These IBookPlayView callbacks receive presenter results but have empty bodies, so none of
     * those results reach the log.
     */
    @Override
    public void onAudioCatalogResult(List<BookAudioChapter> chapterList) {

    }

    @Override
    public void onAudioReturn(String bookId, BookAudioChapter chapter) {

    }

    @Override
    public void onAudioReturnError(String bookId, IflyException exception) {

    }

    @Override
    public void onLoadAudioUrlFailed(IflyException exception) {

    }

    @Override
    public void onAudioPrepare(int pos) {

    }

    @Override
    public void onAudioReady(int pos) {

    }
}
