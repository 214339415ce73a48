/*
 * Downloads a book's purchased chapters one at a time, stores each as an encrypted file, and
 * reports start, progress, success and error codes to an IChapterDownloadListener.
 * downloadPurchasedChapters resets the state and asks the server interface for a page of chapter
 * info. interfaceNotify routes that reply to procChaptersDownloadInfo, which starts
 * downloadDataStart. That loop walks currentSize through the batch, skips chapters whose file
 * already exists, and requests the next page when it crosses a page boundary. Otherwise it sends
 * one OkHttp request, whose reply goes through procChaptersDownloadData and re-enters the loop.
 * All progress lives in shared instance fields, so an instance runs only one batch at a time.
 */
package com.iflytek.business.content.download;

import android.content.Context;
import android.util.Log;

import com.iflytek.business.common.serverinterface.InterfaceRequest;
import com.iflytek.business.common.serverinterface.ServerInterface;
import com.iflytek.ggread.net.NetworkDelegate;
import com.iflytek.lab.util.Logging;
import com.iflytek.util.common.AESUtil;
import com.iflytek.util.common.MD5Util;
import com.iflytek.util.handler.Dispatch;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;

public class ChapterDownloader implements ServerInterface.ServerInterfaceDelegate {
	private ServerInterface mInterface;
	/**
	 * Shared instance handed out by getInstance; it is created on the first call and kept
	 * afterwards.
	 */
	private static ChapterDownloader mInstance = null;
	
	private IChapterDownloadListener mListener;
	/**
	 * Current page of chapter info from the server; it is replaced on each page reply and set to
	 * null while the next page is requested.
	 */
	private DownloadChapters chapters;
	private DownloadChapterInfo currentDownloadChapterInfo;
	
	private String contentId;
	private int startIndex;
	private int endIndex;
	
	//计算下载进度
	private int currentSize;
	/**
	 * Chapter count the server reports for the whole batch; currentSize is the 1-based position in
	 * it of the chapter being handled.
	 */
	private int totalSize;
	
	//记录页码
	private int pageIndex;
	/**
	 * Chapters per page; both the page request and getInfo's index into the page list use it.
	 */
	private int pageSize;
	/**
	 * False right after a page has been loaded, so downloadDataStart does not treat the first
	 * chapter of the new page as another boundary; it is set true once that chapter is processed.
	 */
	private boolean pageFlag;
	//记录停止下载标志
	private boolean stopFlag;
	//记录章节具体下载索引
	private int chapterIndex;
	//记录当前是否下载完毕
	private boolean downloadFlag;
	private final static String TAG = "ChapterDownloader";
	private final static int TIME_OUT = 30;
	
	
	public ChapterDownloader(Context context) {
		mInterface = new ServerInterface(context, this);
	}
	
	/**
	 * Later calls return the first instance and ignore their context.
	 */
	public static ChapterDownloader getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new ChapterDownloader(context);
		}
		return mInstance;
	}
	
	private void downloadCancel() {
		// The listener is copied before posting because downloadPurchasedChapters calls init()
		// right after, which clears mListener; the previous listener still receives 1001.
		final IChapterDownloadListener listener = mListener;
		if (listener != null) {
			Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
				
				@Override
				public void run() {
					listener.onError(1001);
				}
			}, 0);
		}
		downloadFlag = false;
	}
	
	private void downloadNetworkError() {
		if (mListener != null) {
			Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
				
				@Override
				public void run() {
					mListener.onError(1002);
				}
			}, 0);
		}
		downloadFlag = false;
	}
	
	private void downloadDataError() {
		if (mListener != null) {
			Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
				
				@Override
				public void run() {
					mListener.onError(1003);					
				}
			}, 0);
		}
		downloadFlag = false;
	}
	
	private void downloadSuccess() {
		if (mListener != null) {
			Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
				
				@Override
				public void run() {
					mListener.onSuccess("1000");
				}
			}, 0);
		}
		downloadFlag = false;
	}
	
	//添加开始下载监听
	private void downloadStart() {
		if (mListener != null) {
			mListener.onStart();						
		}
		downloadFlag = true;
	}
	
	//停止下载
	private void downloadStop(){
		// Unlike the other error paths, 1004 is delivered on the calling thread rather than posted
		// to the UI thread.
		if (mListener != null) {
			mListener.onError(1004);						
		}
		downloadFlag = false;		
	}
	
	private void init() {
		mListener = null;
		
		//下载进度进行初始化
		totalSize = 0;
		// Chapters are counted from 1, so currentSize and pageIndex start at 1.
		currentSize = 1;
		pageIndex = 1;
		pageSize = 50;
		pageFlag = false;
		stopFlag = false;
		downloadFlag = false;
	}
	
	private void procChaptersDownloadInfo(String reponse) {
		try {
			chapters = BookDownloadHelper.parseJsonChapters(reponse);
		} catch (Exception e) {
			e.printStackTrace();
			downloadDataError();
			return;
		}
		// A null parse result ends processing with no callback, and downloadFlag stays true.
		if (chapters == null) {
			return;
		}
		totalSize = chapters.getTotalSize();	
		pageFlag = false;
		downloadDataStart();
		
	}
	
	private void setChapterIndex() {
		//首先要获得LIST
		currentDownloadChapterInfo = getInfo();
		if (currentDownloadChapterInfo != null) {
			chapterIndex = currentDownloadChapterInfo.getChapterIndex();
		}
	}
	
	/**
	 * 
	 * @param reponse
	 * JSON解析后，获取要下载的数据
	 */
	private void procChaptersDownloadData(String reponse, String md5) {
		// The chapter is looked up again here so that chapterIndex names the file for the chapter
		// just received.
		setChapterIndex();
		try {
			// Only a body whose MD5 matches the md5 response header is written; a mismatch writes
			// no file, but the chapter is still counted and the loop moves on.
			if (MD5Util.getMD5(reponse).equals(md5)) {
				String name = String.format(BookDownloadConstants.PATH_BOOK_CHAPTER, contentId, chapterIndex);
				BookDownloadHelper.writeDataToFile(name, AESUtil.encrypt("iflytek_lereader", reponse));
			}
		} catch (Exception e) {
			e.printStackTrace();	
			downloadDataError();
			return;
		}	
		mListener.onProgress(totalSize, currentSize, chapterIndex, 0);
		// Example: with totalSize 120, handling chapter 120 ends the batch with success, and any
		// lower position advances to the next one.
		if (currentSize == totalSize) {
			//进行下载成功回调,要在Android主线程
			downloadSuccess();
		} else {
			currentSize++;
			downloadDataStart();
		}
		
	}
	
	private void downloadDataStart() {
		// A stop request takes effect only here, between chapters, and only if chapters remain;
		// after the last chapter the batch ends normally.
		if (stopFlag && currentSize < totalSize) {
			downloadStop();
			return;
		}
		// No chapters reported: returns without any callback.
		if (currentSize == 1 && totalSize == 0) {
			return;
		}
		while (true) {
			setChapterIndex();
			
			// Example: with pageSize 50, currentSize 51 gives 51 % 50 == 1, so pageIndex becomes
			// 2. With totalSize 120 there are ceil(120/50) = 3 pages, so page 2 is requested. Its
			// reply re-enters this loop with pageFlag false, and chapter 51 is then processed.
			if (pageFlag && currentSize != 1) {
				if (currentSize % pageSize == 1) {
					pageIndex++;
					if (pageIndex <= Math.ceil((double) (totalSize)
							/ pageSize)) {
						chapters = null;
						downloadChapterInfoStart();				
					}		
					return;
				}
			}
			pageFlag = true;
			if (currentSize > totalSize) {
				downloadSuccess();
				return;
			}
			// A missing file means one network request; the loop resumes from
			// procChaptersDownloadData when the reply arrives.
			if (!isChapterCached(contentId, chapterIndex)) {				
				downloadData();	
				return;
			}
			// Chapters already on disk are reported as progress and skipped without a request.
			mListener.onProgress(totalSize, currentSize, chapterIndex, 0);
			if (currentSize == totalSize) {
				//进行下载成功回调,要在Android主线程
				downloadSuccess();
				return;
			}
			currentSize++;
		}
	}
	
	/**
	 * 数据下载
	 */
	private void downloadData() {
		if (isChapterCached(contentId, chapterIndex)) {
			return;
		}
		if (chapters == null)
			return;

		// Without chapter info for this position there are no sign, chapterurl and timestamp
		// headers, so the batch ends with 1003.
		Map<String, String> header = setRequestHeader(currentDownloadChapterInfo);
		if (header != null) {
			// Every chapter in the page uses the page's single download URL; the headers carry the
			// per-chapter values.
			String url = chapters.getDownloadUrl();
			downloadChapterContent(url, header);
		} else {
			downloadDataError();
		}
	}
	
	private DownloadChapterInfo getInfo() {
		DownloadChapterInfo info = null;
		//首先要获得LIST
		List<DownloadChapterInfo> lists = chapters.getLists();
		int index = 0;
		// Maps the 1-based batch position to a 0-based index in the current page: with pageSize
		// 50, currentSize 50 gives 49, while 51 and 1 both give 0.
		if (currentSize % pageSize == 0 ) {
			index = pageSize -1;
		} else {
			index = currentSize % pageSize -1;
		}
		// Returns null when the list is missing or shorter than the index.
		if (lists != null) {
			if (lists.size()> index) {
				info = lists.get(index);
			}
		}
		return info;
	}
	
	void setChapterDownloadListener(IChapterDownloadListener listener) {
		mListener = listener;
	}
	
	void stopDownload() {
		// Only sets the flag; a request in flight still completes, and the stop is reported when
		// downloadDataStart next runs.
		stopFlag = true;
		downloadFlag = false;
	}
	
	boolean isDownloading() {
		return downloadFlag;
	}
	
	int downloadPurchasedChapters (String contentId, int startIndex,IChapterDownloadListener listener) {
		// Passes an endIndex of 0, which leaves endchapterindex out of the request.
		return downloadPurchasedChapters(contentId, startIndex, 0, listener);
	}
	
	/**
	 * 
	 * @param contentId 章节目录所属的内容id
	 * @param listener 监听信息
	 * @return
	 * 0:success
	 * -1:contentid为空，listener为空
	 */
	int downloadPurchasedChapters (String contentId, int startIndex, int endIndex, IChapterDownloadListener listener) {
		if (contentId == null || listener == null) {
			return -1;
		}
		// A null argument has already returned -1 without touching the running batch; past that
		// point the previous batch's listener gets 1001 before the state is reset.
		downloadCancel();
		this.contentId = contentId;
		this.startIndex = startIndex;
		this.endIndex = endIndex;
		init();
		mListener = listener;
		downloadStart();
		//下载章节第一页数据
		downloadChapterInfoStart();
		return 0;
	}
	
	private void downloadChapterInfoStart () {
		String params = String.format("contentid=%s&startchapterindex=%d&pageindex=%d&pagesize=%d", 
				this.contentId, this.startIndex, this.pageIndex, this.pageSize);
		if (endIndex != 0) {
			params = params +"&endchapterindex=" + endIndex;
		}
		InterfaceRequest.downloadChapterInfo(mInterface, this, params,false, false);	
	}
	
	/**
	 * 
	 * @param info 章节详情
	 */
	private Map<String, String> setRequestHeader(DownloadChapterInfo info) {
		Map<String, String> header = null;
		if (info != null) {
			header = new HashMap<String, String>();
			header.put("sign", info.getSign());
			header.put("chapterurl", info.getChapterUrl());
			header.put("timestamp", info.getTimeStamp());
		}
		return header;
	}
	
	private boolean isChapterCached(String contentId, int index) {
		boolean isCache = false;
		if (contentId != null) {
			// Uses the same path format as the write in procChaptersDownloadData, so a chapter
			// written once is skipped on later runs.
			File file = new File(String.format(BookDownloadConstants.PATH_BOOK_CHAPTER, contentId, index));
			isCache = file.exists();
		}
		return isCache;
	}
	@Override
	public void interfaceNotify(ServerInterface theInterface,
			NetworkDelegate.NetworkState nNetworkState, int nResultCode,
			int nSerialNumber, byte[] baPayLoad, int nPayLoadLen,
			String sSerialUTF8, Header[] baHeader) {
		switch(nNetworkState) {
		case ERROR:
			downloadNetworkError();
			break;
		case COMPLETE:
			// A non-zero result code produces no callback.
			if (nResultCode == 0) {
				String responseStr = null;
				if (baPayLoad != null && nPayLoadLen > 0) {
					try {
						responseStr = new String(baPayLoad, "UTF-8");
					} catch (Exception e) {
						Log.e(TAG, e.getMessage());
					}
				}
				// Replies with serial 65542 go to procChaptersDownloadInfo; replies with 65543
				// need an md5 header and go to procChaptersDownloadData.
				switch (nSerialNumber) {
				case 65542:
					if (responseStr != null) {
						procChaptersDownloadInfo(responseStr);
					} else {
						downloadNetworkError();
					}
					break;
				case 65543:
					if (responseStr != null) {
						String md5 = BookDownloadHelper.getHeaderValue(baHeader, "md5");
						if (md5 != null) {
							procChaptersDownloadData(responseStr, md5);
						} else {
							downloadNetworkError();
						}
					} else {
						downloadNetworkError();
					}
					break;
				}
			}
			break;
		case CANCELED:
			downloadCancel();
			break;
		default:
			break;
		}
		
	}
	
	private void  downloadChapterContent(final String url,
			final Map<String, String> headers) {
		Request.Builder builder = new Request.Builder();
		builder.url(url);
		
		for (String key : headers.keySet()) {
			builder.addHeader(key, headers.get(key));
		}
		final Request request = builder.build();
		Headers requestHeaders = request.headers();
		Logging.d(TAG, "[URL] " + url);
		String key;
		// Logs each header name with its value taken from the passed map.
		for (int i = 0; i < requestHeaders.size(); i++) {
			key = requestHeaders.name(i);
			Logging.d(TAG, "[REQUEST Header] " + key + ":" + headers.get(key));
		}
		
		// A new client is built for each chapter, with 30-second connect and read timeouts;
		// enqueue runs the callbacks off the UI thread.
		OkHttpClient okHttpClient = new OkHttpClient();
		okHttpClient.setConnectTimeout(TIME_OUT, TimeUnit.SECONDS);
		okHttpClient.setRetryOnConnectionFailure(true);
		okHttpClient.setReadTimeout(TIME_OUT, TimeUnit.SECONDS);
		okHttpClient.newCall(request).enqueue(new Callback() {

			@Override
			public void onFailure(Request request, IOException e) {
				e.printStackTrace();
				com.iflytek.util.handler.Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
					@Override
					public void run() {
						// Reports a network error; no new request is made here.
						downloadNetworkError();
					}
				}, 0);
				Logging.d(TAG, "[REQUEST ERROR]" + "   URL:" + url);
			}

			@Override
			public void onResponse(com.squareup.okhttp.Response response) throws IOException {
				try {
					final String responseStr = response.body().string();
					Logging.d(TAG, "[REQUEST SUCCESS]" + " URL:" + url);

					final String md5 = response.header("md5");
					
					// A successful response with an md5 header goes straight to
					// procChaptersDownloadData on the callback thread. Without the header the
					// batch ends with 1002, and non-success codes are posted to the UI thread as
					// 1003.
					if (response.isSuccessful()) {
						if (md5 != null) {
							procChaptersDownloadData(responseStr, md5);
						} else {
							downloadNetworkError();
						}
					} else {
						com.iflytek.util.handler.Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
							@Override
							public void run() {
								downloadDataError();
							}
						}, 0);
					}
				} catch (Exception e) {
					e.printStackTrace();
					com.iflytek.util.handler.Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
						@Override
						public void run() {
							downloadDataError();
						}
					}, 0);
				}
			}
		});

		
	}
}
