/*
 * Callback that Dispatch's message methods invoke on the main thread with the message.
 */
package com.iflytek.util.handler;

import android.os.Message;

public interface HandleListener {
    void handleMessage(Message msg);
}
