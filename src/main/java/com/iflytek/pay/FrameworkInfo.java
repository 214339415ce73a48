package com.iflytek.pay;

import android.content.Context;
import android.view.View;

import com.iflytek.ggread.R;
import com.iflytek.lab.dialog.AlertDialog;
import com.iflytek.lab.util.SmsUtils;

/**
 * The phone-bill pay service's address, and the confirmation of a payment by SMS.
 */
public class FrameworkInfo {
    public static String payUrl;

    /**
     * Asks the user to confirm; on confirm the pay SMS goes to payPhone and the pay state is
     * polled, on cancel the payment fails.
     */
    public static void showPayConfirmDialog(final Context context, final String payPhone,
            final String payInfo, int operateType, String price, final ICallBack callBack) {
        final AlertDialog dialog = new AlertDialog(context);
        dialog.setTitle(R.string.send_sms_title);
        dialog.setMessage(context.getString(R.string.send_sms_message, price));
        dialog.setPositiveButton(R.string.alert_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (SmsUtils.sendSms(context, payPhone, payInfo)) {
                    callBack.payMsgSendOk();
                    XYPay.getInstance().syncPayState(context);
                } else {
                    callBack.payFailed(8197);
                }
            }
        });
        dialog.setNegativeButton(R.string.alert_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                callBack.payFailed(8196);
            }
        });
        dialog.show();
    }
}
