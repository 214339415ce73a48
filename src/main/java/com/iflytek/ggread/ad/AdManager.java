package com.iflytek.ggread.ad;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.iflytek.ggread.config.IflytekConfigs;
import com.iflytek.lab.util.CommonUtils;

/**
 * description: 广告组件。
 */
public class AdManager {

    public interface AdListener {
        void onAdReceive();

        void onAdFailed();
    }

    /**
     * Iflytek 广告
     */
    public final static class Iflytek {
        /* 主页启动闪屏页 SPLASH_AD_HOME*/
        public final static String SPLASH_HOME = "91EE9DC5E90772D41ACAB1AFEB3F38BB";
        /* 阅读页启动闪屏页 SPLASH_AD_READ*/
        public final static String SPLASH_READ = "CC762DF4679F98B352F7BBF2958EA8FB";

        public final static String BANNER_BOOK_STORE = "3CAD3DBF45CBA1908D0DA6AA61DCBC6D";
        public final static String BANNER_BOOK_SHELF = "646BD40F8D95FC40F605720C5A601A52";

        /**
         * Does nothing when IflytekConfigs.showAds() is false; the same guard opens every method
         * of this class.
         */
        public static void showFullscreenAd(Activity activity, String adId, AdListener adListener) {
            if (!IflytekConfigs.showAds()) {
                return;
            }
        }

        public static void showInterstitialAd(Activity activity, String adId) {
            if (!IflytekConfigs.showAds()) {
                return;
            }
        }

        public static void requestAd(Activity activity, final String adId, int count, final AdListener adListener) {
            if (!IflytekConfigs.showAds()) {
                return;
            }
        }

        public static void showBanner(Fragment fragment, ViewGroup container, String adId, AdListener adListener) {
            if (!IflytekConfigs.showAds()) {
                return;
            }
            // Banners are never placed into a hidden fragment; this check runs only after the ads
            // switch allows ads.
            if (fragment.isHidden()) {
                return;
            }
        }


    }

    /**
     * Google Admob 广告
     */
    public static class AdMob {
        /**
         * The maximum AdMob full screen layout width, 1200 dp.
         */
        public static final int MAX_WIDTH = 1200;
        /**
         * The minimal AdMob full screen layout width, 280 dp
         */
        public static final int MIN_WIDTH = 280;
        /**
         * The maximum AdMob full screen layout height, 1200 dp
         */
        public static final int MAX_HEIGHT = 1200;
        /**
         * The minimal AdMob full screen layout height, 250 dp
         */
        public static final int MIN_HEIGHT = 250;

        /**
         * Screen width in dp (pixels divided by density, truncated), clamped to 280..1200. For
         * example, 1080 px at density 3.0 gives 360 dp, and 2560 px at density 1.0 is capped to
         * 1200.
         */
        public static int getFullWidth(Context context) {
            int width = (int) (CommonUtils.getScreenWidth(context) / CommonUtils.getDensity(context));
            if (width > MAX_WIDTH) {
                width = MAX_WIDTH;
            } else if (width < MIN_WIDTH) {
                //return a minimal width for AdMob banner ad
                width = MIN_WIDTH;
            }
            return width;
        }

        /**
         * Same rule for height, clamped to 250..1200. For example, 1920 px at density 3.0 gives
         * 640 dp, and 600 px at density 3.0 gives 200, which is raised to 250.
         */
        public static int getFullHeight(Context context) {
            int height = (int) (CommonUtils.getScreenHeight(context) / CommonUtils.getDensity(context));
            if (height > MAX_HEIGHT) {
                height = MAX_HEIGHT;
            } else if (height < MIN_HEIGHT) {
                //return a minimal height for AdMob banner ad
                height = MIN_HEIGHT;
            }
            return height;
        }
    }
}
