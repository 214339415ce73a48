/*
 * Downloads a page to a file through NetworkHelper and reports only the outcome to its
 * PageDownloadDelegate: 0 with the saved path on completion, -1 on error.
 */
package com.iflytek.business.common.serverinterface;

import android.content.Context;

import com.iflytek.ggread.net.Network;
import com.iflytek.ggread.net.NetworkDelegate;

import java.util.HashMap;
import java.util.zip.CRC32;

import org.apache.http.Header;

//处理页面下载
public class PageDownloadHelper implements NetworkHelper.NewNetworkDelegate{
	private NetworkHelper networkHelper = null;
	private Context context = null;
	private PageDownloadDelegate delegate = null;
	
	public static interface PageDownloadDelegate {
		/**
		 * 返回页面加载状态
		 * */
		public void onNotify(int requestType, int errCode, String fileName);
	}
	
	public PageDownloadHelper(Context theContext, PageDownloadDelegate theDelegate) {
		context = theContext;
		delegate = theDelegate;
		networkHelper = new NetworkHelper(context, this); //new出一个networkHelper，将自己作为参数传入
	}

	public static boolean ckPage(String url) {
		return false;
	}
	
	//实现NetworkHelper中定义的接口
	@Override
	public void onNotify(NetworkHelper netInterface,
			NetworkDelegate.NetworkState nNetworkState, int nResultCode, int requestType,
			byte[] data, int dataLen, String filePath, Header[] receivedHeaders) {
		// CANCELED and any other states are not forwarded to the delegate.
		switch (nNetworkState) {
		case ERROR:			
			delegate.onNotify(requestType, -1, filePath);
			break;
		case COMPLETE:
			delegate.onNotify(requestType, 0, filePath);
			break;
		default :
			break;
		}
	}
	/**
	 * When no file name is given but a directory is, the name is the decimal CRC32 of the URL's
	 * bytes plus the optional suffix, e.g. filePath/<crc>.cache. With neither given, NetworkHelper
	 * keeps the page in memory. A non-positive request type becomes 900, and the call uses GET,
	 * cancels the previous request and sends an empty header map.
	 */
	public int request(String downloadUrl, int requestType,
			String fileName, String filePath, String fileNameSuffix/*fileName后缀*/, boolean cache/*缓存*/) {
		if (fileName == null && filePath != null) {
			CRC32 crc32=new CRC32();
			crc32.update(downloadUrl.getBytes());//用url的crc码作为文件名
			
			fileName = filePath + "/"+String.valueOf(crc32.getValue()) ;
			
			if (fileNameSuffix != null) {
				fileName += fileNameSuffix;
			}
		} 
		if (requestType <= 0) {
			requestType = 900;
		}
		
		return networkHelper.request(downloadUrl, requestType, 
				Network.MethodType.METHOD_GET, cache, true, fileName, new HashMap<String, String>(), null, false);
	}
}
