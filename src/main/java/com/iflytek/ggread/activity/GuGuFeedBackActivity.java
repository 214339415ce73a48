/*
 * Collects a feedback text of up to 200 characters and a contact of up to 20, and hands the send
 * to a FeedPersenter built with this activity as its IFeedView. A send tap rejects blank content,
 * hides the keyboard and calls startSendFeed. The IFeedView getters supply the user id, the
 * content with an optional device id suffix, the contact, the channel and the app version.
 * sendSuccess and sendFaild post to a Handler created in init, so the toast and finish run on the
 * thread that built the activity.
 */
package com.iflytek.ggread.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.ggread.R;
import com.iflytek.ggread.mvp.presenter.FeedPersenter;
import com.iflytek.ggread.mvp.view.IFeedView;
import com.iflytek.ggread.widget.GuGuTitleView;
import com.iflytek.util.ToastUtil;
import com.iflytek.util.common.KeyboardUtil;
import com.iflytek.util.setting.IflySetting;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Random;

/**
 * 意见反馈
 */
public class GuGuFeedBackActivity extends GuGuBaseActivity
        implements View.OnClickListener, IFeedView {
    /**
     * Passes an empty hint, which init treats like no hint, so the layout's own hint stays.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, GuGuFeedBackActivity.class);
        intent.putExtra("content", "");
        context.startActivity(intent);
    }

    /**
     * A non-empty contentHit becomes the hint of the content box; null or an empty string leaves
     * the layout hint in place.
     */
    public static void start(Context context, String contentHit) {
        Intent intent = new Intent(context, GuGuFeedBackActivity.class);
        intent.putExtra("content", contentHit);
        context.startActivity(intent);
    }

    private static final String TAG = "GuGuFeedBackActivity";
    /**
     * Message codes read by the handler built in init: both error codes show the same retry toast,
     * and only the success code closes the screen.
     */
    private static final int MSG_NET_ERROR = 0;
    private static final int MSG_FEEDBACK_SUCCESS = 1;
    protected static final int MSG_REQUEST_ERROR = 3;

    private TextView mTvInputTextNum;
    private EditText mEdtContent;
    private EditText mEdtContact;
    private FeedPersenter feedPersenter;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feed_back);
        init();

        // Created after init, so the handler already exists by the time the presenter can report
        // back.
        feedPersenter = new FeedPersenter(this);
    }

    private void init() {
        findViewById(R.id.btn_send).setOnClickListener(this);
        mTvInputTextNum = (TextView) findViewById(R.id.tv_input_text_num);
        mEdtContent = (EditText) findViewById(R.id.edt_content);
        String contentHit = getIntent().getStringExtra("content");
        if (!TextUtils.isEmpty(contentHit)) {
            mEdtContent.setHint(contentHit);
        }
        mEdtContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Enforces the 200 cap: pasting 250 characters keeps the first 200 and moves the
                // cursor to the end. setText fires this listener again, and on that pass the
                // length is 200, so only the counter branch runs.
                if (mEdtContent.getText().toString().length() > 200){
                    ToastUtil.showToast("长度不能超过200", 1000);
                    mEdtContent.setText(mEdtContent.getText().toString().substring(0, 200));
                    Editable ea = mEdtContent.getText();
                    Selection.setSelection(ea, ea.length());
                }
                // Refreshes the counter as "n/200", for example 37 characters show "37/200".
                if (mEdtContent.getText().toString().length() >= 0){
                    int inputTextNum = mEdtContent.getText().toString().length();
                    String inputTextNumStr = inputTextNum + "/200";
                    mTvInputTextNum.setText(inputTextNumStr);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mEdtContact = (EditText) findViewById(R.id.feedback_edt_contact);
        mEdtContact.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Caps the contact at 20 characters in the same way, with its own toast and no
                // counter.
                if (mEdtContact.getText().toString().length() > 20) {
                    ToastUtil.showToast("请输入正确的联系方式", 1000);
                    mEdtContact.setText(mEdtContact.getText().toString().substring(0, 20));
                    Editable ea = mEdtContact.getText();
                    Selection.setSelection(ea, ea.length());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        GuGuTitleView mTitleView = (GuGuTitleView) findViewById(R.id.titleView);
        mTitleView.setOnTitleViewClickListener(this);
        mTitleView.setTitle("意见反馈");

        // Built without a Looper argument, so it binds to the thread running init, which is the
        // thread of onCreate. A success finishes the activity, while both error codes only toast
        // and leave the input in place for a retry.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_NET_ERROR:
                        ToastUtil.showToast("a~o~发送失败，请重试", 1000);
                        break;
                    case MSG_REQUEST_ERROR:
                        ToastUtil.showToast("a~o~发送失败，请重试", 1000);
                        break;
                    case MSG_FEEDBACK_SUCCESS:
                        ToastUtil.showToast("biu~提交成功", 1000);
                        finish();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_send:
                // Whitespace-only content counts as empty and blocks the send.
                if (mEdtContent.getText().toString().trim().equals("")) {
                    ToastUtil.showToast("内容不能为空", 1000);
                    return;
                }
                KeyboardUtil.hide(this);
                feedPersenter.startSendFeed();
                break;
        }
    }

    /**
     * 获取用户唯一标识用户号
     */
    @Override
    public String getGuid() {
        String userID;
        // Without a stored user id, each call makes a new random number, so two calls can return
        // different ids.
        if (SystemInfo.pluginUserlID == null) {
            userID = "" + Math.abs(new Random().nextLong());
        } else {
            userID = SystemInfo.pluginUserlID;
        }
        // Keeps at most 15 characters; a 19-digit random long, for example, keeps its first 15
        // digits.
        if (userID.length() > 15) {
            userID = userID.substring(0, 15);
        }
        return userID;
    }

    /**
     * 反馈内容
     */
    @Override
    public String getContent() {
        // The device id suffix is part of the content. The request encodes the content itself.
        String mContent = mEdtContent.getText().toString().trim();
        // A stored, non-empty device id is appended as " [deviceid = X]", so the returned content
        // can be longer than the 200 characters the box allows.
        String xPushId = IflySetting.getInstance().getString("com.iflytek.read.IFLY_XPUSH_DEVICE_ID");
        if (xPushId != null && xPushId.length() != 0)
            mContent += " [deviceid = " + xPushId + "]";
        return mContent;
    }

    /**
     * 反馈内容类型
     */
    @Override
    public int getContentType() {
        return 0;
    }

    /**
     * 反馈人信息
     */
    @Override
    public String getContact() {
        // Sent as typed, like the content; an empty contact stays empty.
        return mEdtContact.getText().toString().trim();
    }

    /**
     * 获取渠道号
     */
    @Override
    public String getChannelCode() {
        return SystemInfo.pluginChannelID;
    }

    /**
     * 版本号
     */
    @Override
    public String getVersion() {
        // Any failure of the package lookup is printed and leaves the empty string as the result.
        String versionName = "";
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            versionName = packInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    @Override
    public void sendSuccess() {
        // The handler is set in init, which runs in onCreate; before that the callback does
        // nothing.
        if (handler != null) {
            handler.sendEmptyMessage(MSG_FEEDBACK_SUCCESS);
        }
    }

    @Override
    public void sendFaild() {
        if (handler != null) {
            handler.sendEmptyMessage(MSG_REQUEST_ERROR);
        }
    }
}
