/*
 * Starts and checks the download of a guide APK through the app's download content provider.
 * downLoad opens the guide app when its package is installed. Otherwise it calls checkApkExist and
 * inserts a DownloadList row only when the APK file is absent. checkApkExist and isDownloadrd both
 * treat the APK as finished only when the file exists and the Downloaded table has a row for the
 * configured link. While the static isShowNotification flag stays false, checkApkExist may restart
 * an unfinished download once.
 */
package com.iflytek.business.content.download;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.iflytek.ggread.config.IflytekConfigs;
import com.iflytek.lab.download.DownloadList;
import com.iflytek.lab.download.Downloaded;
import com.iflytek.lab.util.FileUtils;
import com.iflytek.util.common.IflyHelper;

import java.io.File;

/**
 * 引流宝apk下载管理
 */
public class GuideApkDownloadHelper {
	public final static String downloadApkName = "guide-v1.0.apk";
    /**
     * Public and static, so it keeps its value across calls in the process until something sets it
     * back to false.
     */
    public static boolean isShowNotification = false;
    public static void downLoad(Context context, int isVisiable, int isOpen,int isAutoInstall) {
		String downLink = IflytekConfigs.getGuideDownloadLink();
		// An empty configured link does nothing.
		if (!TextUtils.isEmpty(downLink)) {
			if (IflyHelper.isInstall(context, IflytekConfigs.downloadPackageName)) {
				IflyHelper.openOtherApplication(context, IflytekConfigs.downloadPackageName,IflytekConfigs.className);
			}else {
				try {
					   //判断apk文件是否存在，不存在则开始下载
					int flag = checkApkExist(context, downLink,isAutoInstall);
					// Flags 1 and 2 are handled inside checkApkExist itself, so only flag 0
					// inserts a row here.
					if(flag==0){
						ContentValues downloadValue = new ContentValues();
						downloadValue.put("title", downloadApkName);
						File localFile = new File(context.getExternalFilesDir(""), "temp");
						// This path must match the one that checkApkExist and isDownloadrd test
						// for the file.
						downloadValue.put("local_uri",localFile.getAbsolutePath() + "/"+downloadApkName);
						downloadValue.put("control", 0);
						downloadValue.put("uri", downLink);
						// Unlike the restart in checkApkExist, notification and auto-open here
						// follow the caller's arguments.
						downloadValue.put("notification", isVisiable);
						downloadValue.put("open_when_downloaded", isOpen);
						downloadValue.put("last_modified",System.currentTimeMillis());
						Uri url = context.getContentResolver().insert(DownloadList.CONTENT_URI, downloadValue);
						System.out.println("--url--------"+url);
					}
				} catch (Exception e) {
					// Any failure, including one from the content provider, is printed and
					// otherwise ignored.
					e.printStackTrace();
				}
		}
	
		}
	
	}
    /**
     * 0：apk文件不存在，1：文件存在但没有下载完成记录，2：已经下载完成
     */
    public static int checkApkExist(Context context, String downLink,int isAutoInstall) {  
        int flag = 0;  
        // If the file is absent, the method returns 0 without querying the provider.
        File apkPath = new File(context.getExternalFilesDir("") + "/temp/"+downloadApkName);  
        if (apkPath.exists()) { 
        	Cursor cursor = context.getContentResolver().query(Downloaded.CONTENT_URI,  
    				new String[] {  "_data" ,"mimetype", "uri"}, "uri" + "=?",  
    				new String[] { downLink }, null);
        	// File present but no Downloaded row for this link: the download is treated as
        	// unfinished.
        	if(cursor==null || cursor.getCount()<1){
        		flag =1;
        		// With auto-install set, the DownloadList row is replaced by one with notification
        		// and auto-open on, and a local broadcast asks for the notification to update. The
        		// flag is set first, so this runs only once while it stays true.
        		if(isAutoInstall!=0&&!isShowNotification){
        			isShowNotification = true;
        			// Only the DownloadList row for this link is deleted.
        			context.getContentResolver().delete(DownloadList.CONTENT_URI, "uri" + "=?",  
        					new String[] { downLink });
        			// 这里启动下载任务
        			ContentValues downloadValue = new ContentValues();
        			downloadValue.put("title", downloadApkName);
        			File localFile = new File(context.getExternalFilesDir(""), "temp");
        			downloadValue.put("local_uri",localFile.getAbsolutePath() + "/"+ downloadApkName);
        			downloadValue.put("control", 0);
        			downloadValue.put("uri", downLink);
        			downloadValue.put("notification", 1);
        			downloadValue.put("open_when_downloaded",1);
        			downloadValue.put("last_modified",
        					System.currentTimeMillis());
        			context.getContentResolver().insert(DownloadList.CONTENT_URI,
        					downloadValue);
        			Intent intent = new Intent("ACTION_UPDATE_NOTIFICATION");
        			LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(intent));
        		}
        	}else{
        		flag = 2;
        		if(isAutoInstall!=0){
        			   String mimeType="";
        			   String downloadFilePath = "";
                 	   cursor.moveToFirst();
        			   // If several rows match, the path and MIME type of the last one are opened.
        			   while (!cursor.isAfterLast()) {
        				   mimeType = cursor.getString(cursor.getColumnIndex("mimetype"));
        				   downloadFilePath = cursor.getString(cursor.getColumnIndex("_data"));
        				   cursor.moveToNext();
        			   }
        			   FileUtils.open(context, downloadFilePath, mimeType);
        		}
        	}
        	// Closes the cursor on both branches.
        	if (cursor != null) cursor.close();
        	
        }  
    
        return flag;  
    }  
    public static boolean isDownloadrd(Context context){
    	boolean isEnd =false;
		 String downLink = IflytekConfigs.getGuideDownloadLink();
		 if (TextUtils.isEmpty(downLink)) 
			 return false;
	   File apkPath = new File(context.getExternalFilesDir("") + "/temp/"+downloadApkName);  
       if (apkPath.exists()) { 
       	  Cursor cursor = context.getContentResolver().query(Downloaded.CONTENT_URI,  
   				new String[] {  "_data" ,"mimetype", "uri"}, "uri" + "=?", new String[] { downLink }, null);
       	  // Same test as flag 2 in checkApkExist, but nothing is opened or started.
       	  if(cursor==null || cursor.getCount()<1){
       		   isEnd = false;
       	  }else{
       		   isEnd = true;
       	  }
       	  if (cursor != null) cursor.close();
       }else{
       	   isEnd = false;
       }
     return isEnd;
    }
}
