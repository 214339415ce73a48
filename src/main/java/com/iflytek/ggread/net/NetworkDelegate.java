package com.iflytek.ggread.net;

import org.apache.http.Header;

/**
 * 网络传输状态实时监听接口
 *
 */
public interface NetworkDelegate {
    public static enum NetworkState {
        ERROR,
        RECEIVED_DATA,
        COMPLETE,
        CANCELED,
    }
    /**
     * 网络状态变化时实时监听
     * @param state
     * @param type
     * @param headers
     * @param dataBuffer
     * @param bufferLen
     * @param totalLen
     */
    public void onUpdateState
        (NetworkState state, int type, Header[] headers, byte[] dataBuffer, int bufferLen, int totalLen);

    public void onLoadNetworkData
        (NetworkState state, int type, Header[] headers, byte[] dataBuffer, int bufferLen, int totalLen);
}
