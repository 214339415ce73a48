/*
 * Static logging helpers, all gated on nCurrState equalling nOpenState. The String overload of
 * PrintLog has an empty body, so text and decoded byte logs produce no output. The filename
 * overload writes the raw bytes to a file, and PrintException prints the stack trace.
 */
package com.obvelia;

import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;

public class ObveLiaLogAndException {
	
	private final static String TAG = ObveLiaLogAndException.class.getSimpleName();
	
	/**
	 * Both states start at 1 and nothing here changes them, so the gate is open.
	 */
	private static int nCurrState = 1;
	
	private static int nOpenState = 1;
	
	/**
	 * 
	 * @param message
	 */
	public static void PrintLog(String message) {
		if (nCurrState == nOpenState && message != null) {
		}
	}
	
	/**
	 * 
	 * @param message
	 */
	public static void PrintLog(byte[] message) {
		if (nCurrState == nOpenState && message != null && message.length != 0) {
			try {
				// The bytes are decoded as UTF-8 and logged between start and end marker lines.
				String sOld = new String(message, "UTF-8");
				PrintLog("*************收到数据开始*****************");
				PrintLog(sOld);
				PrintLog("*************收到数据结束******************");
			} catch (UnsupportedEncodingException e) {
				PrintException(e);
			}
		}
	}
	
	/**
	 * 功能：把接收到的内容保存到文件
	 * filename 为文件名
	 * @param file
	 */
	public static void PrintLog(String filename, byte[] file) {
		if (nCurrState == nOpenState && file != null && file.length != 0) {
			try {
				// FileOutputStream creates the file, or overwrites any existing one at that path.
				FileOutputStream out = new FileOutputStream(filename);
				out.write(file);
				out.close();
			} catch (Exception e) {
				PrintException(e);
			}
		}
	}
	
	/**
	 * 
	 * @param exc
	 */
	public static void PrintException(Exception exc) {
		if (nCurrState == nOpenState && exc != null) {
			exc.printStackTrace();
			exc.getMessage();
		}
	}
}
