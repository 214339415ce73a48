/*
 * Runs the app's startup setup once per loader instance: a lazily created, process-wide singleton
 * keeps a context, and its first initApp call sets up the database, URL config, statistics and
 * logging, a Picasso instance with a disk cache when external storage is mounted, settings, the
 * dispatcher, the catalog and chapter downloaders, speech, and push. Later initApp calls do
 * nothing.
 */
package com.iflytek.ggread;

import android.content.Context;
import android.os.Environment;

import com.iflytek.business.content.download.CatalogDownloader;
import com.iflytek.business.content.download.ChapterDownloader;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.ggread.config.ConstantConfigs;
import com.iflytek.ggread.config.UrlMiGuConfig;
import com.iflytek.lab.util.Logging;
import com.iflytek.pushclient.PushManager;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.util.common.IflyHelper;
import com.iflytek.util.handler.Dispatch;
import com.iflytek.util.setting.IflySetting;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import java.io.File;

import org.litepal.LitePalApplication;
import org.litepal.tablemanager.Connector;

public final class ApplicationLoader {
	private static final String TAG = "ApplicationLoader";

	private Context mContext;
	/**
	 * Set before any setup step runs, so if a step throws, the loader stays marked as initialised
	 * and a retry skips all setup.
	 */
	private boolean mAppInitFlag = false;

	private static volatile ApplicationLoader mInstance = null;

	private ApplicationLoader(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * The first caller's context is kept, and contexts passed later are ignored; the check runs
	 * under the class lock, so racing callers share one instance.
	 */
	public static ApplicationLoader getInstance(Context context) {
		synchronized (ApplicationLoader.class) {
			if (null == mInstance) {
				mInstance = new ApplicationLoader(context);
			}
		}
		return mInstance;
	}

	/*
	 * 应用程序初始化
	 */
	public void initApp() {
		if (!mAppInitFlag) {
			mAppInitFlag = true;
			// This one flag switches URL config, statistics debug mode and logging below.
			boolean testFlag = IflyHelper.getMetaBoolean("TEST_FLAG");
			// 数据库初始化
			LitePalApplication.initialize(mContext);
			// 从数据库中读取数据
			Connector.getDatabase();
			// 初始化地址配置类
			UrlMiGuConfig.init(mContext, testFlag);
			// 统计初始化
			FlowerCollector.setDebugMode(testFlag);
			// 日志初始化
			Logging.setEnabled(testFlag);
			Logging.d(TAG, "device info:" + IflyHelper.getDeviceInfo(mContext));
			// 初始化网络图片请求
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())) {
				Picasso.Builder builder = new Picasso.Builder(mContext);
				// The cache size limit 52428800 bytes is 50 × 1024 × 1024.
				File picCacheFile = new File(
						ConstantConfigs.K_DOWNLOAD_PATH + "/guguread/download/images");
				// 图片缓存大小 50MB
				builder.downloader(new OkHttpDownloader(picCacheFile,
						52428800L));
				Picasso picasso = builder.build();
				picasso.setLoggingEnabled(true);
				// Picasso throws if its singleton already exists, so this must run before any code
				// uses Picasso's default instance.
				Picasso.setSingletonInstance(picasso);
			}
			// 初始化XML数据管理器
			IflySetting.getInstance().init(mContext);
			// 创建线程池、向DispatchJoB post Runable用
			Dispatch.getInstance();
			// 创建目录下载器、用来下载书籍章节目录
			CatalogDownloader.getInstance(mContext);
			// 创建章节下载器、用来下载书籍章节
			ChapterDownloader.getInstance(mContext);
			// 初始化语音合成、测试
			SpeechUtility.createUtility(mContext, "appid=" + "YOUR_APP_ID"
					+ ",engine_mode=msc");
			// 测试应用程序异常信息捕获
			FlowerCollector.setCaptureUncaughtException(true);
			// 是否只统计彼岸打开的Activity名称false 为统计Fragment和Activity
			FlowerCollector.openPageMode(true);
			// 初始化推送SDK
			PushManager.startWork(mContext.getApplicationContext());
		}
	}
}
