/*
 * Appends debug text and exception reports to a log file at a fixed path, but only while a static
 * switch is on. The printLog overloads and printException all check that nCurrState equals
 * nOpenState, then pass the data to saveToFile. saveToFile opens the file in append mode, writes
 * the bytes, then the exception's toString, messages and stack trace, and closes the file on each
 * call. The byte overload decodes as UTF-8 before delegating to the String overload, which
 * re-encodes with the platform default charset.
 */
package com.iflytek.ggread.net;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

//对log或者抛出的异常的处理类

public class LogAndException {
    /**
     * Logging is on only while this equals nOpenState; both start at 1, so every method here is
     * active.
     */
    private static int nCurrState = 1;// 当前开关状态
    private static int nOpenState = 1;// 开关打开状态

    private static String saveFileName = "/sdcard/log.txt"; // 要保存的文件名

    // 数据打印逻辑层
    public static void printLog (String str, Exception e) {
        // The call is skipped when both text and exception are null; an empty string still reaches
        // saveToFile, but no text bytes are written for it.
        if (nCurrState == nOpenState && (str != null || e != null)
                && saveFileName != null) {
            byte[] bytes = null;
            if (str != null) {
                bytes = str.getBytes ();
            }
            saveToFile (bytes, e);
        }
    }

    // 重载前一个方法，参数换成byte[]
    public static void printLog (byte[] bytes, Exception e) {
        // An empty array with no exception is dropped here, before any decoding.
        if (nCurrState == nOpenState
                && (bytes != null && bytes.length != 0 || e != null)) {
            try {
                String str = null;
                if (bytes != null) {
                    str = new String (bytes, "UTF-8");
                }
                printLog (str, e);
            } catch (Exception e1) {
                // A decoding failure is itself logged as an exception instead of being thrown to
                // the caller.
                printException (e1);
            }
        }
    }

    // 数据打印逻辑端
    public static void printException (Exception e) {
        if (nCurrState == nOpenState && e != null) {
            if (saveFileName != null) {
                saveToFile (null, e);
            }
            e.printStackTrace ();
        }
    }

    // 打印日志所用文件是否存在
    public static boolean savedFileExist () {
        if (nCurrState == nOpenState && saveFileName != null) {
            File file = new File (saveFileName);
            return file.exists ();
        }
        // Reports true when logging is off or there is no path, so Network's request log then
        // skips the header it writes at the top of a new file.
        return true;
    }

    // 数据写入文件模块
    private static void saveToFile (byte[] bytes, Exception e) {
        try {

            // The second argument true appends to the existing file instead of truncating it.
            FileOutputStream outStream = new FileOutputStream (saveFileName,
                    true);
            try {

            if (bytes != null && bytes.length != 0) {
                outStream.write (bytes);
            }

            if (e != null) {

                // The PrintWriter wraps the same stream; it is flushed but not closed, and the
                // finally block closes the underlying stream.
                PrintWriter printWriter = new PrintWriter (outStream);

                printWriter.println ("\n\n=== toString() ===\n" + e.toString ()
                        + "\n");

                String msg = e.getLocalizedMessage ();
                if (msg != null)
                    printWriter.println ("=== getLocalizedMessage() ===\n" + msg
                            + "\n");

                msg = e.getMessage ();
                if (msg != null)
                    printWriter.println ("=== getMessage() ===\n" + msg + "\n");

                printWriter.println ("=== printStackTrace() ===");
                e.printStackTrace (printWriter);
                printWriter.flush ();
            }
            } finally {
                outStream.close ();
            }
        } catch (Exception e1) {
            // Any I/O failure is only printed to standard error, so logging never throws to its
            // caller.
            e1.printStackTrace ();
        }
    }
}
