/*
 * Downloads a URL either into a file or into a growing in-memory buffer, with an optional file
 * cache that skips the network when the saved file is less than an hour old. request cancels any
 * running task, clears the per-download state, and then either answers at once from the cached
 * file or opens a .tmp output file and starts the Network task. Network then calls
 * onLoadNetworkData, which appends each received chunk. On completion it renames the .tmp file to
 * its final name, reads it back and passes the bytes to the NewNetworkDelegate. All download state
 * lives in instance fields, so one instance serves one request at a time.
 */
package com.iflytek.business.common.serverinterface;

import android.content.Context;

import com.iflytek.ggread.net.Network;
import com.iflytek.ggread.net.NetworkDelegate;
import com.iflytek.lab.util.Logging;
import com.iflytek.util.common.Compress;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Map;

import org.apache.http.Header;

/**
 * 网络请求包装类，下载数据到内存或文件，并带本地缓存
 * 
 */
public class NetworkHelper implements NetworkDelegate {
	private Context context = null;
	private NewNetworkDelegate delegate = null;
	private Network network = null;
	/**
	 * One hour in milliseconds: 1000 * 60 * 60 = 3,600,000. A cached file younger than this is
	 * served without a network request.
	 */
	public static final int PAGE_CACHE_DELAY = 1000 * 60 * 60; 
	
	private static final String TAG = "NetworkHelper";
	
	/**
	 * Registers itself as the Network delegate, so every download callback for this instance
	 * arrives in onLoadNetworkData.
	 */
	public NetworkHelper(Context theContext, NewNetworkDelegate theDelegate) {
		delegate = theDelegate;
		context = theContext;
		network = new Network(context);
		network.setDelegate(this);
	}
	
	public void destroy() {
		if (network != null) {
			network.destroy();
		}
	}
	
    public void cancelRequest() {
    	if (network != null) {
    		network.cancelRequest();
    	}
    }

    //网络请求下载数据
    private String currRequestUrl;
    private String fileName;
    private byte[] data;
    private int dataLen = 0;
    private boolean resetData = true;
    private boolean writeFailed = false;
    private static final String fileTempExt = ".tmp";
    
    private FileOutputStream fileStream;
    
    /**
     * Closes any open temp-file stream and clears the file name, memory buffer and write-failure
     * flag, so the next download starts empty. It runs before each request and on every terminal
     * callback.
     */
    private void resetData() {
    	if (fileStream != null) {
    		try {
    			fileStream.close();
    		}catch (Exception e) {
				Logging.e(TAG, e.getMessage());
			}
    		fileStream = null;
    	}
    	
    	fileName = null;
    	data = null;
    	dataLen = 0;
    	writeFailed = false;
    }
    
	public int request(String url, int requestType, Network.MethodType method, boolean cache, 
			boolean cancelPrevRequest, String fileNameToSave, Map<String, String> headers, 
			String szPostBody, boolean bHttp2) {			
		int nReturn = 0;
		if (network != null) {
			// The old task is cancelled before the state is reset, so a stale task cannot append
			// into the buffers of the new request.
			network.cancelRequest();
			
			if (resetData) {
				resetData(); //考虑是否进行初始化
			}else {
				resetData = true; //如果不初始化，需要重置
			}
			
			if (fileNameToSave != null) {
				// checkFileNeedUpdate returns false only when the file exists and was modified
				// less than PAGE_CACHE_DELAY ago. For example, a file modified 30 minutes ago
				// gives 1,800,000 < 3,600,000, so the cache is used.
				if (cache && !checkFileNeedUpdate(fileNameToSave, PAGE_CACHE_DELAY)) { //调用一个本地的cache 
					currRequestUrl = url;
					FileInputStream inputStream = null;
					byte[]buff = null;
					int buffLen = 0;
					try {
						inputStream = new FileInputStream(fileNameToSave);
						// available() is taken as the full file size, and the file is read in one
						// call.
						buffLen = inputStream.available();
						buff = new byte[buffLen];
						inputStream.read(buff);
					}catch (Exception e) {
						Logging.e(TAG, e.getMessage());
						buff = null;
						buffLen = 0;
						
					}
					finally {
						if (inputStream != null) {
							try {
								inputStream.close();	
							}catch (Exception e) {
								Logging.e(TAG, e.getMessage());
								
							}
						}
					}
					// The cached answer is delivered synchronously, with no response headers,
					// before request returns 1.
					if (delegate != null && buff != null && buffLen > 0) {
						delegate.onNotify(this, NetworkState.COMPLETE, 0, requestType, 
								buff, buffLen, fileNameToSave, null);
					} else if (buff == null || buffLen <= 0) {
						// An unreadable or empty cache file falls back to a real download: the
						// call is repeated with cache set to false, which then takes the else
						// branch.
						return request(url, requestType, method, false, cancelPrevRequest, fileNameToSave, headers, szPostBody, bHttp2);
					}
					
					return 1;
				}else {
					// The old final file and temp file are deleted first. Data goes to name.tmp
					// and is renamed to the final name only when the download completes without a
					// write failure.
					fileName = new String(fileNameToSave);
					String szFileName = fileName + fileTempExt;
					File deleteFile = new File(fileName);
					deleteFile.delete();
					deleteFile = new File(szFileName);
					deleteFile.delete();
					try {
						fileStream = new FileOutputStream(szFileName);
					}catch (Exception e) {
						Logging.e(TAG, e.getMessage());
						// With fileName null and no stream, the received data is kept in memory
						// instead.
						fileName = null;
					}
				}
			}
			// Returns Network's own result code; 0 is returned when network is null.
			nReturn = network.startNetworkTask(url, requestType, method, headers, szPostBody, bHttp2); //调用下载函数
		}
		
		return nReturn;
	}
	
	//实现NetworkDelegate的onLoadNetworkData，下载数据 
	@Override
	public void onLoadNetworkData(NetworkState nState, int nDownloadType, Header []receivedHeaders, byte[] receivedData,
			int receivedDataLen, int nNetworkMode) {
		// Each terminal state (ERROR, COMPLETE, CANCELED) calls resetData before notifying, so the
		// fields are clean for the next request.
		switch (nState) {
		case ERROR:
			resetData(); //如果错误，移走所有数据 
			if (delegate != null) {
				delegate.onNotify(this, NetworkState.ERROR, 0, nDownloadType, null, 0, null, null);
			}
			break;
		case RECEIVED_DATA:
			if (receivedData != null && receivedDataLen > 0) {
				if (fileStream != null) { //文件流如果不为空，写入数据 
					try {
						fileStream.write(receivedData, 0, receivedDataLen);	
					}catch (Exception e) {
						Logging.e(TAG, e.getMessage());
						writeFailed = true;
					}
				}
				else {
					//没有文件流时数据保存在内存中
					byte []newData = new byte[dataLen + receivedDataLen];
					if (newData != null) {
						// Without a file stream, each chunk reallocates the buffer and copies the
						// old bytes plus the new ones. For example, 100 buffered bytes and 50
						// received bytes give a 150-byte array with dataLen 150.
						if (data != null) {
							System.arraycopy(data, 0, newData, 0, dataLen);
							System.arraycopy(receivedData, 0, newData, dataLen, receivedDataLen);
							dataLen += receivedDataLen;
						}
						else {
							System.arraycopy(receivedData, 0, newData, 0, receivedDataLen);
							dataLen = receivedDataLen;
						}
						
						data = newData;	
					}
				}
			}
			break;
		case COMPLETE:
			// A failed write during RECEIVED_DATA turns the whole download into an ERROR. The temp
			// name is built before resetData clears fileName.
			if (writeFailed) {
				String failedName = fileName + fileTempExt;
				resetData();
				new File(failedName).delete();
				if (delegate != null) {
					delegate.onNotify(this, NetworkState.ERROR, 0, nDownloadType, null, 0, null, null);
				}
				break;
			}
			byte[] theData = null;
			int theDataLen = 0;
			
			if (fileStream != null) { //文件流不为空
				try {
					fileStream.close ();	
				} catch (Exception e) {
					Logging.e(TAG, e.getMessage());
				}
				fileStream = null;
				
				// The temp file becomes the final file, and the whole file is then read back so
				// the delegate gets the bytes as well as the path.
				File oldFile = new File (fileName + fileTempExt);
				File newFile = new File (fileName);
				oldFile.renameTo(newFile);
				oldFile.delete();
				
				try {
					FileInputStream inputStream = new FileInputStream(fileName); //读取缓存数据
					theData = new byte[inputStream.available()];
					inputStream.read(theData);
					theDataLen = theData.length;
					inputStream.close();
				}
				catch (Exception e) {
					Logging.e(TAG, e.getMessage());
				}
				
			}else {
				// In memory mode the accumulated buffer is handed over directly.
				theData = data;
				theDataLen = dataLen;
			}
			//解gz
			int nResultCode = 0;
			boolean gz = false;
			if (gz && theData != null && theDataLen > 0) {
				try {
					theData = Compress.unGZip(theData);
					theDataLen = theData.length;
					if (theDataLen > 0 && fileName != null) {
						try {
							FileOutputStream unZipStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
							unZipStream.write(theData);
							unZipStream.close();
						}
						catch (Exception e) {
							Logging.e(TAG, e.getMessage());
							theData = null;
							theDataLen = 0;
						}
					}
				}
				catch (Exception e) {
					Logging.e(TAG, e.getMessage());
					theData = null;
					theDataLen = 0;
				}
			}
			// The file name is captured before resetData nulls it; in memory mode it is null.
			String theFileName = fileName;
			resetData();
			if (delegate != null) {
				// Exceptions thrown by the delegate are caught and logged, so they do not
				// propagate back into the Network callback.
				try {
					delegate.onNotify(this, NetworkState.COMPLETE, nResultCode, nDownloadType, 
						theData, theDataLen, theFileName, receivedHeaders);	
				}
				catch (Exception e) {
					Logging.e(TAG, e.getMessage());
				}
			}
			break;
		case CANCELED:
			resetData();
			if (delegate != null) {
				delegate.onNotify(this, NetworkState.CANCELED, 0, nDownloadType, null, 0, null, null);
			}
			break;
		default :
			break;
		}
	}

	@Override
	public void onUpdateState(NetworkState nState, int nNetworkMode,
			Header[] receivedHeaders, byte[] data, int nSize, int totalBytes) {
	}
	
	/**
	 * 比较文件的缓存时间（系统时间与此文件最后修改的系统时间之差）是否大于等于生命周期（有效时间）
	 * 
	 * @param filePath
	 *            将比较的文件名和路径
	 * @param invalidateValue
	 *            缓存数据的生命周期
	 * @return 是否缓存时间大于等于生命周期
	 */
	public static boolean checkFileNeedUpdate(String filePath, long invalidateValue) {
		// Returns true (update needed) when the file is missing or its age is at least
		// invalidateValue milliseconds.
		boolean result = true;
		File file = new File(filePath);
		// 文件是否存在
		if (file.exists()) {
			long fileTime = file.lastModified(); //最后修改时间
			long currentTime = System.currentTimeMillis();
			// 缓存时间小于生命周期时不需要更新
			if((currentTime - fileTime) < invalidateValue) {
				result = false;
			}
		}
		return result;
	}
	
	/**
	 * Receives COMPLETE with the data and, for file downloads, the saved path. ERROR and CANCELED
	 * arrive with null data and zero length.
	 */
	public interface NewNetworkDelegate {		
		public void onNotify(NetworkHelper netInterface,
				NetworkDelegate.NetworkState nNetworkState, int nResultCode,
				int requestType, byte[] data, int dataLen, String filePath, Header []receivedHeaders);
	}
}
