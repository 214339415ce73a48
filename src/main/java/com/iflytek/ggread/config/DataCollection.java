/*
 * Reports analytics events through FlowerCollector, attaching the device ID stored in IflySetting
 * and, for most events, a book ID, then flushing so the event is sent at once. Static fields carry
 * session state between calls: collectBegin stamps startListen and clears hostMsg, and collectEnd
 * later measures listening time from that stamp, so collectBegin has to run first; collectWords
 * stamps startReadBookTime in the same way for collectWordsEnd. Each collect method catches every
 * exception and only prints it, so a failed report never reaches the caller.
 */
package com.iflytek.ggread.config;

import com.iflytek.ggread.GuGuApp;
import com.iflytek.lab.util.DateTimeUtil;
import com.iflytek.lab.util.Logging;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.util.setting.IflySetting;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DataCollection {
    public static String DEVICE_ID = "";
    /**
     * Book name and ID for the current session; collectEnd and collectClickEvent read these fields
     * instead of taking parameters.
     */
    public static String bookName = "";
    public static String bookId = "";
    public static String hostMsg = "";
    /**
     * Start of the current host segment; collectEnd reads it only when hostMsg is already
     * non-empty.
     */
    public static long hostStartTime = 0;
    public static long listenTime = 0;
    public static long startListen = 0;
    public static long startReadBookTime = 0;//开始阅读书的时间
    public static boolean onlineDownload = true;

    /**
     * Takes the book ID from the static field, and bookId + "" turns a null field into the text
     * "null" rather than throwing.
     */
    public static void collectClickEvent(String pageName) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("EVENT_DEVICE_ID", IflySetting.getInstance().getString("com.iflytek.read.IFLY_XPUSH_DEVICE_ID"));
            params.put("EVENT_AUDIO_BOOK_ID", bookId + "");
            FlowerCollector.onEvent(GuGuApp.getContext(), pageName, params);
            FlowerCollector.flush(GuGuApp.getContext());
            Logging.d("TAG", "DataCollection---- collectClickEvent----   " + pageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends only the device ID, with no book data.
     */
    public static void collectInstallEvent(String pageName) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("EVENT_DEVICE_ID", IflySetting.getInstance().getString("com.iflytek.read.IFLY_XPUSH_DEVICE_ID"));
            FlowerCollector.onEvent(GuGuApp.getContext(), pageName, params);
            FlowerCollector.flush(GuGuApp.getContext());
            Logging.d("TAG", "DataCollection---- collectInstallEvent");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the listening clock and clears hostMsg, then sends the bare event name with no
     * parameters and no flush.
     */
    public static void collectBegin(String pageName) {
        try {
            startListen = System.currentTimeMillis();
            hostMsg = "";
            Logging.d("TAG", "DataCollection---- collectBegin");
            FlowerCollector.onEvent(GuGuApp.getContext(), pageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static final String collect_package_name = "com.kdmfxsgg.novel,com.iflytek.ggread.mfxsdq";

    /**
     * Computes listening time as the current time minus startListen. The int cast holds for
     * durations up to Integer.MAX_VALUE ms, about 24.8 days. If collectBegin never ran,
     * startListen is 0 and the duration is measured from the epoch.
     */
    public static void collectEnd(String pageName) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("EVENT_DEVICE_ID", IflySetting.getInstance().getString("com.iflytek.read.IFLY_XPUSH_DEVICE_ID"));
            params.put("EVENT_AUDIO_BOOK_NAME", bookName);
            params.put("EVENT_AUDIO_BOOK_ID", bookId);
            listenTime = System.currentTimeMillis();
            // An empty hostMsg, as collectBegin leaves it, starts a new message holding the whole
            // listening time.
            if (hostMsg.equals("")) {
                hostMsg = "真人主播播放时长：" + DateTimeUtil.stringForTime((int) (listenTime - startListen));
            } else {
                // Otherwise hostMsg already holds text from other code, and this appends the time
                // since hostStartTime followed by a closing "]".
                hostMsg = hostMsg + ":" + DateTimeUtil.stringForTime((int) (listenTime - hostStartTime)) + "]";
            }
            params.put("EVENT_AUDIO_BOOK_HOST", hostMsg);

            params.put("EVENT_AUDIO_BOOK_LISTEN_TIME", "" + DateTimeUtil.stringForTime((int) (listenTime - startListen)));
            // Formats the start stamp with the given pattern in the default time zone and locale.
            params.put("EVENT_AUDIO_BOOK_LISTEN_START_TIME", "" + transferLongToDate("yyyy年MM月dd日 HH时mm分ss秒", startListen));
            FlowerCollector.onEvent(GuGuApp.getContext(), pageName, params);
            FlowerCollector.flush(GuGuApp.getContext());
            Logging.d("TAG", pageName + "  ----------DataCollection---- " + params.toString());
        } catch (Exception e) {
            Logging.d("TAG", pageName + "  ----Exception------DataCollection---- ");

            e.printStackTrace();
        }
    }

    /**
     * The parameter shadows the static bookId, so this event reports the caller's ID, not the
     * field.
     */
    public static void collectIntoBookDetail(String bookId) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("EVENT_DEVICE_ID", IflySetting.getInstance().getString("com.iflytek.read.IFLY_XPUSH_DEVICE_ID"));
            params.put("EVENT_AUDIO_BOOK_ID", bookId);
            Logging.d("TAG", "DataCollection---collectIntoBookDetail- " + params.toString());
            FlowerCollector.onEvent(GuGuApp.getContext(), "PAGE_INTO_BOOK_DETAIL", params);
            FlowerCollector.flush(GuGuApp.getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void collectPlay(String bookId) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("EVENT_DEVICE_ID", IflySetting.getInstance().getString("com.iflytek.read.IFLY_XPUSH_DEVICE_ID"));
            params.put("EVENT_AUDIO_BOOK_ID", bookId);
            Logging.d("TAG", "DataCollection---collectPlay- " + params.toString());
            FlowerCollector.onEvent(GuGuApp.getContext(), "EVENT_OPEN_PALYER", params);
            FlowerCollector.flush(GuGuApp.getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new SimpleDateFormat on every call, so no formatter is shared between threads. An
     * invalid pattern throws IllegalArgumentException, which this method does not catch.
     */
    public static String transferLongToDate(String dataFormat, long ms) {

        SimpleDateFormat sdf = new SimpleDateFormat(dataFormat);

        Date date = new Date(ms);

        return sdf.format(date);
    }


    public static void collectWords(String bookId) {
        try {
            // The clock is stamped before any reporting, so it starts even if the event below
            // fails to send.
            startReadBookTime = System.currentTimeMillis();
            Map<String, String> params = new HashMap<>();
            params.put("EVENT_DEVICE_ID", IflySetting.getInstance().getString("com.iflytek.read.IFLY_XPUSH_DEVICE_ID"));
            params.put("EVENT_AUDIO_BOOK_ID", bookId);
            Logging.d("TAG", "DataCollection---collectWords- " + params.toString());
            FlowerCollector.onEvent(GuGuApp.getContext(), "EVENT_INTO_WORDS", params);
            FlowerCollector.flush(GuGuApp.getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reading time is the current time minus the stamp set by collectWords; if that was never
     * called the stamp is 0. The event is sent under the same name as collectWords, and only the
     * EVENT_BOOK_READ_TIME parameter tells the two apart.
     */
    public static void collectWordsEnd(String bookId) {
        try {
            Map<String, String> params = new HashMap<>();
            long readTime = System.currentTimeMillis() - startReadBookTime;
            params.put("EVENT_DEVICE_ID", IflySetting.getInstance().getString("com.iflytek.read.IFLY_XPUSH_DEVICE_ID"));
            params.put("EVENT_AUDIO_BOOK_ID", bookId);
            params.put("EVENT_BOOK_READ_TIME", "" + DateTimeUtil.stringForTime((int) readTime));
            Logging.d("TAG", "DataCollection---collectWords- " + params.toString());
            FlowerCollector.onEvent(GuGuApp.getContext(), "EVENT_INTO_WORDS", params);
            FlowerCollector.flush(GuGuApp.getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Chapter count and flag are passed through as the caller's strings, with no parsing.
     */
    public static void collectDownLoadChapter(String bookId, String downloadChapterNum, String downLoadFlag) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("EVENT_DEVICE_ID", IflySetting.getInstance().getString("com.iflytek.read.IFLY_XPUSH_DEVICE_ID"));
            params.put("EVENT_AUDIO_BOOK_ID", bookId);
            params.put("EVENT_DOWNLOAD_CHAPTER_FLAG", downLoadFlag);
            params.put("EVENT_DOWNLOAD_CHAPTER_NUM", downloadChapterNum);
            Logging.d("TAG", "DataCollection---collectDownLoadChapter- " + params.toString());
            FlowerCollector.onEvent(GuGuApp.getContext(), "EVENT_DOWNLOAD_CHAPTER", params);
            FlowerCollector.flush(GuGuApp.getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
