/*
 * Appends timestamped lines to a per-name, per-day log file in the guguread/log directory of
 * external storage. Each println opens the writer in append mode, writes and flushes one entry,
 * then closes it, so no file handle stays open between calls. println is synchronized because all
 * three steps share the single mWriter field.
 */
package com.iflytek.lab.util;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.Writer;

/**
 * 此类会在外部存储的guguread/log目录下按日期创建日志文件
 */
public class FileLogger {
    private static final String TAG = "FileLogger";
    private static final String LOG_PATH = Environment.getExternalStorageDirectory().getPath() + "/guguread/log/";
    private Writer mWriter;
    private String mLogFilename;

    public FileLogger(String logFilename) {
        File logDir = new File(LOG_PATH);
        logDir.mkdirs();
        mLogFilename = LOG_PATH + logFilename + "@" + DateTimeUtil.getCurrentTimeStr("yyyyMMdd") + ".log";
    }
    
    private void openInput(){      
        if(null == mWriter) {
            try {
                File file = new File(mLogFilename);               
                boolean exists = true;
                if (!file.exists())
                    exists = file.createNewFile();
                // If the file cannot be created, mWriter stays null; the write in print then
                // throws, and that exception is caught there.
                if (exists) {
                    mWriter = new BufferedWriter(new FileWriter(file.getAbsolutePath(), true));
                 }
            } catch (Exception e) {
               e.printStackTrace();
            }
        }      
    }
    
    public synchronized void println(String msg) {
        openInput();
        print(msg);
        close();
    }
    
    private void print(String msg) {        
        try {          
            // The leading newline plus the trailing one leave an empty line between consecutive
            // entries.
            mWriter.write('\n');
            String writeStr = "[" + DateTimeUtil.getCurrentTimeStr("yyyy-MM-dd HH:mm:ss:SSS") + "]" + msg + "\n";
            mWriter.write(writeStr);
            mWriter.flush();
        } catch (Exception e) {
            e.printStackTrace();
            close();
        }
    }
    
    private void close(){
        try {
            if(mWriter != null){
                mWriter.close();
            }
        } catch (Exception e) {
           e.printStackTrace();
        }
        // Resetting to null is what makes the next openInput create a fresh writer.
        mWriter = null;
    }
}
