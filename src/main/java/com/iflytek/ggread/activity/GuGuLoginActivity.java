/*
 * Logs a user in by phone number and SMS code through a ServerInterface that reports back to this
 * activity. A tap on either button first checks and stores the phone, then either asks for a code
 * or submits the phone and code. interfaceNotify turns each result into a handler message. The
 * handler runs a 60-second resend countdown, or, after a successful login, stores the user id,
 * account and token in SystemInfo and IflySetting, broadcasts a login event and finishes with
 * RESULT_OK. An SMS receiver registered in init fills the code box, and onDestroy stops the timer
 * and unregisters the receiver.
 */
package com.iflytek.ggread.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.iflytek.business.common.serverinterface.InterfaceRequest;
import com.iflytek.business.common.serverinterface.ServerInterface;
import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.business.receiver.SMSBroadcastReceiver;
import com.iflytek.ggread.R;
import com.iflytek.ggread.net.NetworkDelegate;
import com.iflytek.ggread.widget.GuGuTitleView;
import com.iflytek.util.ToastUtil;
import com.iflytek.util.common.KeyboardUtil;
import com.iflytek.util.handler.Dispatch;
import com.iflytek.util.setting.IflySetting;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONObject;

public class GuGuLoginActivity extends GuGuBaseActivity
        implements View.OnClickListener, ServerInterface.ServerInterfaceDelegate {
    private static final String TAG = "GuGuLoginActivity";
    private static final int MSG_NET_ERROR = 0;
    private static final int MSG_GET_CODE_SUCCEED = 1;
    private static final int MSG_LOGIN_SUCCEED = 2;
    private static final int MSG_REQUEST_ERROR = 3;
    private static final int MSG_GET_CODE_TIMER = 4;
    private static final String USER_LOGIN_PHONE = "userLoginPhone";

    private EditText edtPhoneNum;
    private EditText edtCode;
    private Button btnGetCode;
    private Timer timer;
    private ServerInterface serverInterface;
    private SMSBroadcastReceiver mSMSBroadcastReceiver;

    /**
     * Slides the screen in from below; finish and back play the matching slide-down exit.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, GuGuLoginActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_up, R.anim.activity_open_exit);
    }

    /**
     * The caller gets RESULT_OK only after a successful login, and RESULT_CANCELED from the title
     * close button.
     */
    public static void startForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, GuGuLoginActivity.class);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.push_up, R.anim.activity_open_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.gugu_activity_login);
        init();

        // Created after init; requests go out only from button taps, which use this instance.
        serverInterface = new ServerInterface(this, this);
    }

    private void init() {
        Button mLoginBtn = (Button) findViewById(R.id.btn_login);
        mLoginBtn.setOnClickListener(this);

        btnGetCode = (Button) findViewById(R.id.btn_get_code);
        btnGetCode.setOnClickListener(this);
        btnGetCode.setSelected(false);

        edtPhoneNum = (EditText) findViewById(R.id.edt_phone_num);
        edtCode = (EditText) findViewById(R.id.edt_code);
        // Prefills the phone saved by the last tap of either button.
        String userLoginPhone = IflySetting.getInstance().getString(USER_LOGIN_PHONE);//读手机号
        if (userLoginPhone != null) {
            edtPhoneNum.setText(userLoginPhone);
        }

        GuGuTitleView mTitleView = (GuGuTitleView) findViewById(R.id.titleView);
        mTitleView.setOnTitleViewClickListener(this);
        mTitleView.setTitle("登录");

        mSMSBroadcastReceiver = new SMSBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        // Highest priority, so this receiver is offered incoming SMS before receivers with lower
        // priority.
        intentFilter.setPriority(Integer.MAX_VALUE);
        registerReceiver(mSMSBroadcastReceiver, intentFilter);
        mSMSBroadcastReceiver.setOnReceivedMessageListener(new SMSBroadcastReceiver.MessageListener() {

            @Override
            public void onReceived(String message) {
                // 验证码为该提示文字前面的 4 位
                String nameContent = "（登录验证码，3分钟有效";
                // The code is the four characters right before the marker text: for "1234"
                // followed by the marker, indexOf gives 4 and substring(0, 4) is "1234". An index
                // below 4, including -1 when the marker is absent, leaves the box unchanged.
                if (message.indexOf(nameContent) >= 4) {
                    int indexSMS = message.indexOf(nameContent);
                    String changeMesaage = message.substring(indexSMS - 4, message.indexOf(nameContent));
                    edtCode.setText(changeMesaage);
                }
            }
        });

    }

    /**
     * The trimmed input must be 11 characters: a 1, then one of 3, 4, 5, 7 or 8, then nine digits.
     * "13812345678" passes; "12812345678" fails.
     */
    public static boolean isPhone(String phone) {
        return phone != null && phone.trim().length() == 11 && phone.trim().matches("1[34578][0-9]{9}");
    }

    @Override
    public void onClick(View view) {
        String phone = edtPhoneNum.getText().toString().trim();

        if (phone.equals("")) {
            ToastUtil.showToast("请输入手机号");
            return;
        } else if (!isPhone(phone)) {
            ToastUtil.showToast("手机号不正确");
            return;
        }

        // The phone is saved before any request, so it is kept even if the request later fails.
        IflySetting.getInstance().setSetting(USER_LOGIN_PHONE, phone);//存手机号

        if (view.getId() == R.id.btn_get_code) {
            // The phone is also stored under a second settings key.
            InterfaceRequest.getLoginCode(serverInterface, this, phone, false);
            IflySetting.getInstance().setSetting("com.iflytek.read.IFLY_PHONE_NUM", phone);


        }
        if (view.getId() == R.id.btn_login) {
            String code = edtCode.getText().toString().trim();
            // An empty code only shows a toast and sends no request.
            if (code.equals("")) {
                ToastUtil.showToast("请输入短信验证码");
            } else {
                InterfaceRequest.pluginLogin(serverInterface, this, phone, code, false);
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer stays null until the first successful code request, hence the check.
        if (timer != null) {
            timer.cancel();
        }
        try {
            // Any exception from unregistering is caught and printed, so destroy still completes.
            unregisterReceiver(mSMSBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void interfaceNotify(ServerInterface theInterface, NetworkDelegate.NetworkState nNetworkState,
            int nResultCode, int requestType, byte[] resultData,
            int cbResultData, String resultJSONDataFile, Header[] responseHeaders) {
        // Only COMPLETE and ERROR are handled; other states are ignored. A result code of 0 is
        // routed by request type, any other code becomes a request error, and every outcome goes
        // through the handler instead of touching views here.
        switch (nNetworkState) {
            case COMPLETE:
                if (nResultCode == 0) {
                    switch (requestType) {
                        case 140: // 获取登录验证码
                            handler.sendEmptyMessage(MSG_GET_CODE_SUCCEED);
                            break;
                        case 141: // 登录
                            // The raw response bytes travel in message.obj and are parsed by the
                            // handler.
                            Message message = handler.obtainMessage(MSG_LOGIN_SUCCEED);
                            message.obj = resultData;
                            handler.sendMessage(message);
                            break;
                    }
                } else {
                    handler.sendEmptyMessage(MSG_REQUEST_ERROR);
                }
                break;
            case ERROR:
                handler.sendEmptyMessage(MSG_NET_ERROR);
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Clears focus on both input boxes after super.finish, then plays the slide-down exit.
        releaseKeyFocus();
        overridePendingTransition(R.anim.activity_close_enter, R.anim.pull_down);
    }

    private void releaseKeyFocus() {
        if (edtPhoneNum != null) {
            edtPhoneNum.clearFocus();
        }
        if (edtCode != null) {
            edtCode.clearFocus();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Marks the result as cancelled and plays the same slide-down exit as finish.
        setResult(RESULT_CANCELED);
        overridePendingTransition(R.anim.activity_close_enter, R.anim.pull_down);
    }

    @Override
    public void onClick(GuGuTitleView mTitle, int n) {
        // Only n == 1 is handled: it hides the keyboard and closes with RESULT_CANCELED.
        if (n == 1) {
            KeyboardUtil.hide(this);
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * A field initializer, so the handler exists before onCreate and interfaceNotify can always
     * post to it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_NET_ERROR:
                    // The network error toast is shown 1000 ms later, posted through Dispatch on
                    // the UI thread.
                    Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToast("网络错误！");
                        }
                    }, 1000);
                    break;
                case MSG_REQUEST_ERROR:
                    ToastUtil.showToast("请求出错！");
                    break;
                case MSG_GET_CODE_SUCCEED:
                    ToastUtil.showToast("请等待接收验证码短信！");
                    // Disables the button until the countdown ends, so a new code cannot be
                    // requested meanwhile.
                    btnGetCode.setEnabled(false);
                    btnGetCode.setSelected(true);
                    TimerTask task = new TimerTask() {
                        // The first tick runs at once with 60, then one tick per second counts
                        // down. The tick carrying 0 posts its message and then cancels the timer,
                        // so 61 messages arrive over 60 seconds and the last one restores the
                        // button.
                        int index = 60;

                        @Override
                        public void run() {
                            Message msg = handler.obtainMessage(MSG_GET_CODE_TIMER);
                            msg.arg1 = index;
                            handler.sendMessage(msg);

                            if (index == 0) {
                                timer.cancel();
                            }
                            index--;
                        }
                    };
                    // Cancels a running countdown, so only one timer ever posts ticks.
                    if (timer != null) {
                        timer.cancel();
                    }
                    timer = new Timer();
                    timer.schedule(task, 0, 1000);
                    break;
                case MSG_LOGIN_SUCCEED:
                    try {
                        // Decodes the response as UTF-8 JSON; only a status of 1000 counts as a
                        // successful login.
                        String str = new String((byte[]) msg.obj, "UTF-8");
                        JSONObject jsonObject = new JSONObject(str);
                        if (jsonObject.getInt("status") == 1000) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            SystemInfo.pluginUserlID = data.getString("userid");
                            SystemInfo.userAccount = data.getString("useraccount");
                            SystemInfo.pluginToken = data.getString("token");
                            SystemInfo.loginType = 1;

                            IflySetting setting = IflySetting.getInstance();
                            setting.setSetting("pluginUserlID", SystemInfo.pluginUserlID);
                            setting.setSetting("userAccount", SystemInfo.userAccount);
                            setting.setSetting("pluginToken", SystemInfo.pluginToken);
                            setting.setSetting("loginType", SystemInfo.loginType);
                            // optString yields an empty string when "operators" is missing, unlike
                            // the getString calls above, which throw.
                            setting.setSetting("carrier", data.optString("operators"));

                            ToastUtil.showToast("登录成功");

                            // A local broadcast, so only receivers inside this app that are
                            // registered with LocalBroadcastManager see the login.
                            Intent intent = new Intent("com.iflytek.ggread.action.LOGIN_SUCCESS");
                            LocalBroadcastManager.getInstance(GuGuLoginActivity.this).sendBroadcast(intent);

                            KeyboardUtil.hide(GuGuLoginActivity.this);
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            // For any other status, the server's message is shown and the screen
                            // stays open.
                            ToastUtil.showToast(jsonObject.getString("message"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showToast("验证码错误");
                    }
                    break;
                case MSG_GET_CODE_TIMER:
                    // A tick with 0 restores the label and re-enables the button; any other tick
                    // shows the seconds left, for example "59秒后重试".
                    if (msg.arg1 == 0) {
                        btnGetCode.setText("获取验证码");
                        btnGetCode.setEnabled(true);
                        btnGetCode.setSelected(false);
                    } else {
                        btnGetCode.setText(msg.arg1 + "秒后重试");
                    }
                    break;
            }
        }
    };
}
