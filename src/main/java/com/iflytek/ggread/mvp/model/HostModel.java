/*
 * Supplies fixed lists of Host entries. Each entry is built from a string resource for the display
 * name, an icon name, a type of "local", "cloud" or "real", and a last name string. loadHost
 * reports its list through a listener, while getHosts returns a different list directly.
 */
package com.iflytek.ggread.mvp.model;

import com.iflytek.ggread.GuGuApp;
import com.iflytek.ggread.R;
import com.iflytek.ggread.mvp.bean.Host;
import com.iflytek.ggread.net.OnLoadListener;

import java.util.ArrayList;
import java.util.List;

public class HostModel {
    public interface OnLoadHostListener extends OnLoadListener {
        void onSuccess(List<Host> data);
    }

    /**
     * Builds five hosts and calls onSuccess at once on the caller's thread. onStart, onFailure and
     * onComplete are never called, and with a null listener the list is simply dropped.
     */
    public void loadHost(final HostModel.OnLoadHostListener listener) {

        List<Host> list = new ArrayList<>();
        list.add(new Host(GuGuApp.getApp().getString(R.string.host_papafeng), "ic_host_papafeng", "local", "xiaofeng"));
        list.add(new Host(GuGuApp.getApp().getString(R.string.host_bingbing), "ic_host_bingbing", "local", "xiaoyan"));
        list.add(new Host(GuGuApp.getApp().getString(R.string.host_paoge), "ic_host_dafei", "cloud", "xiaohong20"));
        list.add(new Host(GuGuApp.getApp().getString(R.string.host_sulaoshi), "ic_host_sulaoshi", "cloud", "aisxtong"));
        list.add(new Host(GuGuApp.getApp().getString(R.string.host_xiaojian), "ic_host_xiaojian", "cloud", "aisxchun"));
        if (listener != null) {
            listener.onSuccess(list);
        }
    }


    /**
     * Returns a new list of seven hosts on each call, starting with the "real" entry whose last
     * field is empty. paoge appears here with icon ic_host_paoge, whereas loadHost gives it
     * ic_host_dafei.
     */
    public List<Host> getHosts() {
        List<Host> list = new ArrayList<>();
        list.add(new Host(GuGuApp.getApp().getString(R.string.host_real), "ic_host_real", "real", ""));
        list.add(new Host(GuGuApp.getApp().getString(R.string.host_paoge), "ic_host_paoge", "cloud", "xiaohong20"));
        list.add(new Host(GuGuApp.getApp().getString(R.string.host_aiai), "ic_host_aiai", "cloud", "xiaoyin"));
        list.add(new Host(GuGuApp.getApp().getString(R.string.host_gebilaowang), "ic_host_gebilaowang", "cloud", "xiaoxi"));
        list.add(new Host(GuGuApp.getApp().getString(R.string.host_yiping), "ic_host_yiping", "cloud", "aisyping"));
        list.add(new Host(GuGuApp.getApp().getString(R.string.host_daxiong), "ic_host_daxiong", "cloud", "xiaohou"));
        list.add(new Host(GuGuApp.getApp().getString(R.string.host_xiaojian), "ic_host_xiaojian", "cloud", "aisxchun"));
        return list;
    }
}
