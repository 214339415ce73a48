/*
 * Reads remote online parameters through FlowerCollector.getOnlineParams and turns them into
 * static settings: an ad flag, a recommendation dialog, per-channel download switches, a chapter
 * count and a list of domain names. Link values arrive with URL characters replaced by placeholder
 * tokens, and onLineLink or an inline copy of its replacements maps them back. Each switch lookup
 * goes through findChannel, which matches SystemInfo.channelID against the ChanleId table; the
 * auto_switch_type value is split on "$", and the entry at that channel's index decides the
 * switch. findAvailableDoMainName probes the list filled by getDoMainName, so getDoMainName has to
 * run first.
 */
package com.iflytek.ggread.config;

import android.text.TextUtils;
import android.util.Log;

import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.ggread.GuGuApp;
import com.iflytek.ggread.recommend.RecommendObj;
import com.iflytek.lab.util.Logging;
import com.iflytek.sunflower.FlowerCollector;

public class IflytekConfigs {


    private static final String TAG = IflytekConfigs.class.getName();

    /**
     * getRecommendData calls this at most once per call, passing a RecommendObj.
     */
    public interface CallBack {
        void onResult(Object obj);
    }

    /**
     * 是否显示广告
     */
    public static boolean showAds() {
        String flag = FlowerCollector.getOnlineParams(GuGuApp.getApp(), "show_google_ad");
        Logging.d(TAG, "[Show Ads] " + flag);
        return Boolean.parseBoolean(flag);
    }

    public static String getRealAudioArea() {
        String result = FlowerCollector.getOnlineParams(GuGuApp.getApp(), "real_audio_area");
        if (TextUtils.isEmpty(result))
            return "";
        result = result.replace("$", "/");
        result = result.replace("[]", "<");
        result = result.replace("()", ">");
        result = result.replace("*", "&");
        return result;
    }

    public static String downloadPackageName = "com.readtech.hmreader";
    public static String className = "com.readtech.hmreader.common.base.WelcomeActivity_";
    /**
     * Null until getDoMainName runs; findAvailableDoMainName returns -1 while it is null.
     */
    public static String[] doMainName;
    public static boolean isTTsChapterEnd = false;
    /**
     * Updated only when findAvailableDoMainName finds a reachable entry, so a failed probe keeps
     * the old index.
     */
    public static int doMainIndex = 0;

    /**
     * The position of each ID is the index findChannel returns and the slot it selects in the
     * "$"-separated switch lists. Positions count from 0, unlike the numbers in the trailing
     * comments, so reordering entries changes which switch value each channel reads.
     */
    static String[] ChanleId = {
            "A_xiaomisjzs",//1.小米    1
            "A_yingyongbao",//2.应用宝(腾讯)    2
            "A_huaweistore",//3.华为    3
            "A_lenovomm",//5.联想    4
            "A_baidusjzs",//7.百度手机助手    5
            "A_meizustore",//6.魅族    6
            "A_wandoujia",//8.豌豆荚     7
            "A_sogousjzs",//9.搜狗    8
            "A_smartisan",//10.锤子    9
            "A_360sjzs",//11.360手机助手    10
            "A_nearme",//12.OPPO    11
            "A_letv",//乐视    12
            "A_kuyin",//酷音    13
            "A_vivo",//维沃    14
    };

    /**
     * 返回当前渠道在ChanleId中的索引，未找到返回-1
     */

    public static int findChannel() {
        // Uses contains, so the channel ID may carry extra text around a table entry, and the
        // first match in table order wins. A null SystemInfo.channelID throws here; the switch
        // getters catch that and clear their switches.
        int result = -1;
        for (int i = 0; i < ChanleId.length; i++) {
            if (SystemInfo.channelID.contains(ChanleId[i])) {
                result = i;
                break;
            }
        }
        return result;
    }

    /**
     * Default of 30, kept whenever getReadChapter cannot parse the remote value.
     */
    public static int read_chapter = 30;

    /*自动升级开关*/
    public static final int SWITCH_AUTO_DOWNLOAD = 0;
    public static final int SWITCH_BATCH_DOWNLOAD = 1;
    public static final int SWITCH_MORE_DOWNLOAD = 2;
    public static final int SWITCH_UPGRADE_DOWNLOAD = 3;

    public static boolean[] downloadSwitch = {false, false, false, false};
    public static String BATCH_CONTENT = "1秒下载整本书，立即升级？";
    public static String FEED_CONTENT = "免费看后续章节，体验仿真、上下翻页，立即升级？";
    public static String UP_30_CONTENT = "免费听后续章节，体验真人有感情朗读、定时功能，立即升级？";
    public static String AUTO_CONTENT = "300万免费小说，无广告，1秒下载整本书，立即升级？";

    /**
     * Sets all four switches to the value at the channel's index. For "true$false$true" and
     * channel index 0, all four become true; index 1 or index 5 gives all false. A null parameter
     * throws on split and also lands on all false.
     */
    public static void getAutoSwitch() {
        try {
            String result = FlowerCollector.getOnlineParams(GuGuApp.getApp(), "auto_switch_type");
            String[] strings = result.split("\\$");
            int index = findChannel();
            if (index != -1 && index < strings.length) {
                downloadSwitch[0] = Boolean.parseBoolean(strings[index]);
                downloadSwitch[1] = downloadSwitch[0];
                downloadSwitch[2] = downloadSwitch[0];
                downloadSwitch[3] = downloadSwitch[0];
            } else {
                downloadSwitch[0] = false;
                downloadSwitch[1] = false;
                downloadSwitch[2] = false;
                downloadSwitch[3] = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
            downloadSwitch[0] = false;
            downloadSwitch[1] = false;
            downloadSwitch[2] = false;
            downloadSwitch[3] = false;
        }
    }

    /**
     * Sets only the upgrade switch from the channel's entry; the other three keep their values.
     */
    public static void getUpgradeSwitch() {
        try {
            String result = FlowerCollector.getOnlineParams(GuGuApp.getApp(), "auto_switch_type");
            String[] strings = result.split("\\$");
            int index = findChannel();
            if (index != -1 && index < strings.length) {
                downloadSwitch[3] = Boolean.parseBoolean(strings[index]);
            } else {
                downloadSwitch[3] = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            downloadSwitch[3] = false;
        }
    }

    /**
     * Sets the batch switch from the channel's entry, but a list of exactly four entries is then
     * read by position, one per switch, whatever the channel. For example, "true$false$false$true"
     * sets switches 0 and 3 to true and switches 1 and 2 to false. On an exception only the batch
     * switch is cleared.
     */
    public static void getBatchSwitch() {
        try {
            String result = FlowerCollector.getOnlineParams(GuGuApp.getApp(), "auto_switch_type");
            String[] strings = result.split("\\$");
            int index = findChannel();
            if (index != -1 && index < strings.length) {
                downloadSwitch[1] = Boolean.parseBoolean(strings[index]);
            } else {
                downloadSwitch[1] = false;
            }
            if (strings.length == 4) {
                downloadSwitch[0] = Boolean.parseBoolean(strings[0]);
                downloadSwitch[1] = Boolean.parseBoolean(strings[1]);
                downloadSwitch[2] = Boolean.parseBoolean(strings[2]);
                downloadSwitch[3] = Boolean.parseBoolean(strings[3]);
            }

        } catch (Exception e) {
            e.printStackTrace();
            downloadSwitch[1] = false;
        }
    }

    /**
     * Sets only the "more" switch from the channel's entry.
     */
    public static void getMoreSwitch() {
        try {
            String result = FlowerCollector.getOnlineParams(GuGuApp.getApp(), "auto_switch_type");
            String[] strings = result.split("\\$");
            int index = findChannel();
            if (index != -1 && index < strings.length) {
                downloadSwitch[2] = Boolean.parseBoolean(strings[index]);
            } else {
                downloadSwitch[2] = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            downloadSwitch[2] = false;
        }
    }

    public static void getReadChapter() {
        try {
            String result = FlowerCollector.getOnlineParams(GuGuApp.getApp(), "read_chapter");
            // Integer.parseInt throws on null or non-numeric text, and the catch leaves the
            // previous value in place.
            read_chapter = Integer.parseInt(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the value and splits it on "<<<<<". Because decoding turns "[]" into "<", the
     * separator can arrive as "[][][][][]": "http:$$a.example[][][][][]http:$$b.example" gives two
     * entries. An empty value or any exception leaves a single fixed default entry.
     */
    public static void getDoMainName() {
        try {
            String result = FlowerCollector.getOnlineParams(GuGuApp.getApp(), "do_main_name");
            Log.d(TAG, "getDoMainName: " + result);
            if (TextUtils.isEmpty(result)) {
                doMainName = new String[1];
                doMainName[0] = "http://read.novel.example";
                return;
            }
            String link = onLineLink(result);
            String[] strings = link.split("<<<<<");
            doMainName = new String[strings.length];
            doMainName = strings;
        } catch (Exception e) {
            e.printStackTrace();
            doMainName = new String[1];
            doMainName[0] = "http://read.novel.example";
        }
    }

    /**
     * The dialog is offered unless recommend_show is exactly "0". A null show value passes the
     * first test but fails the full null check, so the callback is not reached. recommend_time has
     * to parse as a long, or the exception ends the call without a callback. The callback runs on
     * the calling thread.
     */
    public static void getRecommendData(final CallBack callBack) {
        try {
            String recommend_show = FlowerCollector.getOnlineParams(GuGuApp.getApp(), "recommend_show");
            if (recommend_show == null || !"0".equals(recommend_show)) {
                String time = FlowerCollector.getOnlineParams(GuGuApp.getApp(), "recommend_time");
                long recommend_time = Long.parseLong(time);
                String recommend_title = FlowerCollector.getOnlineParams(GuGuApp.getApp(), "recommend_title");
                String recommend_content = FlowerCollector.getOnlineParams(GuGuApp.getApp(), "recommend_content");
                String recommend_left_bt = FlowerCollector.getOnlineParams(GuGuApp.getApp(), "recommend_left_bt");
                String recommend_right_bt = FlowerCollector.getOnlineParams(GuGuApp.getApp(), "recommend_right_bt");
                String recommend_package_name = FlowerCollector.getOnlineParams(GuGuApp.getApp(), "recommend_package_name");
                String recommend_download_url = FlowerCollector.getOnlineParams(GuGuApp.getApp(), "recommend_download_url");
                if (recommend_show != null && recommend_title != null && recommend_content != null && recommend_left_bt != null && recommend_right_bt != null && recommend_package_name != null && recommend_download_url != null) {
                    recommend_download_url = recommend_download_url.replace("$", "/");
                    recommend_download_url = recommend_download_url.replace("[]", "<");
                    recommend_download_url = recommend_download_url.replace("()", ">");
                    recommend_download_url = recommend_download_url.replace("*", "&");
                    RecommendObj obj = new RecommendObj(recommend_show, recommend_title, recommend_content, recommend_left_bt, recommend_right_bt, recommend_package_name, recommend_download_url, "", recommend_time);
                    if (obj != null) {
                        callBack.onResult(obj);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Tries entries in order, and only those containing "://". The text after the scheme goes to
     * ping, path included if there is one. Each probe blocks the calling thread, and the first
     * success sets doMainIndex and returns its index; otherwise the result is -1.
     */
    public static int findAvailableDoMainName() {
        String ip;
        int index = -1;
        if (doMainName == null) {
            return index;
        }
        for (int i = 0; i < doMainName.length; i++) {
            ip = doMainName[i];
            if (ip.contains("://")) {
                String[] strings = ip.split("://");
                if (strings.length > 1 && ping(strings[1])) {
                    index = i;
                    doMainIndex = i;
                    return index;
                }
            }
        }
        return index;
    }

    /**
     * Runs the system ping with two packets and a deadline of 100 passed as -w, and treats exit
     * status 0 as reachable. A blank host, or one starting with "-", is refused before the command
     * runs, so it cannot be taken as an option. Any exception, including an interrupted wait,
     * gives false, and the process is destroyed in every case.
     */
    private static boolean ping(String ip) {
        Process p = null;
        try {
            String host = ip == null ? "" : ip.trim();
            if (host.isEmpty() || host.startsWith("-")) {
                return false;
            }
            p = Runtime.getRuntime().exec(new String[]{"ping", "-c", "2", "-w", "100", host});
            int status = p.waitFor();
            if (status == 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (p != null) {
                p.destroy();
            }
        }
    }

    public static String getGuideDownloadLink() {
        String result = "";
        try {
            result = FlowerCollector.getOnlineParams(GuGuApp.getApp(), "quide_link");
            // A null parameter makes onLineLink return null after catching its own exception, and
            // TextUtils.isEmpty(null) is true, so the fixed fallback link is returned.
            result = onLineLink(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(result)) {
            return "http://59.63.244.148/apk.r1.market.hiapk.com/data/upload/apkres/2016/10_24/11/com.tencent.mobileqq_112805.apk";
        }
        return result;
    }

    /**
     * Every token is mapped back, so "$" gives "/", "[]" gives "<", "()" gives ">" and "*" gives
     * "&". Null input throws on the first replace, and the catch returns null unchanged.
     */
    public static String onLineLink(String str) {
        String result = str;
        try {
            result = result.replace("$", "/");
            result = result.replace("[]", "<");
            result = result.replace("()", ">");
            result = result.replace("*", "&");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
