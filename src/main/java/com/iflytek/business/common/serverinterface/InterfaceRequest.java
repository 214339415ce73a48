/*
 * Builds and sends the client's server requests. Each static method turns its arguments and shared
 * SystemInfo state into either an XML body or a parameter string. It then sets the dialog flag and
 * delegate on the given ServerInterface and passes an endpoint name, a numeric request ID and the
 * HTTP method to setNewRequest; downloadChapterData uses newRequest instead. The first
 * setNewRequest argument is 1 for Authenticate through ModifyPassword and 2 for every method after
 * them. Authenticate and SubscribeContent increment the shared SystemInfo.counter to derive a
 * hashed stoken, and Authenticate can instead send an SMS and chain into GetToken when no stoken
 * is held yet.
 */
package com.iflytek.business.common.serverinterface;

import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import com.iflytek.ggread.net.Network;
import com.iflytek.lab.util.Logging;
import com.iflytek.util.common.HBase64;
import com.iflytek.util.common.MD5;
import com.iflytek.util.common.StringConverEngine;
import com.iflytek.util.common.TelephonyInfo;

import java.net.URLEncoder;
import java.util.Map;
import java.util.zip.CRC32;

public class InterfaceRequest {
	/**
	 * Status code that isRequestSuccess treats as success; any other value, including 0 or a
	 * negative code, counts as failure.
	 */
	public static final int STATUS_OK = 1000;
	
	/**
	 * Log tag used by the debug output in PluginGetChapterContent.
	 */
	private static final String TAG = InterfaceRequest.class.getSimpleName();

	public static boolean isRequestSuccess(int status) {
		return (status == STATUS_OK);
	}

	/**
	 * 发起【认证】Authenticate 请求
	 * 
	 * @param theInterface
	 * @param delegate
	 *            请求代理
	 * @param register
	 *            自己注册方式
	 * @param showDialog
	 *            是否显示等待界面
	 * @param cancelPrevRequest
	 *            是否清除之前同类型请求
	 */
	public static void Authenticate(ServerInterface theInterface,
			ServerInterface.ServerInterfaceDelegate delegate, boolean register,
			boolean includeResponse, boolean showDialog,
			boolean cancelPrevRequest) {
		// The XML is built by plain concatenation in a fixed tag order; cataloglist and
		// systembookmark are always false and catalogTimestamp is always an empty element.
		String strBody = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Request><Authenticate4Req>";
		String strValue = SystemInfo.getClientHash();
		strBody += "<clientHash>";
		// A null client hash leaves an empty clientHash element instead of the text "null".
		if (null != strValue) {
			strBody += strValue;
		}
		strBody += "</clientHash>";
		strBody += "<cataloglist>";
		strBody += "false";
		strBody += "</cataloglist>";
		strBody += "<systembookmark>";
		strBody += "false";
		strBody += "</systembookmark>";
		strBody += "<catalogTimestamp>";
		strBody += "";
		strBody += "</catalogTimestamp>";
		strBody += "<includeResponse>";
		if (false != includeResponse) {
			strBody += "true";
		} else {
			strBody += "false";
		}
		strBody += "</includeResponse>";

		// Cleared on every call, including the SMS path that returns early below.
		SystemInfo.pluginUserType = null;
		// Only loginType 2 (stoken) and 3 (password) add credential elements; any other value
		// sends the body with clientHash and flags only.
		switch (SystemInfo.loginType) {
		case 2:
			// The do-while(false) block runs once. When stoken is missing, it returns from the
			// whole method, so no authenticate4 request is made on that call.
			do {
				if (null == SystemInfo.stoken) {
					// When showSendSMSDialog is 0: a new SystemInfo.random is made, an SMS whose
					// text is simsi followed by random is sent to the fixed number, sendSMSCount
					// is set to 1, and getToken is issued with that same random and simsi. When it
					// is nonzero, nothing is sent and the method still returns.
					if(0 == SystemInfo.showSendSMSDialog) {
						// stoken还没有取到：发送短信后再请求获取stoken
						SystemInfo.makeRandom();
						TelephonyInfo.SendSms("10690000",
								SystemInfo.simsi + SystemInfo.random);
						SystemInfo.sendSMSCount = 1;
						// Blocks the calling thread for two seconds between sending the SMS and
						// queuing the getToken request.
						SystemClock.sleep(2000);
						GetToken(theInterface, delegate, SystemInfo.random,
								SystemInfo.simsi, showDialog, cancelPrevRequest);
					}
					return;
				}

				// The shared counter is incremented before use, so consecutive requests hash
				// different inputs; for example, 41 becomes 42, and "42" goes both into the
				// counter element and onto the end of the hash input.
				SystemInfo.counter++;
				String strCounter = String.valueOf(SystemInfo.counter);
				strBody += "<counter>";
				strBody += strCounter;
				strBody += "</counter>";
				strBody += "<simsi>";
				strBody += SystemInfo.simsi;
				strBody += "</simsi>";
				// Token input is stoken + CLIENT_PASSWORD + counter. It is hashed by MD5.toMD5,
				// turned from a hex string into bytes, then encoded by HBase64.encode before being
				// placed in the stoken element.
				String strToken = SystemInfo.stoken + VersionInfo.CLIENT_PASSWORD
						+ strCounter;
				strToken = MD5.toMD5(strToken);
				byte[] tokenBytes = StringConverEngine.hexStringToByte(strToken);
				strToken = HBase64.encode(tokenBytes);
				strBody += "<stoken>";
				strBody += strToken;
				strBody += "</stoken>";
			} while (false);
			break;
		case 3:
			// Password login derives the value from SystemInfo.userPassword through makePassword;
			// PluginLogin is what stores that field. A null result yields an empty password
			// element.
			strValue = SystemInfo.makePassword(SystemInfo.userPassword);
			strBody += "<password>";
			if (null != strValue) {
				strBody += strValue;
			}
			strBody += "</password>";
			break;
		}
		strBody += "</Authenticate4Req></Request>";

		theInterface.setShowDialog(showDialog);
		theInterface.setDelegate(delegate);

		// register takes priority over includeResponse: register true gives 1 whatever
		// includeResponse is, register false with includeResponse true gives 2, and both false
		// give 10.
		int interfaceID;
		if (register)
			interfaceID = 1;
		else if (includeResponse) {
			interfaceID = 2;
		} else {
			interfaceID = 10;
		}

		// POST with the XML as the body and a null parameter string.
		theInterface.setNewRequest(1,
				"authenticate4", null, interfaceID,
				Network.MethodType.METHOD_POST, false, true, null, null,
				strBody, false);
	}

	/**
	 * 发起【注册】Register 请求
	 * 
	 * @param theInterface
	 * @param delegate
	 *            请求代理
	 * @param showDialog
	 *            是否显示等待界面
	 * @param cancelPrevRequest
	 *            是否清除之前同类型请求
	 */
	public static void Register(ServerInterface theInterface,
			ServerInterface.ServerInterfaceDelegate delegate,
			boolean showDialog, boolean cancelPrevRequest) {
		// Same clientHash handling as Authenticate, but includeResponse is always false, and the
		// request ID is 1, matching Authenticate with register true.
		String strBody = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Request><RegisterReq>";
		String strValue = SystemInfo.getClientHash();
		strBody += "<clientHash>";
		if (null != strValue) {
			strBody += strValue;
		}
		strBody += "</clientHash>";
		strBody += "<includeResponse>";
		strBody += "false";
		strBody += "</includeResponse></RegisterReq></Request>";

		theInterface.setShowDialog(showDialog);
		theInterface.setDelegate(delegate);
		theInterface.setNewRequest(1,
				"register", null,
				1,
				Network.MethodType.METHOD_POST, false, true, null, null,
				strBody, false);
	}

	/**
	 * 【订阅】Subscribe SubscribeContent 请求
	 * 
	 * @param theInterface
	 * @param delegate
	 *            请求代理
	 * @param interfaceName
	 * @param productId
	 * @param contentId
	 * @param chapterId
	 * @param chapterCount
	 * @param showDialog
	 *            是否显示等待界面
	 * @param cancelPrevRequest
	 *            是否清除之前同类型请求
	 */
	public static void SubscribeContent(ServerInterface theInterface,
			ServerInterface.ServerInterfaceDelegate delegate,
			String interfaceName, String productId, String contentId,
			String chapterId, String chapterCount, boolean showDialog,
			boolean cancelPrevRequest) {
		// Unlike the methods after ModifyPassword, this parameter string starts with "?".
		// productId and contentId are appended even when null, which puts the text "null" into the
		// query.
		String strParam = "?productId=" + productId;
		strParam += "&contentId=" + contentId;
		if (null != chapterId) {
			strParam += "&chapterId=" + chapterId;
		}
		// chapterId is added whenever it is non-null, even if empty, while count needs a non-empty
		// value; for example, chapterId "7" with chapterCount "" adds only "&chapterId=7".
		if (null != chapterCount && chapterCount.length() > 0) {
			strParam += "&count=" + chapterCount;
		}

		// Same counter and hash scheme as Authenticate's stoken branch, sent as query parameters.
		// There is no stoken presence check or SMS fallback here.
		if (SystemInfo.loginType == 2) {
			SystemInfo.counter++;
			String strCounter = String.valueOf(SystemInfo.counter);
			strParam += "&counter=" + strCounter;
			strParam += "&simsi=" + SystemInfo.simsi;
			String strToken = SystemInfo.stoken + VersionInfo.CLIENT_PASSWORD
					+ strCounter;
			strToken = MD5.toMD5(strToken);
			byte[] tokenBytes = StringConverEngine.hexStringToByte(strToken);
			strToken = HBase64.encode(tokenBytes);

			strParam += "&stoken=" + strToken;
		}

		theInterface.setShowDialog(showDialog);
		theInterface.setDelegate(delegate);

		// A null or empty name falls back to "subscribeContent", so callers can reuse this
		// parameter builder under another method name.
		if (null == interfaceName || 0 == interfaceName.length()) {
			interfaceName = "subscribeContent";
		}

		// GET with request ID 5 and no body.
		theInterface.setNewRequest(1,
				interfaceName, strParam, 5,
				Network.MethodType.METHOD_GET, false, true, null, null, null,
				false);
	}

	/**
	 * 【获取内容信息】GetContentProductInfo 请求
	 * 
	 * @param theInterface
	 * @param delegate
	 *            请求代理
	 * @param contentId
	 * @param chapterId
	 * @param showDialog
	 *            是否显示等待界面
	 * @param cancelPrevRequest
	 *            是否清除之前同类型请求
	 */
	public static void GetContentProductInfo(ServerInterface theInterface,
			ServerInterface.ServerInterfaceDelegate delegate,
			String contentId, String chapterId, boolean showDialog,
			boolean cancelPrevRequest) {
		// contentId is always present, even as "null"; chapterId is added only when non-null.
		String strParam = "?contentId=" + contentId;
		if (null != chapterId) {
			strParam += "&chapterId=" + chapterId;
		}

		theInterface.setShowDialog(showDialog);
		theInterface.setDelegate(delegate);

		theInterface.setNewRequest(1,
				"getContentProductInfo", strParam,
				6,
				Network.MethodType.METHOD_GET, false, true, null, null, null,
				false);
	}

	/**
	 * 【获取权标】GetToken 请求
	 * 
	 * @param theInterface
	 * @param delegate
	 *            请求代理
	 * @param showDialog
	 *            是否显示等待界面
	 * @param cancelPrevRequest
	 *            是否清除之前同类型请求
	 */
	public static void GetToken(ServerInterface theInterface,
			ServerInterface.ServerInterfaceDelegate delegate, String random,
			String imsi, boolean showDialog, boolean cancelPrevRequest) {
		// Called by Authenticate's SMS path with the same random that was sent by SMS. Null random
		// or imsi leaves that element empty.
		String strBody = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Request><GetTokenReq>";
		strBody += "<random>";
		if (null != random) {
			strBody += random;
		}
		strBody += "</random>";
		strBody += "<simsi>";
		if (null != imsi) {
			strBody += imsi;
		}
		strBody += "</simsi>";
		strBody += "</GetTokenReq></Request>";

		theInterface.setShowDialog(showDialog);
		theInterface.setDelegate(delegate);
		theInterface.setNewRequest(1,
				"getToken", null,
				9, Network.MethodType.METHOD_POST,
				false, true, null, null, strBody, false);
	}

	/**
	 * 【修改密码】ModifyPassword 请求
	 * 
	 * @param theInterface
	 * @param delegate
	 *            请求代理
	 * @param oldPassword
	 * @param newPassword
	 * @param showDialog
	 *            是否显示等待界面
	 * @param cancelPrevRequest
	 *            是否清除之前同类型请求
	 */
	public static void ModifyPassword(ServerInterface theInterface,
			ServerInterface.ServerInterfaceDelegate delegate,
			String oldPassword, String newPassword, boolean showDialog,
			boolean cancelPrevRequest) {
		// Either password null ends the call before the dialog flag or delegate is set, and no
		// request is queued.
		if (null == oldPassword || null == newPassword) {
			return;
		}

		String strBody = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Request><ModifyPasswordReq>";
		// Both the old and the new password go through makePassword before being placed in the
		// body, the same transform Authenticate uses for loginType 3.
		String strValue = SystemInfo.makePassword(oldPassword);
		strBody += "<oldPassword>";
		strBody += strValue;
		strBody += "</oldPassword>";
		strValue = SystemInfo.makePassword(newPassword);
		strBody += "<newPassword>";
		strBody += strValue;
		strBody += "</newPassword>";
		strBody += "</ModifyPasswordReq></Request>";

		theInterface.setShowDialog(showDialog);
		theInterface.setDelegate(delegate);
		theInterface.setNewRequest(1,
				"modifyPassword", null,
				11,
				Network.MethodType.METHOD_POST, false, true, null, null,
				strBody, false);
	}

	/**
	 * 发起【认证】Authenticate 请求（插件）
	 * 
	 * @param theInterface
	 * @param delegate
	 *            请求代理
	 * @param phonenumber
	 *            手机号码
	 * @param password
	 * @param resourceVersion
	 * @param nickName
	 * @param showDialog
	 *            是否显示等待界面
	 * @param cancelPrevRequest
	 *            是否清除之前同类型请求
	 */
	public static void PluginAuthenticate(ServerInterface theInterface,
			ServerInterface.ServerInterfaceDelegate delegate,
			String phonenumber, String password, String resourceVersion,
			String nickName, boolean showDialog, boolean cancelPrevRequest) {
		// Parameters are joined with "&" only after the first one, so the string has no leading
		// separator. If none applies, null is passed to setNewRequest.
		String strParam = null;

		if (resourceVersion != null) {
			// A null resourceVersion omits the key, and an empty one is sent as "0". For example,
			// "" with pluginPackageID "p" and firstStart true gives
			// "resourceVersion=0&packageID=p&firstStart=1".
			strParam = "resourceVersion=";
			if (resourceVersion.length() > 0) {
				strParam += resourceVersion;
			} else {
				strParam += "0";
			}
		}

		// 带上插件包名
		if (!TextUtils.isEmpty(SystemInfo.pluginPackageID)) {
			if (strParam == null) {
				strParam = "packageID=" + SystemInfo.pluginPackageID;
			} else {
				strParam += "&packageID=" + SystemInfo.pluginPackageID;
			}
		}

		if (SystemInfo.firstStart) {
			if (strParam == null) {
				strParam = "firstStart=1";
			} else {
				strParam += "&firstStart=1";
			}
		}

		theInterface.setShowDialog(showDialog);
		theInterface.setDelegate(delegate);

		// POST with the parameter string and a null body.
		theInterface.setNewRequest(2,
				"ajax/user/reg.ajax", strParam,
				101, Network.MethodType.METHOD_POST,
				false, true, null, null, null, false);
	}

	/**
	 * 【获取支付策略】getPurchase 请求
	 * 
	 * @param theInterface
	 * @param delegate
	 *            请求代理
	 * @param contentID
	 *            内容id
	 * @param chapterIndex
	 * @param showDialog
	 *            是否显示等待界面
	 */
	public static void getPurchase(ServerInterface theInterface,
			ServerInterface.ServerInterfaceDelegate delegate,
			String contentID, String chapterIndex, boolean showDialog) {
		// Both values are concatenated as given, with no encoding; a null becomes "null".
		String strParam = "contentID=" + contentID + "&chapterIndex=" + chapterIndex;

		theInterface.setShowDialog(showDialog);
		theInterface.setDelegate(delegate);

		theInterface.setNewRequest(2,
				"pay/getpurchase.ajax", strParam,
				145,
				Network.MethodType.METHOD_POST, false, true, null, null, null,
				false);
	}

	/**
	 * 获取LoginCode
	 * 
	 * @param theInterface
	 * @param delegate
	 * @param phoneNum
	 * @param showDialog
	 */
	public static void getLoginCode(ServerInterface theInterface,
			ServerInterface.ServerInterfaceDelegate delegate, String phoneNum,
			boolean showDialog) {
		// The phone number is sent as given under the lowercase key phonenum, the same key
		// pluginLogin uses.
		String strParam = "phonenum=" + phoneNum;

		theInterface.setShowDialog(showDialog);
		theInterface.setDelegate(delegate);

		theInterface.setNewRequest(2,
				"app/user/getidentifycode.ajax", strParam,
				140,
				Network.MethodType.METHOD_POST, false, true, null, null, null,
				false);
	}

	/**
	 * 用手机号和验证码登录
	 * 
	 * @param theInterface
	 * @param delegate
	 * @param phoneNum
	 * @param code
	 * @param showDialog
	 */
	public static void pluginLogin(ServerInterface theInterface,
			ServerInterface.ServerInterfaceDelegate delegate, String phoneNum,
			String code, boolean showDialog) {
		// Phone number and code are joined unencoded, so an "&" inside either would split the
		// query.
		String strParam = "phonenum=" + phoneNum + "&code=" + code;

		theInterface.setShowDialog(showDialog);
		theInterface.setDelegate(delegate);

		theInterface.setNewRequest(2,
				"app/user/login.ajax", strParam,
				141,
				Network.MethodType.METHOD_POST, false, true, null, null, null,
				false);
	}

	/**
	 * 获取余额
	 * 
	 * @param theInterface
	 * @param delegate
	 * @param userID
	 * @param showDialog
	 */
	public static void pluginGetBalance(ServerInterface theInterface,
			ServerInterface.ServerInterfaceDelegate delegate, String userID,
			boolean showDialog) {
		// Balance request keyed by userid, POST with request ID 143.
		String strParam = "userid=" + userID;

		theInterface.setShowDialog(showDialog);
		theInterface.setDelegate(delegate);

		theInterface.setNewRequest(2,
				"pay/getbalance.ajax", strParam,
				143,
				Network.MethodType.METHOD_POST, false, true, null, null, null,
				false);
	}

	/**
	 * 发送反馈的请求
	 * 
	 * @param theInterface
	 * @param delegate
	 * @param userid
	 * @param content
	 * @param contentType
	 * @param channelcode
	 * @param version
	 * @param contact
	 * @param showDialog
	 */
	public static void PluginSendFeedBack(ServerInterface theInterface,
			ServerInterface.ServerInterfaceDelegate delegate, String userid,
			String content, int contentType, String channelcode,
			String version, String contact, boolean showDialog) {

		// Values are concatenated without encoding, and the user ID is sent under the key guid.
		// contact is appended only when non-empty, and contenttype is always present.
		String strParam = "content=" + content + "&channelcode=" + channelcode
				+ "&version=" + version + "&guid=" + userid;
		strParam += "&contenttype=" + contentType;
		if (contact != null && contact.length() != 0) {
			strParam += "&contact=" + contact;
		}

		theInterface.setShowDialog(showDialog);
		theInterface.setDelegate(delegate);

		theInterface.setNewRequest(2,
				"app/user/feedback.ajax", strParam,
				142,
				Network.MethodType.METHOD_POST, false, true, null, null, null,
				false);
	}
	
	/**
	 * 发送反馈的请求
	 * 
	 * @param theInterface
	 * @param delegate
	 * @param userid
	 * @param content
	 * @param contentType
	 * @param multiContentType
	 * @param channelcode
	 * @param version
	 * @param contact
	 * @param showDialog
	 */
	public static void PluginSendFeedBack(ServerInterface theInterface,
			ServerInterface.ServerInterfaceDelegate delegate, String userid,
			String content, int contentType, String multiContentType, String channelcode,
			String version, String contact, boolean showDialog) {

		// Same as the overload above plus multicontenttype, which is added whenever it is
		// non-null, even if empty; contact still needs a non-empty value.
		String strParam = "content=" + content + "&channelcode=" + channelcode
				+ "&version=" + version + "&guid=" + userid;
		strParam += "&contenttype=" + contentType;
		if (multiContentType != null) {
            strParam += "&multicontenttype=" + multiContentType;
        }
		if (contact != null && contact.length() != 0) {
			strParam += "&contact=" + contact;
		}

		theInterface.setShowDialog(showDialog);
		theInterface.setDelegate(delegate);

		theInterface.setNewRequest(2,
				"app/user/feedback.ajax", strParam,
				142,
				Network.MethodType.METHOD_POST, false, true, null, null, null,
				false);
	}


	/**
	 * 发起【登录】UserLogin 请求（插件）
	 * 
	 * @param theInterface
	 * @param delegate
	 *            请求代理
	 * @param userAccount
	 * @param resetPassword
	 *            是否重置密码
	 * @param showDialog
	 *            是否显示等待界面
	 * @param cancelPrevRequest
	 *            是否清除之前同类型请求
	 */
	public static void PluginLogin(ServerInterface theInterface,
			ServerInterface.ServerInterfaceDelegate delegate,
			String userAccount, String userPassword, boolean resetPassword,
			boolean showDialog, boolean cancelPrevRequest) {
		// Stores the credentials in shared SystemInfo fields, which Authenticate reads for
		// loginType 3, and sends the GET with a null parameter string.
		String strParam = null;
		SystemInfo.userAccount = userAccount;
		SystemInfo.userPassword = userPassword;

		theInterface.setShowDialog(showDialog);
		theInterface.setDelegate(delegate);

		theInterface.setNewRequest(2,
				"ajax/user/user_login.ajax", strParam,
				120,
				Network.MethodType.METHOD_GET, false, true, null, null, null,
				false);
	}

	/**
	 * 插件支付状态查询
	 * 
	 * @param theInterface
	 * @param delegate
	 *            请求代理
	 * @param orderNo
	 *            订单号
	 * @param showDialog
	 *            是否显示等待界面
	 * @param cancelPrevRequest
	 *            是否清除之前同类型请求
	 */
	public static void PluginQueryPayState(ServerInterface theInterface,
			ServerInterface.ServerInterfaceDelegate delegate, String orderNo,
			boolean showDialog, boolean cancelPrevRequest) {
		// Starts from an empty string, so the result is exactly "orderNo=" followed by the value,
		// with no leading separator.
		String strParam = "";
		strParam += "orderNo=" + orderNo;

		theInterface.setShowDialog(showDialog);
		theInterface.setDelegate(delegate);
		theInterface.setNewRequest(2,
				"pay/getpaystate.ajax", strParam,
				65537,
				Network.MethodType.METHOD_POST, false, true, null, null, null,
				false);
	}

	/**
	 * 发送验证码
	 * 
	 * @param theInterface
	 * @param delegate
	 *            请求代理
	 * @param orderNo
	 *            订单号
	 * @param verifyCode
	 *            验证码
	 * @param showDialog
	 *            是否显示等待界面
	 * @param cancelPrevRequest
	 *            是否清除之前同类型请求
	 */
	public static void PluginPostVerifyCode(ServerInterface theInterface,
			ServerInterface.ServerInterfaceDelegate delegate, String orderNo,
			String verifyCode, boolean showDialog, boolean cancelPrevRequest) {
		// Order number and verify code are sent unencoded, in that order, under request ID 65539.
		String strParam = "";
		strParam += "orderNo=" + orderNo;
		strParam += "&verifyCode=" + verifyCode;

		theInterface.setShowDialog(showDialog);
		theInterface.setDelegate(delegate);
		theInterface.setNewRequest(2,
				"pay/postVerifycode.ajax", strParam,
				65539,
				Network.MethodType.METHOD_POST, false, true, null, null, null,
				false);
	}

	/**
	 * 【书下载】bookDownload 请求（插件）
	 * 
	 * @param theInterface
	 * @param delegate
	 *            请求代理
	 * @param bookId
	 * @param articleId
	 * @param isOnline
	 *            是否在线
	 * @param showDialog
	 *            是否显示等待界面
	 * @param cancelPrevRequest
	 *            是否清除之前同类型请求
	 */
	public static void PluginDownloadContent(ServerInterface theInterface,
			ServerInterface.ServerInterfaceDelegate delegate, String bookId,
			String articleId, boolean isOnline, boolean showDialog,
			boolean cancelPrevRequest) {
		// bookid is always present; articleid is added only when non-null.
		String strParam = "bookid=";
		strParam += bookId;
		if (null != articleId) {
			strParam += "&articleid=" + articleId;
		}

		theInterface.setShowDialog(showDialog);
		theInterface.setDelegate(delegate);

		// isOnline only changes the request ID, from 103 to 111; the parameters are the same.
		int interfaceID = 103;
		if (isOnline)
			interfaceID = 111;

		theInterface.setNewRequest(2,
				"ajax/content/download.ajax", strParam,
				interfaceID, Network.MethodType.METHOD_GET, false, true, null,
				null, null, false);
	}

	/**
	 * 【订阅】Subscribe SubscribeContent 请求（插件）
	 * 
	 * @param theInterface
	 * @param delegate
	 *            请求代理
	 * @param subscribeType
	 * @param bookId
	 * @param chapterIndex
	 * @param payType
	 * @param chapterNum
	 * @param chapterPrice
	 * @param isOnline
	 *            是否在线
	 * @param showDialog
	 *            是否显示等待界面
	 * @param cancelPrevRequest
	 *            是否清除之前同类型请求
	 */
	public static void PluginSubscribeContent(ServerInterface theInterface,
			ServerInterface.ServerInterfaceDelegate delegate,
			String subscribeType, String bookId, String chapterIndex,
			String payType, int chapterNum, String chapterPrice,
			boolean isOnline, boolean showDialog, boolean cancelPrevRequest) {
		// chapterNum is sent only with a non-null chapterIndex and a value above 0; for example,
		// chapterIndex "3" with chapterNum 0 adds just "&chapterIndex=3".
		String strParam = "bookid=";
		strParam += bookId;
		if (null != chapterIndex) {
			// 下载索引chapterIndex
			strParam += "&chapterIndex=" + chapterIndex;
			// 下载的章节chapterNum
			if (chapterNum > 0)
				strParam += "&chapterNum=" + chapterNum;
		}

		// 金额价格chapterPrice
		if (null != chapterPrice)
			strParam += "&chapterPrice=" + chapterPrice;

		if (null != subscribeType)
			strParam += "&type=" + subscribeType;
		if (null != payType)
			strParam += "&paytype=" + payType;

		theInterface.setShowDialog(showDialog);
		theInterface.setDelegate(delegate);

		// isOnline both switches the ID (112 instead of 104) and appends isOnline=1 or isOnline=0,
		// which is always the last parameter.
		int interfaceID = 104;
		if (isOnline) {
			interfaceID = 112;
			strParam += "&isOnline=1";
		} else {
			strParam += "&isOnline=0";
		}
		theInterface.setNewRequest(2,
				"ajax/boss/purchase.ajax", strParam, interfaceID,
				Network.MethodType.METHOD_GET, false, true, null, null, null,
				false);
	}

	/**
	 * 【移动支付结果修改】chinamobile_payment_update 请求（插件）
	 * 
	 * @param theInterface
	 * @param delegate
	 *            请求代理
	 * @param status
	 * @param servOrderSeq
	 * @param resultCode
	 * @param showDialog
	 *            是否显示等待界面
	 * @param cancelPrevRequest
	 *            是否清除之前同类型请求
	 */
	public static void PluginPaymentUpdate(ServerInterface theInterface,
			ServerInterface.ServerInterfaceDelegate delegate, String status,
			String servOrderSeq, int resultCode, boolean showDialog,
			boolean cancelPrevRequest) {
		// The parameter order is fixed as serv_order_seq, status, resultCode; resultCode is an
		// int, so it is always numeric.
		String strParam = "serv_order_seq=";
		strParam += servOrderSeq;
		strParam += "&status=" + status;
		strParam += "&resultCode=" + resultCode;

		theInterface.setShowDialog(showDialog);
		theInterface.setDelegate(delegate);
		theInterface.setNewRequest(2,
				"ajax/boss/chinamobile_payment_update.ajax",
				strParam, 110,
				Network.MethodType.METHOD_GET, false, true, null, null, null,
				false);
	}

	/**
	 * 下载文件
	 * 
	 * @param theInterface
	 * @param delegate
	 * @param requestType
	 *            插件请求类别，不大于0时使用默认的文件下载类别
	 * @param downloadUrl
	 *            需要下载的地址
	 * @param savedFileName
	 *            保存的文件名, 为null 且savedPath不为null时按下载地址的CRC32生成
	 * @param checkCache
	 *            是否检查缓存
	 */
	public static void pluginDownloadFile(ServerInterface theInterface,
			ServerInterface.ServerInterfaceDelegate delegate, int requestType,
			String downloadUrl, String savedFileName, String savedPath,
			String fileExt, boolean showDialog, boolean cancelPrevRequest,
			boolean checkCache) {

		theInterface.setShowDialog(false);
		theInterface.setDelegate(delegate);
		
		// A file name is derived only when none is given and a save path is present: the CRC32 of
		// the URL bytes, as an unsigned decimal under savedPath, plus fileExt when non-null. For
		// example, path "dl" and ext ".jpg" give "dl/<crc>.jpg". A null downloadUrl throws
		// NullPointerException at getBytes here.
		if(null == savedFileName && null != savedPath) {
			CRC32 crc32 = new CRC32();
			if (crc32 != null) {
				crc32.update(downloadUrl.getBytes());
				savedFileName = savedPath + "/"
						+ String.valueOf(crc32.getValue());
				if (null != fileExt) {
					savedFileName += fileExt;
				}
			}
		}

		// Any non-positive type, such as 0 or -1, falls back to 900.
		if (requestType <= 0) {
			requestType = 900;
		}

		// No method name is passed; the full URL goes in the parameter slot, checkCache is
		// forwarded, and the derived or given file name goes in the save-path slot.
		theInterface.setNewRequest(2, null, downloadUrl,
				requestType, Network.MethodType.METHOD_GET, checkCache, true,
				savedFileName, null, null, false);
	}

	/**
	 * Like pluginDownloadFile, the URL is passed whole with no method name; isOrder selects
	 * request type 902 instead of 901.
	 */
	public static void PluginWapSubscribe(ServerInterface theInterface,
			ServerInterface.ServerInterfaceDelegate delegate,
			String subscribeUrl, boolean isOrder, boolean showDialog,
			boolean cancelPrevRequest) {

		theInterface.setShowDialog(showDialog);
		theInterface.setDelegate(delegate);
		int requestType = 901;
		if (isOrder)
			requestType = 902;
		theInterface
				.setNewRequest(2, null, subscribeUrl,
						requestType, Network.MethodType.METHOD_GET, false,
						true, null, null, null, false);
	}

	/**
	 * 【检测更新】SystemCheckUpdate 请求（插件）
	 * 
	 * @param theInterface
	 * @param delegate
	 *            请求代理
	 * @param showDialog
	 *            是否显示等待界面
	 * @param cancelPrevRequest
	 *            是否清除之前同类型请求
	 */
	public static void PluginCheckUpdate(ServerInterface theInterface,
			ServerInterface.ServerInterfaceDelegate delegate,
			boolean showDialog, boolean cancelPrevRequest) {
		theInterface.setShowDialog(showDialog);
		theInterface.setDelegate(delegate);
		// Sends no parameters.
		theInterface.setNewRequest(2,
				"ajax/user/update.ajax", null,
				113,
				Network.MethodType.METHOD_GET, false, true, null, null, null,
				false);
	}

	/**
	 * 【充值】SZFPay 请求（插件）
	 * 
	 * @param theInterface
	 * @param delegate
	 *            请求代理
	 * @param payInfo
	 * @param showDialog
	 *            是否显示等待界面
	 * @param cancelPrevRequest
	 *            是否清除之前同类型请求
	 */
	public static void PluginSZFRecharge(ServerInterface theInterface,
			ServerInterface.ServerInterfaceDelegate delegate, String payInfo,
			boolean showDialog, boolean cancelPrevRequest) {
		// payInfo is passed through untouched as the parameter string, so the caller must supply
		// it already formatted and encoded.
		theInterface.setShowDialog(showDialog);
		theInterface.setDelegate(delegate);
		theInterface.setNewRequest(2,
				"ajax/boss/szfPay.ajax", payInfo,
				116,
				Network.MethodType.METHOD_GET, false, true, null, null, null,
				false);
	}

	/**
	 * 【查询充值状态】SZFCheckState 请求（插件）
	 * 
	 * @param theInterface
	 * @param delegate
	 *            请求代理
	 * @param outTradeNo
	 * @param showDialog
	 *            是否显示等待界面
	 * @param cancelPrevRequest
	 *            是否清除之前同类型请求
	 */
	public static void PluginSZFCheckState(ServerInterface theInterface,
			ServerInterface.ServerInterfaceDelegate delegate,
			String outTradeNo, boolean showDialog, boolean cancelPrevRequest) {
		String strParam = "outTradeNo=" + outTradeNo;

		theInterface.setShowDialog(showDialog);
		theInterface.setDelegate(delegate);
		theInterface.setNewRequest(2,
				"ajax/boss/szfPayStatus.ajax", strParam,
				117,
				Network.MethodType.METHOD_GET, false, true, null, null, null,
				false);
	}

	/**
	 * 【修改密码】PasswordReset 请求（插件）
	 * 
	 * @param theInterface
	 * @param delegate
	 *            请求代理
	 * @param newPassword
	 * @param showDialog
	 *            是否显示等待界面
	 * @param cancelPrevRequest
	 *            是否清除之前同类型请求
	 */
	public static void PluginModifyPassword(ServerInterface theInterface,
			ServerInterface.ServerInterfaceDelegate delegate,
			String newPassword, boolean showDialog, boolean cancelPrevRequest) {
		theInterface.setShowDialog(showDialog);
		theInterface.setDelegate(delegate);
		// newPassword is percent-encoded with Uri.encode, so characters such as "&" or "=" stay
		// inside the single parameter value.
		theInterface.setNewRequest(2,
				"ajax/user/password_reset.ajax", "newPassword=" + Uri.encode(newPassword),
				124,
				Network.MethodType.METHOD_GET, false, true, null, null, null,
				false);
	}

	/**
	 * 【查询交易状态】UpdateOrderState 请求（插件）
	 * 
	 * @param theInterface
	 * @param delegate
	 *            请求代理
	 * @param tradeNo
	 * @param payType
	 *            支付类型
	 * @param isOnline
	 *            是否在线
	 * @param showDialog
	 *            是否显示等待界面
	 * @param cancelPrevRequest
	 *            是否清除之前同类型请求
	 */
	public static void PluginUpdateOrderState(ServerInterface theInterface,
			ServerInterface.ServerInterfaceDelegate delegate, String tradeNo,
			int payType, boolean isOnline, boolean showDialog,
			boolean cancelPrevRequest) {
		String strParam = "tradeNo=" + tradeNo;

		theInterface.setShowDialog(showDialog);
		theInterface.setDelegate(delegate);

		int interfaceID;
		// payType 1 gives 126 when online and 125 when offline; any other payType gives 127
		// whatever isOnline is. All three IDs share the same endpoint and tradeNo parameter.
		if (payType == 1) {
			if (isOnline) {
				interfaceID = 126;
			} else {
				interfaceID = 125;
			}
		} else {
			interfaceID = 127;
		}

		theInterface.setNewRequest(2,
				"ajax/boss/kjzf_alipay.ajax", strParam,
				interfaceID, Network.MethodType.METHOD_GET, false, true, null,
				null, null, false);
	}

	/**
	 * 获取基础书籍信息
	 * 
	 * @param theInterface
	 * @param delegate
	 * @param contentID
	 */
	public static void PluginGetBookBaseInfo(ServerInterface theInterface,
			ServerInterface.ServerInterfaceDelegate delegate, String contentID) {
		// No showDialog parameter exists here; the dialog is always off, with request ID 65541.
		String strParam = "contentid=" + contentID;

		theInterface.setShowDialog(false);
		theInterface.setDelegate(delegate);
		theInterface.setNewRequest(2, "ajax/book/getbaseinfo.ajax",
				strParam, 65541,
				Network.MethodType.METHOD_GET, false, true, null, null, null,
				false);
	}

	/**
	 * 获取目录信息
	 * 
	 * @param theInterface
	 * @param delegate
	 * @param contentID
	 * @param pageindex
	 * @param pagesize
	 */
	public static void PluginGetCatalog(ServerInterface theInterface,
			ServerInterface.ServerInterfaceDelegate delegate, String contentID,
			int pageindex, int pagesize) {
		// Page index and size are appended as given, with no range check, under request ID 160.
		String strParam = "contentid=" + contentID;
		strParam += "&pageindex=" + pageindex;
		strParam += "&pagesize=" + pagesize;

		theInterface.setShowDialog(false);
		theInterface.setDelegate(delegate);

		theInterface.setNewRequest(2, "ajax/book/getcatalog.ajax",
				strParam, 160,
				Network.MethodType.METHOD_GET, false, true, null, null, null,
				false);
	}

	/**
	 * 获取章节内容
	 * 
	 * @param contentID
	 *            内容id
	 * @param chapterIndex
	 *            章节索引
	 * @param showFeePage
	 *            是否显示计费信息
	 * @param payType
	 *            不为null时带上paytype=1
	 * @param isPreload
	 *            是否预加载
	 */
	public static void PluginGetChapterContent(ServerInterface theInterface,
			ServerInterface.ServerInterfaceDelegate delegate, String contentID,
			String chapterIndex, boolean showFeePage, String payType,
			boolean isPreload) {
		String strParam = "contentid=" + contentID;
		strParam += "&chapterindex=" + chapterIndex;
		// showfeepage is always present as 0 or 1. paytype=1 is added for any non-null payType,
		// whatever its value. ispreload appears only when true. For example, showFeePage true,
		// payType "x" and isPreload false give
		// "contentid=c&chapterindex=i&showfeepage=1&paytype=1".
		if (showFeePage) {
			strParam += "&showfeepage=1";
		} else {
			strParam += "&showfeepage=0";
		}
		if (payType != null)
			strParam += "&paytype=1";
		if (isPreload) {
			strParam += "&ispreload=1";
		}
		theInterface.setShowDialog(false);
		theInterface.setDelegate(delegate);
		// Logs the time the request is queued and the endpoint with its parameters.
		Logging.d(TAG, " SetNewRequest 时间 :" + System.currentTimeMillis());
		Logging.d(TAG, "ajax/book/getcharpter.ajax" + strParam);
		theInterface.setNewRequest(2, "ajax/book/getcharpter.ajax",
				strParam, 65540,
				Network.MethodType.METHOD_GET, false, true, null, null, null,
				false);

	}

	/**
	 * 获取书籍的更新状态
	 * 
	 * @param updateContentIDs
	 *            ：指当前已经下载的书籍contentID
	 * @param theInterface
	 * @param delegate
	 */
	public static void PluginGetUpdate(ServerInterface theInterface,
			ServerInterface.ServerInterfaceDelegate delegate,
			String updateContentIDs, boolean showDialog,
			boolean cancelPrevRequest) {
		// The whole ID list goes as one value, unencoded, in a POST.
		String strParam = "updateContentIDs=" + updateContentIDs;
		theInterface.setShowDialog(showDialog);
		theInterface.setDelegate(delegate);
		theInterface.setNewRequest(2, "ajax/boss/content_update_check.ajax",
				strParam, 130,
				Network.MethodType.METHOD_POST, false, true, null, null, null,
				false);
	}

	public static void downloadCatalogInfo(ServerInterface theInterface,
			ServerInterface.ServerInterfaceDelegate delegate, String url,
			boolean showDialog, boolean cancelPrevRequest) {
		// The caller supplies the complete parameter string for the same endpoint as
		// PluginGetCatalog, sent under request ID 65544 instead of 160.
		String strParam = url;
		theInterface.setShowDialog(showDialog);
		theInterface.setDelegate(delegate);
		theInterface.setNewRequest(2, "ajax/book/getcatalog.ajax",
				strParam, 65544,
				Network.MethodType.METHOD_GET, false, true, null, null, null,
				false);
	}

	/**
	 * 获取章节下载信息
	 * 
	 * @param url
	 *            请求参数串
	 */
	public static void downloadChapterInfo(ServerInterface theInterface,
			ServerInterface.ServerInterfaceDelegate delegate, String url,
			boolean showDialog, boolean cancelPrevRequest) {
		// The caller supplies the complete parameter string, passed unchanged.
		String strParam = url;
		theInterface.setShowDialog(showDialog);
		theInterface.setDelegate(delegate);
		theInterface.setNewRequest(2, "ajax/download/getfreedownloads.ajax",
				strParam, 65542,
				Network.MethodType.METHOD_GET, false, true, null, null, null,
				false);
	}

	public static void downloadChapterData(ServerInterface theInterface,
			ServerInterface.ServerInterfaceDelegate delegate, String url,
			Map<String, String> header, String filePath, boolean showDialog,
			boolean cancelPrevRequest) {
		theInterface.setShowDialog(showDialog);
		theInterface.setDelegate(delegate);
		// Uses newRequest with the URL directly, a header map and a file path, and passes true as
		// the last argument, where every setNewRequest call here passes false.
		theInterface.newRequest(url,
				65543,
				Network.MethodType.METHOD_GET, false, true, filePath, header, null, true);
	}

	public static void PluginOauthLogin(ServerInterface theInterface,
			ServerInterface.ServerInterfaceDelegate delegate, String openID,
			String nickName, boolean showDialog, boolean cancelPrevRequest) {
		// openId is sent unencoded. A non-empty nickName is URL-encoded as UTF-8; if encoding
		// throws, the empty catch leaves the raw value, which is then appended.
		String strParam = "openId=" + openID;
		if (null != nickName && nickName.length() > 0) {
		    try {
		        nickName = URLEncoder.encode(nickName, "UTF-8");
		    } catch (Exception e) {
		    }
			strParam += "&" + "nickName=" + nickName;
		}
		theInterface.setShowDialog(showDialog);
		theInterface.setDelegate(delegate);

		// Request ID 132 for oauth_login.
		int interfaceID = 132;

		theInterface.setNewRequest(2,
				"ajax/user/oauth_login.ajax", strParam,
				interfaceID, Network.MethodType.METHOD_GET, false, true, null,
				null, null, false);

	}

	public static void PluginOauth(ServerInterface theInterface,
			ServerInterface.ServerInterfaceDelegate delegate, String openID,
			String nickName, String userAccount, boolean showDialog,
			boolean cancelPrevRequest) {
		String strParam = "openId=" + openID;
		if (null != nickName && nickName.length() > 0) {
		    try {
		        nickName = URLEncoder.encode(nickName, "UTF-8");
		    } catch (Exception e) {
		    }
			strParam += "&" + "nickName=" + nickName;
		}
		// A non-empty account is first passed through makePluginEncode with PLUGIN_CLIENT_VERSION,
		// then URL-encoded. It is sent under the capitalised key UserAccount, and a null or empty
		// account omits the key.
		if (null != userAccount && 0 != userAccount.length()) {
			String accountEncode = SystemInfo.makePluginEncode(userAccount,
					VersionInfo.PLUGIN_CLIENT_VERSION);
            try {
                accountEncode = URLEncoder.encode(accountEncode, "UTF-8");
            } catch (Exception e) {
            }
			strParam += "&" + "UserAccount=" + accountEncode;
		}
		theInterface.setShowDialog(showDialog);
		theInterface.setDelegate(delegate);

		// Request ID 133, distinct from PluginOauthLogin's 132, which uses a different endpoint.
		int interfaceID = 133;

		theInterface.setNewRequest(2,
				"ajax/user/oauth.ajax", strParam, interfaceID,
				Network.MethodType.METHOD_GET, false, true, null, null, null,
				false);

	}

}
