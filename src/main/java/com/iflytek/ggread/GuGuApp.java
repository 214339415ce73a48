/*
 * Application subclass that, in the main process only, stores itself as the static app instance
 * and runs the one-time ApplicationLoader setup; processes whose name contains :remote or :xpush
 * skip both. It also holds the chapter currently being listened to as static state shared across
 * the process.
 */
package com.iflytek.ggread;

import android.content.Context;

import com.iflytek.ggread.mvp.bean.Chapter;
import com.iflytek.lab.IflyApplication;
import com.iflytek.util.common.IflyHelper;
import com.secneo.mmb.Helper;

public class GuGuApp extends IflyApplication {

	private static GuGuApp instance;

	// 当前收听的章节
	private static Chapter listeningChapter;

	@Override
	public void onCreate() {
		System.out.println("IflyApplication GuGuApp onCreate");
		super.onCreate();

		/*
		 * 首先检查是否在远程进程或者推送进程
		 * 如果是的话就不需要再初始化ApplicationLoader了
		 */
		String currentProcess = IflyHelper.getCurrentProcessName(this);
		// A null process name counts as the main process, so setup still runs.
		boolean isInPushProcess = currentProcess != null
				&& (currentProcess.contains(":remote") || currentProcess
						.contains(":xpush"));
		if (!isInPushProcess) {
			instance = this;
			// 界面，数据库初始化，注意不要在其他的单独的服务里面调用
			ApplicationLoader.getInstance(instance).initApp();
		}
	}

	@Override
	protected void attachBaseContext(Context base) {
		// 加固
		super.attachBaseContext(base);
		// Runs right after the base context is attached, before onCreate.
		Helper.install(GuGuApp.this);
	}

	public static GuGuApp getApp() {
		return instance;
	}

	/** The application context, also in the push processes, where getApp() is null. */
	public static Context getContext() {
		return instance != null ? instance : IflyApplication.getApp();
	}

	public static void setChapter(Chapter chapter) {
		listeningChapter = chapter;
	}

	public static Chapter getChapter() {
		return listeningChapter;
	}
}
