/*
 * Fetches the book store's channel list from the server through RegHelper and hands it to a
 * listener. loadChannels posts onStart and then starts the request. The delegate's onNotify reads
 * a zero result code's text as JSON, converts it with ObveLiaCommonProcess.processChannelDatas and
 * posts onSuccess, or posts onFailure(null) on a nonzero code or a parse error. Every listener
 * call goes through Dispatch.postDelayedByUIThread with no delay, and onComplete is posted last in
 * each onNotify.
 */
package com.iflytek.ggread.mvp.model;

import com.iflytek.business.common.serverinterface.RegHelper;
import com.iflytek.ggread.GuGuApp;
import com.iflytek.ggread.net.OnLoadListener;
import com.iflytek.util.handler.Dispatch;
import com.obvelia.ObveLiaChannelData;
import com.obvelia.ObveLiaCommonProcess;

import java.util.List;

import org.json.JSONObject;

public class BookStoreChannelModel {
    public interface OnLoadBookStoreChannelsListener extends OnLoadListener {
        void onSuccess(List<ObveLiaChannelData> data);
    }

    public void loadChannels(final OnLoadBookStoreChannelsListener listener) {
        Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onStart();
                }
            }
        }, 0);

        // Runs when RegHelper reports back; ret is the response text, and it is read as JSON only
        // when nResult is 0.
        RegHelper.RegDelegate regDelegate = new RegHelper.RegDelegate() {
            @Override
            public void onNotify(int nResult, String ret) {
                if (nResult == 0) {
                    try {
                        // A malformed body or an error while processing it lands in the catch
                        // below, so the listener sees onFailure instead of onSuccess.
                        JSONObject jsonObject = new JSONObject(ret);
                        final List<ObveLiaChannelData> channels = ObveLiaCommonProcess.processChannelDatas(jsonObject);
                        if (listener != null) {
                            Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onSuccess(channels);
                                }
                            }, 0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onFailure(null);
                                }
                            }
                        }, 0);
                    }
                } else {
                    Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onFailure(null);
                            }
                        }
                    }, 0);
                }
                // Posted after the outcome task in every branch, so the listener gets onComplete
                // once the success or failure call has been queued.
                Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onComplete();
                        }
                    }
                }, 0);
            }
        };

        // A new RegHelper is built on each call, tied to the application object.
        RegHelper mRegHelper = new RegHelper(GuGuApp.getApp(),
                regDelegate);
        mRegHelper.request();
    }
}
