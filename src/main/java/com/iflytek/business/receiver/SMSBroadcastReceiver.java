/*
 * One listener at a time receives the joined message text. A later call to
 * setOnReceivedMessageListener replaces the earlier listener. A broadcast that arrives with no
 * listener, or without the pdus extra, is dropped.
 */
package com.iflytek.business.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

/**
 * Hands the body of each incoming SMS to its listener; registered by the screens that wait for
 * a code.
 */
public class SMSBroadcastReceiver extends BroadcastReceiver {

    public interface MessageListener {
        void onReceived(String message);
    }

    private MessageListener listener;

    public void setOnReceivedMessageListener(MessageListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (listener == null || extras == null || extras.get("pdus") == null) {
            return;
        }
        // A long message arrives as several PDUs, and their bodies are appended in order so the
        // listener gets a single string.
        Object[] pdus = (Object[]) extras.get("pdus");
        String format = extras.getString("format");
        StringBuilder body = new StringBuilder();
        for (Object pdu : pdus) {
            // The format extra tells createFromPdu how the PDU is encoded. A part for which it
            // returns null is skipped and does not end the loop.
            SmsMessage message = SmsMessage.createFromPdu((byte[]) pdu, format);
            if (message != null) {
                body.append(message.getMessageBody());
            }
        }
        listener.onReceived(body.toString());
    }
}
