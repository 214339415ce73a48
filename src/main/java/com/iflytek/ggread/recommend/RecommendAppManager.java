/*
 * Decides when to offer a recommended app in a dialog and shows it. getRecommendData fetches a
 * RecommendObj through IflytekConfigs, stores it on the singleton, and then checks several
 * conditions. The dialog appears only when the show flag is "1", Wi-Fi is on, the package is not
 * installed, the interval since the last dismissal has passed, and the "_isInstalled" preference
 * is false. Dismissing saves the current time under "<package>_recommendTime", which starts a new
 * interval; the other button opens the download URL.
 */
package com.iflytek.ggread.recommend;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;

import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.ggread.config.IflytekConfigs;
import com.iflytek.ggread.config.PreferenceUtils;
import com.iflytek.ggread.net.Network;
import com.iflytek.lab.dialog.AlertDialog;

import java.util.List;

public class RecommendAppManager {

    private Context context;

    private RecommendObj recommendObj;

    public RecommendObj getRecommendObj() {
        return recommendObj;
    }

    public void setRecommendObj(RecommendObj recommendObj) {
        this.recommendObj = recommendObj;
    }

    private static RecommendAppManager recommendAppManager = null;

    /**
     * Creates the instance on the first call with that call's context; later calls return the same
     * object and ignore their argument.
     */
    public static RecommendAppManager getIntence(Context context) {
        if (recommendAppManager == null) {
            recommendAppManager = new RecommendAppManager(context);
        }
        return recommendAppManager;
    }

    public RecommendAppManager(Context context) {
        this.context = context;
    }

    /**
     * Returns true only when an object has been stored and its show flag is exactly "1"; with no
     * object it returns false.
     */
    public boolean isShowRecommend() {
        boolean isShow = false;
        RecommendObj recommendObj = getRecommendObj();
        if (recommendObj != null) {
            if (recommendObj.getIsShow().equals("1")) {
                isShow = true;
            }
        }
        return isShow;
    }

    /**
     * Needs a stored object; it then requires all three: a Wi-Fi connection, the package not
     * installed, and the interval elapsed.
     */
    public boolean isLocalShow() {
        boolean isLocalShow = false;
        RecommendObj recommendObj = getRecommendObj();

        if (recommendObj != null) {
            boolean isWifi = false;
            Network.NetworkType network = Network.getNetworkType(context);
            if (network == Network.NetworkType.NETWORK_TYPE_WIFI) {
                isWifi = true;
            }

            // isLocalHaveRecommend returns true when the package is installed, so the negation
            // below means "not installed".
            boolean isNoLocal = isLocalHaveRecommend(recommendObj
                    .getPackageName());

            // 3 天
            boolean isThreeDays = isThreeDays();

            if (isWifi && !isNoLocal && isThreeDays) {
                isLocalShow = true;
            }
        }

        return isLocalShow;

    }

    /**
     * Compares the elapsed milliseconds since the saved dismissal time with recommend_time; for
     * example, saved 10000 ms ago with an interval of 5000 gives 10000 > 5000, so the result is
     * true. With no stored object the result is true.
     */
    public boolean isThreeDays() {
        boolean isThreeDays = true;

        if (getRecommendObj() != null) {
            long nowTime = System.currentTimeMillis();
            long nextTime = PreferenceUtils.getInstance().getLong(
                    getRecommendObj().getPackageName() + "_recommendTime");
            long recommend_time_3sceonds = getRecommendObj().getRecommend_time();

            // A stored value of 999 or 1000 leaves the result at true regardless of the current
            // time.
            if (nextTime == 999 || nextTime == 1000) {
                // 特殊值，视为已超过间隔
            } else if (nowTime - nextTime > recommend_time_3sceonds) {
                isThreeDays = true;
            } else {
                isThreeDays = false;
            }
        }
        return isThreeDays;

    }

    /**
     * Scans every installed package and returns true on an exact name match; a null name or a null
     * package manager yields false.
     */
    public boolean isLocalHaveRecommend(String packageName) {
        boolean isNoHaveLocal = false;

        if (packageName != null) {
            List<PackageInfo> packages = null;

            PackageManager packageManager = context.getPackageManager();

            if (null != packageManager) {
                packages = packageManager.getInstalledPackages(0);
            }
            if (packages != null) {
                for (int i = 0; i < packages.size(); i++) {

                    PackageInfo packageInfo = packages.get(i);

                    if (packageInfo.packageName.equals(packageName + "")) {
                        isNoHaveLocal = true;
                        break;
                    }

                }

            }
        }

        return isNoHaveLocal;

    }

    /**
     * 推荐弹出框
     */
    public void showRecommendDialog(final RecommendObj recommendObj) {
        // A null object shows nothing.
        if (recommendObj != null) {
            final AlertDialog dialog1 = new AlertDialog(context);
            dialog1.setTitle(recommendObj.getTitle() + "");
            dialog1.setMessage(recommendObj.getContent() + "");
            // The negative button takes the right-hand text and opens the download URL; the
            // positive button takes the left-hand text and records the dismissal.
            dialog1.setNegativeButton(recommendObj.getRightBtContent(),
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            dialog1.dismiss();
                            // 跳转到浏览器
                            jumpToBrowser(recommendObj.getDownloadUrl());
                        }
                    });

            dialog1.setHighlight(1);
            dialog1.setPositiveButton(recommendObj.getLeftBtContent(),
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The key comes from the stored object, not the dialog's argument;
                            // saving now makes isThreeDays return false until recommend_time
                            // milliseconds pass.
                            dialog1.dismiss();
                            // 取消不在显示
                            PreferenceUtils.getInstance().putLong(
                                    getRecommendObj().getPackageName()
                                            + "_recommendTime",
                                    System.currentTimeMillis());
                        }
                    });

            dialog1.show();
        }
    }

    public void jumpToBrowser(String url) {
        SystemInfo.startBrowser(context, url);
    }

    public void getRecommendData() {

        IflytekConfigs.getRecommendData(new IflytekConfigs.CallBack() {

            @Override
            public void onResult(Object obj) {
                RecommendObj recommend = (RecommendObj) obj;

                if (recommend != null) {

                    if (recommend != null) {
                        // Stored before the checks below because isLocalShow and isThreeDays read
                        // the stored object, not this local value.
                        setRecommendObj(recommend);
                    }

                    if ("1".equals(recommend.getIsShow())) {
                        // 判断是否显示推荐页
                        if (isLocalShow()) {
                            // 判断是否已安装
                            if (!PreferenceUtils.getInstance().getBoolean(
                                    recommend.getPackageName() + "_isInstalled")) {
                                showRecommendDialog(recommend);

                            }

                        }
                    }
                }
            }
        });
    }

}
