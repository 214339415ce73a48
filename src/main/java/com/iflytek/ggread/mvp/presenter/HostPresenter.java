/*
 * Loads the list of server hosts for a view. loadHost asks a HostModel for the hosts, shows
 * progress on start, passes the list to showHosts on success and hides progress on complete. The
 * presenter keeps no state beyond the view and the model created in its constructor.
 */
package com.iflytek.ggread.mvp.presenter;

import com.iflytek.ggread.mvp.bean.Host;
import com.iflytek.ggread.mvp.model.HostModel;
import com.iflytek.ggread.mvp.view.IHostView;

import java.util.List;

/**
 * 域名接口的Presenter
 */

public class HostPresenter {

    private IHostView hostView;
    private HostModel hostModel;

    public HostPresenter(IHostView hostView) {
        this.hostView = hostView;
        this.hostModel = new HostModel();
    }

    public void loadHost() {
        hostModel.loadHost(new HostModel.OnLoadHostListener() {
            @Override
            public void onStart() {
                hostView.showProgress();
            }

            @Override
            public void onSuccess(List<Host> hosts) {
                hostView.showHosts(hosts);
            }

            @Override
            public void onFailure(Exception e) {

            }

            @Override
            public void onComplete() {
                hostView.hideProgress();
            }
        });
    }

}
