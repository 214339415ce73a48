package com.iflytek.business.page;

import android.content.Context;

import com.iflytek.business.common.serverinterface.InterfaceRequest;
import com.iflytek.business.common.serverinterface.ServerInterface;
import com.iflytek.business.interfaces.HttpRequestDelegate;
import com.iflytek.ggread.GuGuApp;
import com.iflytek.ggread.config.ConstantConfigs;
import com.iflytek.ggread.net.NetworkDelegate;
import com.iflytek.pay.interfaces.IObserver;
import com.iflytek.util.handler.Dispatch;

import org.apache.http.Header;

/**
 * @Description: HTML Page Downloader
 */
public class PageDownloader {
	protected static final String TAG = PageDownloader.class.getSimpleName();

	private String mPageFile = null;
	private static PageDownloader mInstance = null;
	private Context mContext;

	private PageDownloader() {
		mContext = GuGuApp.getApp();
	}

	/**
	 * Creates the instance on the first call; every later call returns that same object.
	 */
	public static PageDownloader getInstance() {
		if (mInstance == null) {
			mInstance = new PageDownloader();
		}
		return mInstance;
	}

	/**
	 * @return the mPageFile
	 */
	public String getPageFile() {
		return mPageFile;
	}

	/**
	 * @param mPageFile
	 *            the mPageFile to set
	 */
	public void setPageFile(String mPageFile) {
		this.mPageFile = mPageFile;
	}

	/**
	 * The observer is attached and told onStart on the caller's thread before the request runs;
	 * the request itself starts after a 50 delay on the executor.
	 */
	public void downloadWebPage(IObserver observer, final String url) {
		mPageDownloader.setObserver(observer);
		if (observer != null)
			observer.onStart();

		Dispatch.getInstance().postRunnableByExecutors(new Runnable() {
			@Override
			public void run() {
				// Cleared first so getPageFile returns null while this download is pending, and
				// stays null if it ends in error.
				mPageFile = null;
				InterfaceRequest.pluginDownloadFile(
						mPageDownloader.getServerInterface(mContext),
						mPageDownloader, 0, url, null,
						ConstantConfigs.pageCachePath, ".cache", true, false,
						false);
			}
		}, 50);
	}

	HttpRequestDelegate mPageDownloader = new HttpRequestDelegate() {
		@Override
		public void interfaceNotify(ServerInterface theInterface,
				NetworkDelegate.NetworkState nNetworkState, int nResultCode, int requestType,
				byte[] data, int dataLen, String fileName, Header[] headers) {
			super.interfaceNotify(theInterface, nNetworkState, nResultCode,
					requestType, data, dataLen, fileName, headers);

			// ERROR and any state other than COMPLETE both report onError(4098) on the UI thread.
			if (nNetworkState == NetworkDelegate.NetworkState.ERROR) {
				if (mRequestObserver != null) {
					Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
						@Override
						public void run() {
							mRequestObserver.onError(4098);
						}
					}, 0);
				}
			} else if (nNetworkState == NetworkDelegate.NetworkState.COMPLETE) {
				if (fileName != null) {
					mPageFile = "file://" + fileName;
					mResult.setState(4096);
				} else {
					// COMPLETE without a file name still goes to onResult, but with state 4098.
					mResult.setState(4098);
				}

				if (mRequestObserver != null) {
					Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
						@Override
						public void run() {
							mRequestObserver.onResult(mResult);
						}
					}, 0);
				}
			} else {
				if (mRequestObserver != null) {
					Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
						@Override
						public void run() {
							mRequestObserver.onError(4098);
						}
					}, 0);
				}
			}
		}
	};
}
