/*
 * Requests a WAP order URL through PayModel for the phone number the view supplies, and routes the
 * outcome back to that view. Both load variants pass the same callback shape: start shows the
 * progress indicator, finish hides it, a response hands the URL string to onGetUrlSuccess, and a
 * failure hands the GuGuException to onGetUrlFailed. The no-argument load asks the view for the cp
 * code. The other load takes the cp code from the caller. The presenter keeps the view and its own
 * PayModel for its whole life.
 */
package com.iflytek.ggread.mvp.presenter;

import com.iflytek.ggread.mvp.model.PayModel;
import com.iflytek.ggread.mvp.view.IWapPayUrlView;
import com.iflytek.ggread.net.GuGuException;
import com.iflytek.ggread.net.RequestJSONCallback;

public class WapPayUrlPresenter {
    private PayModel model;
    private IWapPayUrlView view;

    public WapPayUrlPresenter (IWapPayUrlView view) {
        this.view = view;

        this.model = new PayModel ();
    }

    public void load () {
        model.getWapOrderUrl (view.getPhone(), view.getCpCode (), new RequestJSONCallback<String>() {
            @Override
            public void onFinish () {
                super.onFinish ();

                view.hideProgress ();
            }

            @Override
            public void onStart () {
                super.onStart ();

                view.showProgress ();
            }

            @Override
            public void onResponse (String wapOrderUrl) {
                view.onGetUrlSuccess (wapOrderUrl);
            }

            @Override
            public void onFailure (GuGuException e) {
                view.onGetUrlFailed (e);
            }
        });
    }

    /**
     * Same flow as load(), except the caller's cpCode replaces view.getCpCode(); the phone number
     * still comes from the view.
     */
    public void load(String cpCode){
        model.getWapOrderUrl (view.getPhone(), cpCode, new RequestJSONCallback<String>() {
            @Override
            public void onFinish () {
                super.onFinish ();

                view.hideProgress ();
            }

            @Override
            public void onStart () {
                super.onStart ();

                view.showProgress ();
            }

            @Override
            public void onResponse (String wapOrderUrl) {
                view.onGetUrlSuccess (wapOrderUrl);
            }

            @Override
            public void onFailure (GuGuException e) {
                view.onGetUrlFailed (e);
            }
        });
    }
}
