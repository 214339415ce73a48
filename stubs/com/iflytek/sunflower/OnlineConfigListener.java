/*
 * Stand-in for the statistics SDK: told when the online params have been read.
 */
package com.iflytek.sunflower;

import org.json.JSONObject;

public interface OnlineConfigListener {
    void onDataReceived(JSONObject params);
}
