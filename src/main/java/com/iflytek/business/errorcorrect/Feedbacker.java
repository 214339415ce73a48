/*
 * Sends three kinds of user feedback to the server, and keeps a per-book record of feedback values
 * in a JSON file on external storage. Each send method creates its own HttpRequestDelegate from
 * newFeedbackDelegator, attaches the caller's observer and calls onStart. It then posts a Runnable
 * through Dispatch that gathers the user id, channel code and app version and calls
 * InterfaceRequest.PluginSendFeedBack with that delegate. The server reply comes back to the
 * delegate's interfaceNotify, which reports a Result or an error code to the observer.
 * saveFeedbackRecord and getFeedbackRecord share only the file path pattern.
 */
package com.iflytek.business.errorcorrect;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.iflytek.business.common.Result;
import com.iflytek.business.common.serverinterface.InterfaceRequest;
import com.iflytek.business.common.serverinterface.ServerInterface;
import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.business.content.download.BookDownloadHelper;
import com.iflytek.business.interfaces.HttpRequestDelegate;
import com.iflytek.ggread.net.NetworkDelegate;
import com.iflytek.lab.util.Logging;
import com.iflytek.pay.interfaces.IObserver;
import com.iflytek.util.common.JsonUtil;
import com.iflytek.util.handler.Dispatch;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.apache.http.Header;
import org.json.JSONObject;

public class Feedbacker{	
	protected final static String TAG = "Feedbacker";
	private Context mContext;
	private static Feedbacker mInstance = null;
	
	// 反馈记录文件，按书籍编号存放，内容为 类型 -> 数值 的JSON映射
	public final static String PATH_BOOK_FEEDBACK = Environment.getExternalStorageDirectory().getPath() + "/guguread/download/content/%s/feedback_record.g";

	
	public Feedbacker(Context context){
		mContext = context;
	}
	
	/**
	 * Creates the shared instance on the first call and keeps that first context; later calls
	 * return the same instance and ignore their argument.
	 */
	public static Feedbacker getInstance(Context context){
		if (null == mInstance){
			mInstance = new Feedbacker(context);
		}
		return mInstance;
	}
	
	//------------------HttpRequestDelegate-------------------------
	private HttpRequestDelegate newFeedbackDelegator() {
		// Builds the reply handler that every send method uses; it reports to mRequestObserver,
		// the observer that the send method stored with setObserver.
		return new HttpRequestDelegate(){
			@Override
			public void interfaceNotify(ServerInterface theInterface,NetworkDelegate.NetworkState nNetworkState,
				int nResultCode, int targetid, final byte[] body, final int nBodyLen,final String nRequestId,Header[] headers){
				// The base call stores the decoded body in the delegate's own mResult; the
				// observer instead receives the separate Result built below.
				super.interfaceNotify(theInterface,nNetworkState, nResultCode,targetid,body, nBodyLen,nRequestId,headers);
				Result result = new Result();
				Logging.d(TAG, "InterfaceNotify ");
				// An ERROR state and any state other than COMPLETE both end in onError(4099),
				// never onResult.
				if (nNetworkState == NetworkDelegate.NetworkState.ERROR) {
					if (mRequestObserver!= null)
						mRequestObserver.onError(4099);
				} else if (nNetworkState == NetworkDelegate.NetworkState.COMPLETE) {
					String strResult  = null;
					if (body != null && nBodyLen > 0) {
						try {
							strResult = new String(body, "UTF-8");
						} catch (Exception e) {
							
						}
					}
					// If the body was empty or could not be decoded, no state is set, yet onResult
					// still receives this Result.
					if (strResult != null) {
						try {
							Logging.i(TAG, "result json str : " + strResult);
							JSONObject object = new JSONObject(strResult);
							if (object != null) {
							    // The reply must hold an integer "status", and
							    // InterfaceRequest.isRequestSuccess chooses between state 4096 and
							    // 4098; a missing status or invalid JSON falls into the catch and
							    // gives 4099.
							    int err = object.getInt("status");
							    if (InterfaceRequest.isRequestSuccess(err)) {
							    	result.setState(4096);
							    } else {
							    	result.setState(4098);
							    }
							}
						} catch (Exception e) {
							e.printStackTrace();
							result.setState(4099);
						}
					}
					if (mRequestObserver!= null)
						mRequestObserver.onResult(result);
				} else {
					if (mRequestObserver!= null)
						mRequestObserver.onError(4099);
				}
			}
		};
	}
		
	public  void syncPostErrCorrect(final String content,final String multiType,IObserver observer) {
			// Each call uses its own delegate, so its observer is not replaced by a later call.
			final HttpRequestDelegate delegator = newFeedbackDelegator();
			delegator.setObserver(observer);
			if (observer != null)	
				observer.onStart();
			// onStart has already run in the caller; the request itself is built inside this
			// Runnable, which is posted through Dispatch with zero delay.
			Dispatch.getInstance().postDelayed(new Runnable(){
				@Override
				public void run() {			
					String tmpContent = null;
					try {
						 tmpContent = URLEncoder.encode(content,"UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} 
					String userid;
					// Without a plugin user id, a random one is made from the digits of
					// Math.abs(nextLong()); Math.abs leaves Long.MIN_VALUE negative, so such an id
					// can start with "-".
					if (SystemInfo.pluginUserlID == null)
					{
						userid = "" + Math.abs(new Random().nextLong());	
					}else
					{
						userid = SystemInfo.pluginUserlID;
					}
					// Ids are cut to 15 characters, e.g. "1234567890123456789" becomes
					// "123456789012345".
					if (userid.length() > 15) {
						userid = userid.substring(0, 15);
					}
					Log.i("userid", userid);
					String channelcode =SystemInfo.pluginChannelID;
					String version = "";
					try {
						// versionName stays "" when the package lookup throws.
						version = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
					} catch (Exception e) {
						e.printStackTrace();
					}
					String tmpMultiType = null;
					try {
						tmpMultiType = URLEncoder.encode(multiType,"UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} 
					// Sends feedback code 3 together with the encoded multiType; the other two
					// senders use the overload without that argument.
					InterfaceRequest.PluginSendFeedBack( delegator.getServerInterface(mContext), delegator, userid, tmpContent,3, tmpMultiType, channelcode, version, null, true);
				}
			}, 0);
		}
	
	/**
	 * Same steps as syncPostErrCorrect, but sends feedback code 2 and no multiType.
	 */
	public  void syncPostBookUrgeInfo(final String content,IObserver observer){
		final HttpRequestDelegate delegator = newFeedbackDelegator();
		delegator.setObserver(observer);
		if (observer != null)	
			observer.onStart();
		Dispatch.getInstance().postDelayed(new Runnable(){
			@Override
			public void run() {			
				String tmpContent = null;
				try {
					 tmpContent = URLEncoder.encode(content,"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} 
				String userid;
				if (SystemInfo.pluginUserlID == null)
				{
					userid = "" + Math.abs(new Random().nextLong());	
				}else
				{
					userid = SystemInfo.pluginUserlID;
				}
				if (userid.length() > 15) {
					userid = userid.substring(0, 15);
				}
				Log.i("userid", userid);
				String channelcode =SystemInfo.pluginChannelID;
				String version = "";
				try {
					version = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
				} catch (Exception e) {
					e.printStackTrace();
				}
				 InterfaceRequest.PluginSendFeedBack( delegator.getServerInterface(mContext), delegator, userid, tmpContent,2, channelcode, version, null, true);
			}
		}, 0);
	}
	
	//书籍未更完
	public  void syncPostBookNotCmplInfo(final String content,IObserver observer) {
		// Same steps as syncPostBookUrgeInfo, but sends feedback code 10.
		final HttpRequestDelegate delegator = newFeedbackDelegator();
		delegator.setObserver(observer);
		if (observer != null)	
			observer.onStart();
		Dispatch.getInstance().postDelayed(new Runnable(){
			@Override
			public void run() {			
				String tmpContent = null;
				try {
					 tmpContent = URLEncoder.encode(content,"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} 
				String userid;
				if (SystemInfo.pluginUserlID == null)
				{
					userid = "" + Math.abs(new Random().nextLong());	
				}else
				{
					userid = SystemInfo.pluginUserlID;
				}
				if (userid.length() > 15) {
					userid = userid.substring(0, 15);
				}
				Log.i("userid", userid);
				String channelcode =SystemInfo.pluginChannelID;
				String version = "";
				try {
					version = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
				} catch (Exception e) {
					e.printStackTrace();
				}

				 InterfaceRequest.PluginSendFeedBack( delegator.getServerInterface(mContext), delegator, userid, tmpContent,10, channelcode, version, null, true);
			}
		}, 0);
	}
	
	
	
	/**
	 * 保存反馈数据记录
	 * @param contentId 书籍编号
	 * @param type 反馈类型
	 * @param value 记录值
	 */
	public void saveFeedbackRecord(String contentId, String type, int value) {
		// Read-modify-write of the book's file: an IOException from the read or the write is
		// swallowed, so the new value is then simply not saved.
		try {
			String strRecord = BookDownloadHelper.readDataFromFile(String.format(PATH_BOOK_FEEDBACK, contentId));
			Map<String, String> feedbackMap = null;
			if (strRecord != null) {
				feedbackMap = (Map<String, String>) JsonUtil.jsonToMap(strRecord);
			}
			// A missing file or content that does not parse as a map starts an empty map, which
			// drops any earlier entries.
			if (feedbackMap == null) {
				feedbackMap = new HashMap<String, String> ();
			}
			// Values are stored as decimal strings, e.g. saving type "a" with 5 into {"b":"1"}
			// gives {"b":"1","a":"5"}.
			feedbackMap.put(type, value + "");
			strRecord = JsonUtil.objectToJson(feedbackMap);
			BookDownloadHelper.writeDataToFileAlways(String.format(PATH_BOOK_FEEDBACK, contentId), strRecord);
		} catch (IOException e) {
			
		}
	}
	
	/**
	 * 获取反馈数据记录
	 * @param contentId 书籍编号
	 * @param type 反馈类型
	 * @return 记录值，无记录时为0
	 */
	public int getFeedbackRecord(String contentId, String type) {
		String strRecord = null;
		
		try {
			// A failed read leaves strRecord null, which leads to the 0 returned at the end.
			strRecord = BookDownloadHelper.readDataFromFile(String.format(PATH_BOOK_FEEDBACK, contentId));
		} catch (IOException e) {
			
		}
		
		if (strRecord != null) {
			Map<String, String> feedbackMap = (Map<String, String>) JsonUtil.jsonToMap(strRecord);
			if (feedbackMap != null) {
				int value = 0;
				try {
					// A missing key gives Integer.parseInt(null), which throws
					// NumberFormatException, so the result is 0; a stored "5" returns 5.
					value = Integer.parseInt(feedbackMap.get(type));
				} catch (NumberFormatException e) {
				}
				return value;
			}
		}
		
		return 0;
	}
	
}
