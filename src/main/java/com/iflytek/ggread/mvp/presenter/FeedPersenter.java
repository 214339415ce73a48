/*
 * Submits user feedback. startSendFeed reads the content, channel code, version, guid, content
 * type and contact from the view at the moment of the call and hands them to FeedModel.sendFeed.
 * The outcome is reported back to the view as sendSuccess or sendFaild, and the raw server
 * response is only printed to standard output.
 */
package com.iflytek.ggread.mvp.presenter;

import com.iflytek.ggread.mvp.model.FeedModel;
import com.iflytek.ggread.mvp.view.IFeedView;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;

public class FeedPersenter {

    IFeedView feedView;
    FeedModel feedModel;

    public FeedPersenter(IFeedView feedView) {
        this.feedView = feedView;
        this.feedModel = new FeedModel();
    }

    /**
     * Every field is read from the view before the request starts, so edits made to the form after
     * this call are not part of the request.
     */
    public void startSendFeed() {
        feedModel.sendFeed(feedView.getContent(),
                           feedView.getChannelCode(),
                           feedView.getVersion(),
                           feedView.getGuid(),
                           feedView.getContentType(),
                           feedView.getContact(),
                           new ActionCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onResponse(String s) {
                // The view field is checked for null before each result callback touches it.
                if (feedView != null) {
                    feedView.sendSuccess();
                }
            }

            @Override
            public void onRawResponse(String result) {
                System.out.println("----------result----------" + result);
            }

            @Override
            public void onFailure(IflyException e) {
                if (feedView != null) {
                    feedView.sendFaild();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }
}
