/*
 * Posts the user's feedback text and contact details to the server as one signed request, and
 * reports the outcome through the given ActionCallback.
 */
package com.iflytek.ggread.mvp.model;

import com.iflytek.business.common.serverinterface.VersionInfo;
import com.iflytek.ggread.net.RequestManager;
import com.iflytek.lab.callback.ActionCallback;

/**
 * 发送反馈信息
 */

public class FeedModel {
    /**
     * The target is VersionInfo.PLUGIN_SERVER_URL followed by app/user/feedback.ajax. contenttype
     * is sent as its decimal text, and no parser is set for the reply.
     */
    public void sendFeed(String content, String channelcode, String version, String guid, int contenttype, String contact, ActionCallback<String> callback) {
        String requestURL = VersionInfo.PLUGIN_SERVER_URL + "app/user/feedback.ajax";
        RequestManager.newInstance()
                .post()
                .url(requestURL)
                .addParams("content", content)
                .addParams("channelcode", channelcode)
                .addParams("version", version)
                .addParams("guid", guid)
                .addParams("contenttype", "" + contenttype)
                .addParams("contact", contact)
                .signature(true)

                .parser(null)
                .enqueue(callback);

    }
}
