package com.iflytek.ggread.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.iflytek.business.common.serverinterface.InterfaceRequest;
import com.iflytek.business.common.serverinterface.ServerInterface;
import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.ggread.R;
import com.iflytek.ggread.net.NetworkDelegate;
import com.iflytek.ggread.widget.GuGuTitleView;
import com.iflytek.lab.dialog.AlertDialog;
import com.iflytek.util.ToastUtil;
import com.iflytek.util.common.IflyHelper;
import com.iflytek.util.handler.Dispatch;
import com.iflytek.util.handler.HandleListener;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class GuGuAboutActivity extends GuGuBaseActivity implements ServerInterface.ServerInterfaceDelegate {

    /**
     * Also used as the tag under which Dispatch sends the update-check message to mUIHandler.
     */
    private static final String TAG = GuGuAboutActivity.class.getSimpleName();

    /**
     * Message code that interfaceNotify posts and mUIHandler matches to run doUpdate.
     */
    private static final int MSG_DO_UPDATE_CHECK = 0x1000;

    /**
     * Starts this screen from the given activity with no extras.
     */
    public static void start(Activity activity) {
        Intent starter = new Intent(activity, GuGuAboutActivity.class);
        activity.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gugu_activity_about);

        // The title view may be absent from the layout, hence the null check; this activity
        // receives its clicks.
        GuGuTitleView titleView = (GuGuTitleView) findViewById(R.id.titleView);
        if (titleView != null) {
            titleView.setOnTitleViewClickListener(this);
            titleView.setTitle(R.string.about_activity_title);
        }
        TextView versionText = (TextView) findViewById(R.id.cur_version);
        versionText.setText(getString(R.string.about_activity_ver_tip, IflyHelper.getVersionName()));
        TextView rightReservedView = (TextView) findViewById(R.id.rights_reserved);
        rightReservedView.setText(getString(R.string.copyrights, getString(R.string.app_name)));
    }


    /**
     * Both ids are tested in separate ifs, so a view matching neither id does nothing.
     */
    public void onPreferenceViewClick(View view) {

        if (view.getId() == R.id.contact_us_view) {
            String str = "tel:" + getString(R.string.gugu_serve_tel);
            // ACTION_CALL places the call directly rather than opening the dialer, and it needs
            // the CALL_PHONE permission.
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(str));
            this.startActivity(intent);
        }

        if (view.getId() == R.id.check_update_view) {
            // Cleared first so that only this request's reply can fill it; if the reply carries no
            // update, doUpdate sees null and shows the toast.
            SystemInfo.updateInfo = null;
            // The ServerInterface reports its result back to this activity through
            // interfaceNotify.
            InterfaceRequest.PluginCheckUpdate(new ServerInterface(this, this), this, true,
                    false);
        }
    }

    @Override
    public void interfaceNotify(ServerInterface theInterface, NetworkDelegate.NetworkState nNetworkState,
            int nResultCode, int type, byte[] data, int nLength, String filePath, Header[] headers) {
        // Only a COMPLETE state with result code 0 leads to a dialog or toast; every other state
        // ends here with no feedback.
        if (nNetworkState == NetworkDelegate.NetworkState.ERROR) {

        } else if (nNetworkState == NetworkDelegate.NetworkState.COMPLETE) {
            if (nResultCode == 0) {
                switch (type) {
                    // plugin update check
                    case 113:

                        String result = null;

                        // The body is decoded only when it is non-empty; if decoding fails, result
                        // stays null, updateInfo stays null, and the user later sees the toast.
                        if (data != null && nLength > 0) {
                            try {
                                result = new String(data, "UTF-8");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (result != null) {
                            try {
                                JSONObject jo = new JSONObject(result);

                                // Only a status of exactly 1000 fills updateInfo. A missing key
                                // makes getJSONObject or getString throw JSONException, which is
                                // caught below.
                                if (jo.getLong("status") == 1000L) {
                                    JSONObject dataobject = jo.getJSONObject("data");
                                    if (dataobject != null) {
                                        JSONObject updateObject = dataobject.getJSONObject("update");
                                        if (updateObject != null) {
                                            SystemInfo.updateInfo = new SystemInfo.UpdateInfo();
                                            String isForce = updateObject.getString("isForce");
                                            // Any isForce value other than "0" (case ignored),
                                            // such as "1", marks the update as forced.
                                            if (isForce != null && !isForce
                                                    .equalsIgnoreCase("0")) {
                                                SystemInfo.updateInfo.forceUpdate = true;
                                            }
                                            SystemInfo.updateInfo.updateUrl = updateObject
                                                    .getString("url");
                                            SystemInfo.updateInfo.updateVersion = updateObject
                                                    .getString("versionNo");
                                            SystemInfo.updateInfo.updateMessage = updateObject
                                                    .getString("message");
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Sent whether or not parsing succeeded, so a completed request with code
                        // 0 always ends in either the dialog or the toast.
                        Message message = new Message();
                        message.what = MSG_DO_UPDATE_CHECK;
                        Dispatch.getInstance().sendMessage(message, TAG, mUIHandler);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Runs doUpdate on the UI side once Dispatch delivers MSG_DO_UPDATE_CHECK.
     */
    HandleListener mUIHandler = new HandleListener() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DO_UPDATE_CHECK:
                    doUpdate();
                    break;
                default:
                    break;
            }
        }

        @SuppressLint("NewApi")
        private void doUpdate() {
            if (SystemInfo.updateInfo != null) {
                final AlertDialog dialog = new AlertDialog(GuGuAboutActivity.this);
                dialog.setTitle("发现新版本");
                // Opens the update URL in a browser, clears updateInfo, finishes this screen and
                // then ends the whole process with System.exit.
                dialog.setPositiveButton("更新", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SystemInfo.startBrowser(GuGuAboutActivity.this,
                                SystemInfo.updateInfo.updateUrl);
                        SystemInfo.updateInfo = null;
                        finish();
                        dialog.dismiss();
                        System.exit(0);
                    }
                });
                dialog.setHighlight(0);
                String updateText = null;
                // Only a forced update with no message gets the fixed prefix text; every other
                // case shows updateMessage as it is.
                if (SystemInfo.updateInfo.updateMessage == null) {
                    if (SystemInfo.updateInfo.forceUpdate) {
                        updateText = "发现新版本，需要升级后才能继续使用!" + SystemInfo.updateInfo.updateMessage;
                    } else {
                        updateText = SystemInfo.updateInfo.updateMessage;
                    }
                } else {
                    updateText = SystemInfo.updateInfo.updateMessage;
                }
                // A forced update gets no cancel button, so the only choice left in the dialog is
                // to update.
                if (!SystemInfo.updateInfo.forceUpdate) {
                    dialog.setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            SystemInfo.updateInfo = null;
                        }
                    });
                }
                dialog.setMessage(updateText);
                dialog.show();
            } else {
                // The toast is posted to the UI thread after a 1000 ms delay.
                Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast("您使用的已经是最新版本", 1000);
                    }
                }, 1000);
            }
        }
    };
}
