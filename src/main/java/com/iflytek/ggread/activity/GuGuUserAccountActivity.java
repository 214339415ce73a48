/*
 * Shows the logged-in user's ID and account on a titled screen and offers logout behind a
 * confirmation dialog. Confirming clears the stored login settings and the matching static
 * SystemInfo fields, then closes the screen.
 */
package com.iflytek.ggread.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.ggread.R;
import com.iflytek.ggread.widget.GuGuTitleView;
import com.iflytek.lab.dialog.AlertDialog;
import com.iflytek.util.setting.IflySetting;

public class GuGuUserAccountActivity extends GuGuBaseActivity implements View.OnClickListener {

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, GuGuUserAccountActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gugu_activity_user_account);
        initView();
    }

    private void initView() {

        findViewById(R.id.tv_exit).setOnClickListener(this);
        // Values are read straight from the static SystemInfo fields when the screen is built, so
        // a later logout elsewhere does not refresh them here.
        TextView tvUserID = (TextView) findViewById(R.id.tv_userid);
        tvUserID.setText(SystemInfo.pluginUserlID);
        TextView tvPhone = (TextView) findViewById(R.id.tv_phone);
        tvPhone.setText(SystemInfo.userAccount);

        GuGuTitleView titleView = (GuGuTitleView) findViewById(R.id.titleView);
        titleView.setOnTitleViewClickListener(this);
        titleView.setTitle(R.string.account_detail_title);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_exit:
                final AlertDialog dialog = new AlertDialog(this);
                dialog.setTitle(R.string.logout_tip_title);
                dialog.setMessage(R.string.logout_tip_message);
                dialog.setPositiveButton(R.string.alert_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Persisted settings and in-memory SystemInfo fields are cleared together,
                        // so the next launch and the running process both see no logged-in user;
                        // loginType is set to 0 in memory while its stored setting is set to null.
                        IflySetting iflySetting = IflySetting.getInstance();
                        iflySetting.setSetting("pluginUserlID", null);
                        iflySetting.setSetting("userAccount", null);
                        iflySetting.setSetting("pluginToken", null);
                        iflySetting.setSetting("loginType", null);
                        SystemInfo.pluginUserlID = null;
                        SystemInfo.userAccount = null;
                        SystemInfo.pluginToken = null;
                        SystemInfo.loginType = 0;
                        finish();
                    }
                });
                dialog.setHighlight(1);
                // Cancel only dismisses the dialog and leaves the login state untouched.
                dialog.setNegativeButton(R.string.alert_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
        }
    }
}
