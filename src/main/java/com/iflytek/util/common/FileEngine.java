/*
 * Static file helpers for Android: making a file of a set size, writing and reading bytes at an
 * offset, deleting files and directory trees, reading an asset as text, appending log lines and
 * measuring free external storage. Most methods catch and discard every exception, so a failure
 * shows up only as an unchanged file, a null or empty return, or nothing at all. No state is kept
 * between calls.
 */
package com.iflytek.util.common;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileEngine {
	
	/**
	 * Any existing file is deleted first, then setLength gives a new file of exactly length bytes;
	 * for example, length 1024 yields a 1024-byte file.
	 */
	public static void createFile(String name,long length){
		RandomAccessFile mRandomAccessFile = null;
		try {
			File f = new File(name);
			if(f.exists()) {
				f.delete();
			}
    		mRandomAccessFile = new RandomAccessFile(name, "rw");
			mRandomAccessFile.setLength(length);
		} catch (Exception e) {
		} finally {
			try {
				if(mRandomAccessFile != null)
					mRandomAccessFile.close();
			} catch (IOException e) {
			}
		}
	}
	
	/**
	 * Overwrites len bytes taken from data[0..len) at byte offset pos and leaves the rest of the
	 * file unchanged. Mode "rw" creates a missing file, and a pos past the end extends the file.
	 * Errors such as len > data.length are swallowed.
	 */
	public static void writeDataToFile(String name,final byte[] data, int pos,
			int len) {
		RandomAccessFile mRandomAccessFile = null;
		try {
			mRandomAccessFile = new RandomAccessFile(name, "rw");
			mRandomAccessFile.seek(pos);
			mRandomAccessFile.write(data, 0, len);
			mRandomAccessFile.close();
		} catch (Exception e) {
		} finally {
			try {
				if(mRandomAccessFile != null)
					mRandomAccessFile.close();
			} catch (IOException e) {
			}
		}
	}
	
	/**
	 * Returns a len-byte buffer filled from offset pos, or null if opening, allocating, seeking or
	 * reading throws. Only one read is made and its count is not checked, so past end of file the
	 * tail stays zero: pos 90 and len 20 on a 100-byte file fill 10 bytes.
	 */
	public static byte[] readDataFromFile(String name,int pos, int len) {
		RandomAccessFile mRandomAccessFile = null;
		byte[] buffer = null;
		try {
			mRandomAccessFile = new RandomAccessFile(name, "r");
			buffer = new byte[len];
			mRandomAccessFile.seek(pos);
			mRandomAccessFile.read(buffer);
		} catch (Exception e) {
			try {
				if(mRandomAccessFile != null)
					mRandomAccessFile.close();
			} catch (IOException e1) {
			}
			return null;
		} finally {
			try {
				if(mRandomAccessFile != null)
					mRandomAccessFile.close();
			} catch (IOException e) {
			}
		}
		return buffer;
	}

	
	/**
	 * A null path and a missing file both do nothing, and the result of delete is not reported.
	 */
	public static void deleteFile(final String pathFile) {
		try {
			if(pathFile != null) {
				File f = new File(pathFile);
				if(f.exists()) 
					f.delete();
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Removes files first and recurses into subdirectories, because a directory must be empty
	 * before delete succeeds. Returns true whenever dir existed and was not a plain file, even if
	 * some deletes failed, and false for a null or missing dir or a file.
	 */
	public static boolean delDir(File dir) {
		 boolean success = false;
		 if(dir != null && dir.exists() && !dir.isFile()) {
			 File[] files = dir.listFiles();
			 for(File f : files) {
				 if(f.isFile()) 
					 f.delete();
				 else if(f.isDirectory()) 
					 delDir(f);	 
			 }
			 dir.delete();
			 success = true;
		 }
		 return success;	
	}
	
	 /**
	  * Reads the asset one char at a time through an InputStreamReader with the default charset.
	  * Returns "" if opening or reading fails.
	  */
	 public static String readFileContent(Context context,String filename){
     	  InputStream is = null;
           Reader reader = null;
           try {
           	is = context.getResources().getAssets().open(filename);
           	reader = new InputStreamReader(is);
           	int tempchar;
               StringBuilder sb = new StringBuilder();
               while ((tempchar = reader.read()) != -1) {
                   sb.append((char)tempchar);
               }
               return sb.toString();
           } catch (Exception e) {
           } finally {
               try {
                   is.close();
                   reader.close();
               } catch (Exception e) {
               }
           }
		return "";
	 }
	 
    /**
     * Appends msg plus CRLF to a fixed external-storage file and creates the file when needed.
     * With isWriteTime, the time as HH:mm:ss.SSS follows msg with no separator, giving
     * "msgHH:mm:ss.SSS".
     */
    public static void writeLogToFile(String msg,boolean isWriteTime){
		FileWriter fw = null;
		try {
			  Date d =new Date();   
	          SimpleDateFormat sdf=new SimpleDateFormat("HH:mm:ss.SSS"); 
	          String paths = "/sdcard/magazine_log.txt";
	          File  path = new File(paths);
	          fw = new FileWriter(path,true);
	          if(isWriteTime)
	        	  fw.write(msg+sdf.format(d)+ "\r\n");
	          else
	              fw.write(msg + "\r\n");
	          fw.flush();
	          fw.close();
	    } catch (Exception e) {
	    } finally {
	    	try {
	    		if(fw != null)
	    			fw.close();
	    	} catch (IOException e) {
	    	}
	    }
    }
    
    /**
     * Free space is the available block count times the block size, both held as long: 1000 blocks
     * of 4096 bytes give 4096000.
     */
    public static long getAvailaleSize(){
	      
      File path = Environment.getExternalStorageDirectory();
      StatFs stat = new StatFs(path.getPath());
      long blockSize = stat.getBlockSize();
      long availableBlocks = stat.getAvailableBlocks();
      return availableBlocks*blockSize;
}
}
