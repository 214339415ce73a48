/*
 * Shows an alert offering to request an audio update for one book, and sends that request as
 * feedback when the user confirms. FeedPersenter reads the request fields back from this object
 * through the IFeedView getters. type 2 selects its own message, button label and content type 12.
 * Any other value uses the host message and 11. The send callbacks post to a handler that shows a
 * success or failure toast. Nothing appears until show is called, and show does nothing without a
 * context.
 */
package com.iflytek.ggread.dialog;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.ggread.R;
import com.iflytek.ggread.mvp.presenter.FeedPersenter;
import com.iflytek.ggread.mvp.view.IFeedView;
import com.iflytek.lab.dialog.AlertDialog;
import com.iflytek.util.ToastUtil;
import com.iflytek.util.setting.IflySetting;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Random;

public class AudioReminderUpdateDialog implements IFeedView {

    private static final int SEED_SUCCESS = 1;
    private static final int SEED_FAILD = 2;

    private FeedPersenter feedPersenter;

    public String bookId = "";

    private Context context;

    AlertDialog dialog;

    /**
     * Per instance, so each dialog decides its own message, button text and content type.
     */
    private int type = 1;

    /**
     * Shows the result toasts on the looper of the thread that created this object.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case SEED_SUCCESS:
                    ToastUtil.showToast(R.string.audio_update_feedback_success);
                    break;
                case SEED_FAILD:
                    ToastUtil.showToast("a~o~催更失败", 1000);
                    break;

            }
        }
    };

    public AudioReminderUpdateDialog(Context context, String bookId, int type) {
        this.context = context;
        this.bookId = bookId;
        this.type = type;
    }

    /**
     * Each call builds a new AlertDialog and a new presenter.
     */
    public void show() {
        if (context != null) {
            dialog = new AlertDialog(context);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setTitle(R.string.player_tip_title);
            if (type == 2) {
                dialog.setMessage(R.string.audio_update_feedback_message);
            } else {
                dialog.setMessage(R.string.audio_update_feedback_host);
            }
            feedPersenter = new FeedPersenter(this);
            String s = type == 2 ? context.getResources().getString(R.string.audio_update) : context.getResources().getString(R.string.audio_update_feedback);
            dialog.setNegativeButton(s, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The negative button is the confirm action. It dismisses and clears the
                    // dialog before sending, so the send runs with no alert on screen.
                    dialog.dismiss();
                    dialog = null;
                    feedPersenter.startSendFeed();
                }
            });
            dialog.setHighlight(1);
            // The positive button only cancels, leaving nothing sent.
            dialog.setPositiveButton(R.string.alert_cancel, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }


    @Override
    public String getGuid() {
        // Uses the plugin user id, or a random long written in decimal when none is set. The
        // result is cut to its first 15 characters. Example: 1234567890123456789 becomes
        // "123456789012345".
        String ret = SystemInfo.pluginUserlID;
        if (ret == null) {
            Random random = new Random();
            ret = "" + Math.abs(random.nextLong());
        }
        if (ret.length() > 15) {
            ret = ret.substring(0, 15);
        }
        return ret;
    }

    @Override
    public String getContent() {
        // Also rewrites the bookId field itself to "null".
        if (bookId == null)
            bookId = "null";
        String s = bookId;
        // Appends the stored push device id when it is non-empty, giving for example "<bookId>
        // [deviceid = <id>]".
        String deviceId = IflySetting.getInstance().getString("com.iflytek.read.IFLY_XPUSH_DEVICE_ID");
        if (deviceId != null && deviceId.length() != 0) {
            s += " [deviceid = " + deviceId + "]";
        }
        // The request encodes the content itself.
        return s;
    }

    @Override
    public int getContentType() {
        return type == 2 ? 12 : 11;
    }

    @Override
    public String getContact() {
        return "";
    }

    @Override
    public String getChannelCode() {
        return SystemInfo.pluginChannelID;
    }

    @Override
    public String getVersion() {
        // Returns the installed package's version name, or "" when the lookup throws.
        String version = "";
        try {
            // 获取packagemanager的实例
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            version = packInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    @Override
    public void sendSuccess() {
        handler.sendEmptyMessage(SEED_SUCCESS);
    }

    @Override
    public void sendFaild() {
        handler.sendEmptyMessage(SEED_FAILD);
    }
}
