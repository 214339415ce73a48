/*
 * Measures the offset between the server clock and the device clock. time fetches the server time
 * from BaseModel and saves server minus device milliseconds under "time_millis_gap". A failed
 * request may rotate the server domain and notify the view.
 */
package com.iflytek.ggread.mvp.presenter;

import com.iflytek.business.common.serverinterface.VersionInfo;
import com.iflytek.ggread.GuGuApp;
import com.iflytek.ggread.config.IflytekConfigs;
import com.iflytek.ggread.config.PreferenceUtils;
import com.iflytek.ggread.mvp.model.BaseModel;
import com.iflytek.ggread.mvp.view.ITimeView;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;

public class TimePresenter {

    private ITimeView iTimeView;
    private BaseModel model;

    public TimePresenter(ITimeView iTimeView) {
        this.iTimeView = iTimeView;
        this.model = new BaseModel();
    }


    public void time() {
        model.time(new ActionCallback<Long>() {
            @Override
            public void onResponse(Long time) {
                long deviceTime = System.currentTimeMillis();
                // For example, a server time of 1,000,500 against a device time of 1,000,000
                // stores a gap of 500; a device clock running ahead of the server gives a negative
                // gap.
                PreferenceUtils.getInstance()
                        .putLong("time_millis_gap", time - deviceTime);
            }

            @Override
            public void onFailure(IflyException e) {
                try {
                    // The domain is switched only when the stored gap equals exactly -1000. The
                    // post-increment reads the index before advancing it, so with three domains an
                    // index of 4 picks entry 1 and leaves the index at 5.
                    if (PreferenceUtils.getInstance().getLong("time_millis_gap") == -1000l) {
                        // switch to the next server domain in rotation
                        VersionInfo.setSeverAddress(
                                IflytekConfigs.doMainName[IflytekConfigs.doMainIndex++
                                        % IflytekConfigs.doMainName.length],
                                GuGuApp.getContext());
                        if (iTimeView != null) {
                            iTimeView.onFailure();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }
}
