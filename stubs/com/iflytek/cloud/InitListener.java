/*
 * Stand-in for the speech SDK: told when a synthesizer is ready (0) or failed.
 */
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
