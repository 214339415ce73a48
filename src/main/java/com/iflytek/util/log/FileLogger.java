/*
 * Appends timestamped lines to a log file named from a caller-given name plus the date, under a
 * log folder on external storage. Each println opens the file in append mode, writes a blank line
 * and then the bracketed-timestamp line, flushes, and closes it again, so no file handle outlives
 * a call. The date in the name is fixed at construction, so an instance kept past midnight keeps
 * writing to the earlier day's file.
 */
package com.iflytek.util.log;

import android.os.Environment;

import com.iflytek.lab.util.DateTimeUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.Writer;

public class FileLogger {
	
	private static final String TAG = "FileLogger";
	private static final String LOG_PATH = Environment.getExternalStorageDirectory().getPath() + "/guguread/log/"; 
	private String mLogFilename;
	private Writer mWriter;

	public FileLogger(String filename){
		
		File file = new File(LOG_PATH);
		file.mkdirs();

		this.mLogFilename = LOG_PATH + filename + "@" + DateTimeUtil.getCurrentTimeStr("yyyyMMdd") + ".log";
	}
	
	private void openInput() {

		if (mWriter == null) {
			try {
				File file = new File(mLogFilename);
				boolean fok = true;
				// If createNewFile fails, mWriter stays null. print then throws inside its try
				// block, and that catch closes the writer and drops the line.
				if (!file.exists()) {
					fok = file.createNewFile();
				}
				if (fok) {
					mWriter = new BufferedWriter(new FileWriter(file.getAbsolutePath(), true));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Synchronized so that concurrent callers on one instance do not interleave open, write and
	 * close on the shared writer field.
	 */
	public synchronized void  println(String info){
		openInput();
		print(info);
		close();
	}

	private void print(String info) {
		try {
			mWriter.write('\n');
			mWriter.write("[" + DateTimeUtil.getCurrentTimeStr("yyyy-MM-dd HH:mm:ss:SSS") + "]" + info + "\n");
			mWriter.flush();
		} catch (Exception e) {
			e.printStackTrace();
			// Write errors are only printed and the line is dropped; the writer is closed and
			// cleared here.
			close();
		}
	}


	private void close() {
		try {
			if (mWriter != null) {
				mWriter.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mWriter = null;
	}
}
