/*
 * Shows a modal upgrade prompt whose two buttons either start the APK download or defer it,
 * logging a click event for each outcome. A static isShow flag, shared by every call, stops a
 * second prompt from appearing while one is up. It is set when the dialog is shown and cleared
 * only by either button, since the back key and outside touches cannot close the dialog.
 */
package com.iflytek.ggread.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

import com.iflytek.business.content.download.GuideApkDownloadHelper;
import com.iflytek.ggread.config.DataCollection;
import com.iflytek.ggread.config.PreferenceUtils;
import com.iflytek.lab.dialog.AlertDialog;

public class UpgradeDialog {
    private static boolean isShow = false;

    public static void showDownLoadDialog(final Context context, String title, String message, final String dissContent,
                                          final int notiFlag, final int installFlag, final int load) {
        final AlertDialog dialog = new AlertDialog(context);
        // Returning true for the back key consumes it, so the key never reaches the dialog's
        // default cancel handling.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        return true;
                }
                return false;
            }
        });

        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCanceledOnTouchOutside(false);

        dialog.setNegativeButton("升级", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataCollection.collectClickEvent("EVENT_UPGRADE_DIALOG_UPGRADE");
                if (dialog != null) {
                    dialog.dismiss();
                    isShow = false;
                }
                // The three flags are passed through unchanged to the download helper.
                GuideApkDownloadHelper.downLoad(context, notiFlag, installFlag, load);
            }
        });
        dialog.setHighlight(1);
        dialog.setPositiveButton(dissContent, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                    isShow = false;
                }
                // The current time is stored only when the dismiss label is exactly this text; any
                // other label logs a plain cancel event instead.
                if ("3天后提醒我".equals(dissContent)) {
                    long nowTime = System.currentTimeMillis(); //获取当前时间毫秒数
                    PreferenceUtils.getInstance().putLong("three_day", nowTime);
                    DataCollection.collectClickEvent("EVENT_UPGRADE_DIALOG_THREEDAY");
                } else {
                    DataCollection.collectClickEvent("EVENT_UPGRADE_DIALOG_CANCLE");
                }
            }
        });

        // A dialog object is built on every call, but when isShow is already true it is never
        // shown and the call has no visible effect.
        if (!isShow) {
            dialog.show();
            DataCollection.collectClickEvent("EVENT_UPGRADE_DIALOG_SHOW_NUM");
            isShow = true;
        }

    }
}
