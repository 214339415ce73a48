/*
 * Holds the app's session, login, device and path state as static fields, together with helpers
 * that read and write that state. initGlobalParams fills it at startup: screen and plugin sizes
 * (kept across launches through SaveGlobalParams and ReadGlobalParams), storage paths, saved user
 * info through readUserInfo, reader settings, device identifiers, channel and package IDs from
 * assets, and server settings from resources. saveUserInfo and SaveGlobalParams write hand-built
 * XML into app-private files, and the matching read methods pass those files to XmlParseEngine.
 * resetSystemInfo returns the login fields to guest defaults. The other helpers derive hashes and
 * AES-based encodings, send SMS after SIM and confirmation checks, show dialogs and prepare files.
 */
package com.iflytek.business.common.serverinterface;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.SmsManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.iflytek.business.content.readtext.ReadTextDefine;
import com.iflytek.ggread.R;
import com.iflytek.ggread.config.ConstantConfigs;
import com.iflytek.ggread.config.ReadingConfigs;
import com.iflytek.ggread.mvp.bean.GuGuBook;
import com.iflytek.ggread.net.Network;
import com.iflytek.lab.util.Logging;
import com.iflytek.util.common.AES;
import com.iflytek.util.common.HBase64;
import com.iflytek.util.common.IflyHelper;
import com.iflytek.util.common.MD5;
import com.iflytek.util.common.StringConverEngine;
import com.iflytek.util.common.TelephonyInfo;
import com.iflytek.util.common.ZipUtils;
import com.iflytek.util.setting.IflySetting;
import com.obvelia.BlockThread;
import com.obvelia.ObveLiaLogAndException;
import com.obvelia.ObveLiaSkinManager;
import com.obvelia.XmlParseEngine;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.Map;
import java.util.Random;

import lombok.SneakyThrows;

/**
 * Every member is static, so all callers share a single copy of each field and see one another's
 * changes.
 */
@SuppressLint("NewApi")
public class SystemInfo {
	private static final String			TAG						= SystemInfo.class
																		.getSimpleName();
	public static final String			AUDIO_CATALOG_PAGE_INDEX	= "1";
	public static final String			AUDIO_CATALOG_PAGE_SIZE	= "1000000";
	/**
	 * Starts equal to defaultUserID, which resetSystemInfo restores. makeClientHash mixes this
	 * value in, so a hash built before userId changes keeps the old value until makeClientHash
	 * runs again.
	 */
	public static String				userId					= "0";
	public static final String			defaultUserID			= "0";
	/**
	 * Null means not yet computed: getClientHash builds it on demand, and resetSystemInfo sets it
	 * back to null so the next call recomputes it.
	 */
	public static String				clientHash				= null;
	public static String				cookie					= null;
	public static final int				LOGIN_TYPE_CM_WAP		= 1;							// 移动wap接入
	public static final int				LOGIN_TYPE_SMS_DIRECT	= 2;							// 短信直接验证
	public static final int				LOGIN_TYPE_ACCOUNT		= 3;							// 账户登录
	public static final int				LOGIN_TYPE_GUEST		= 4;							// 游客登录
	/**
	 * readUserInfo chooses among the four LOGIN_TYPE_* values when asked to read SIM info.
	 */
	public static int					loginType				= LOGIN_TYPE_GUEST;				// 登录类型
	public static String				userAccount				= "";							// 用户帐号
	public static String				userPassword			= "";							// 用户密码
	public final static String			channel_of_bookshelf	= "channel_of_bookshelf";		// 书架渠道号
	public final static String			channel_of_store		= "channel_of_store";			// 商店渠道号
	/**
	 * initGlobalParams overwrites this with the CHANNEL_NAME meta value whenever that value is not
	 * the unfilled placeholder.
	 */
	public static String				channelID				= "A_devtest";
	public static String				currentCid				= "";
	public static String				pluginPackageID			= null;															// 包名
	/**
	 * Starts non-null, so initGlobalParams reads channel.txt only after other code has set this to
	 * null. The CHANNEL_NAME meta value can still overwrite it.
	 */
	public static String				pluginChannelID			= "A_devtest";													// 渠道号
	/**
	 * isLogin requires this to be non-empty. saveUserInfo stores it in the pluginUserId element,
	 * and resetSystemInfo leaves it untouched.
	 */
	public static String				pluginUserlID			= null;															// 订购用户ID
	public static String				pluginToken				= null;															// 门户Token
	public final static int				supportCMCCFeeType		= 0;															// 支持运营商扣费模式
	public final static int				supportPluginFeeType	= 1;															// 支持工具自身扣费模式
	/**
	 * readUserInfo compares this with supportCMCCFeeType. With the default of 1
	 * (supportPluginFeeType), that comparison fails and LOGIN_TYPE_ACCOUNT is chosen.
	 */
	public static int					pluginSupportFeeType	= 1;															// 工具支持的支付状态
	public static String				pluginUserType			= null;															// 当前定购用户类型运营商/非运营商
	/**
	 * initGlobalParams sets this from the storeSwitch string resource: "0" gives 0 and any other
	 * text gives 1.
	 */
	public static int					storeSwitch				= 1;									// 商店自费切换开关

	public static boolean				LXYD_BUY				= false;

	public static int					sendSMSCount			= 0;									// 发送短信成功的次数
	/**
	 * When this is 0, ConfirmSendSMSMessage sends without asking. It becomes 0 once the user
	 * confirms the send dialog.
	 */
	public static int					showSendSMSDialog		= 0;									// 是否显示发短信弹出框
	public static ReadingConfigs		readingConfigs			= null;									// 阅读器配置类
	/**
	 * ShowBlockDialog replaces this with a new instance on every call.
	 */
	public static BlockThread			blockThread				= null;									// 模态框对象
	/**
	 * -1 means no answer yet, 0 means the confirm button was pressed and 1 means the cancel button
	 * was pressed.
	 */
	public static int					blockThreadDialogResult	= -1;									// 模态框返回的数据

	public static boolean				isAuthenticated			= false;								// 是否已经认证
	public static boolean				isCMCCLogined			= false;								// 是否移动登录成功
	public static boolean				isCMCCAutoLogin			= true;									// 移动自动登录
	/**
	 * getErrorText reads this map, so it must be filled before that method is called.
	 */
	public static Map<String, String>	errorCode				= null;									// 网络异常码
	public static String				userAgent				= null;									// 手机UserAgent内容

	public static String				msisdn					= null;
	public static int					counter					= 0;
	/**
	 * Holds the MD5 digest of the IMSI, not the IMSI itself. When the digest changes, readUserInfo
	 * clears stoken and counter.
	 */
	public static String				simsi					= null;
	public static String				stoken					= null;
	/**
	 * makeRandom fills this with 32 decimal digits.
	 */
	public static String				random					= null;									// 随机字符串
	public static boolean				showUpdateMessage		= true;									// 是否需要显示更新提示
	public static String				updateVersion			= null;									// 已忽略客户端更新版本号
	public static String				resourceVersion			= null;									// 已更新资源版本号
	public static UpdateInfo			updateInfo				= null;									// 升级信息类
	public static ResourceInfo			resourceInfo			= null;									// 资源信息类
	public static String				imei					= null;
	public static String				imsi					= null;
	/**
	 * initGlobalParams refreshes this on every call, unlike the fields guarded by null checks.
	 */
	public static Network.NetworkType	networkType				= Network.NetworkType.NETWORK_TYPE;
	public static TelephonyInfo.PhoneInfo	phoneInfo			= null;									// 手机设备信息
	public static int					pushSwitch				= -1;									// 推送开关

	public static String				startImageUrl			= null;									// 开机动画url
	public static String				schemeId				= null;									// 推送schemeId


	public static boolean				firstStart				= false;								// 第一次启动标记
	public static final String			messagePort				= "10658421";
	public static final String			registerMessagePort		= "106580808";

	/**
	 * Plain holder whose fields stay null or false until something fills them; resetSystemInfo
	 * drops the whole instance.
	 */
	public static class UpdateInfo {
		public String	updateUrl		= null;
		public String	updateVersion	= null;
		public String	updateMessage	= null;
		public boolean	forceUpdate		= false;
	}

	/**
	 * Plain holder for a resource URL and version; resetSystemInfo drops the instance.
	 */
	public static class ResourceInfo {
		public String resourceUrl = null;
		public String resourceVersion = null;
	}

	/**
	 * Returns the data partition's total size in bytes as block count times block size, multiplied
	 * in long. For example, 1,000,000 blocks of 4096 bytes give 4,096,000,000.
	 */
	@SuppressWarnings("deprecation")
	public static long getTotalInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		return totalBlocks * blockSize;
	}

	/**
	 * Rewrites an existing book's download info file with gt.toXml() and does nothing if that file
	 * is absent. For content ID 123 it writes downloadinfos/123_temp.info, then puts it in place
	 * of downloadinfos/123.info.
	 */
	public static void updateSerialBookItemInfo(GuGuBook gt) {
		Logging.d("TAG", "updateSerialBookItemInfo");
		String path = ConstantConfigs.K_DOWNLOADINFO_PATH + "/downloadinfos/" + gt.getContentID() + ".info";
		File file = new File(path);
		if (file.exists()) {
			String tempPath = ConstantConfigs.K_DOWNLOADINFO_PATH + "/downloadinfos/" + gt.getContentID()
					+ "_temp.info";
			File tempFile = new File(tempPath);
			try {
				tempFile.deleteOnExit();
				tempFile.createNewFile();
				FileOutputStream outStream = new FileOutputStream(tempFile);
				OutputStreamWriter osw = new OutputStreamWriter(outStream);
				BufferedWriter bw = new BufferedWriter(osw);
				try {
					// Closing the BufferedWriter in finally flushes the text through to the file
					// even when write throws.
					bw.write(gt.toXml());
				} finally {
					bw.close();
				}
				osw.close();
				outStream.close();
				// The original is deleted only after the new text has been fully written and the
				// streams closed; an IOException before this point leaves the original in place.
				file.delete();
				tempFile.renameTo(file);
			} catch (IOException e) {
				ObveLiaLogAndException.PrintException(e);
			}
		}
	}

	/**
	 * Returns XmlParseEngine's result for userinfo.data, or 0 when the file does not exist. When
	 * isReadSimInfo is set it also picks loginType: a CMWAP network sets a fixed HTTP proxy and
	 * LOGIN_TYPE_CM_WAP. Otherwise, if the fee type is supportCMCCFeeType and there is no account,
	 * LOGIN_TYPE_SMS_DIRECT is chosen, but only when an IMSI digest is available. In every other
	 * case LOGIN_TYPE_ACCOUNT is chosen.
	 */
	public static int readUserInfo(Context context, boolean isReadSimInfo) {
		int nErrorCode = 0;
		String path = context.getFilesDir().getAbsolutePath() + "/userinfo.data";
		File file = new File(path);
		if (file.exists()) {
			nErrorCode = XmlParseEngine.parseSavedUserInfo(path);
		}
		if (isReadSimInfo) {
			Network.NetworkType netType = Network.getNetworkType(context);
			if (netType == Network.NetworkType.NETWORK_TYPE_CMWAP) {
				// The proxy is set here, before any request goes out on this network type.
				Network.setHttpProxy("10.0.0.172", 80);
				loginType = LOGIN_TYPE_CM_WAP; // 移动WAP
			} else {
				if (pluginSupportFeeType == supportCMCCFeeType
						&& (userAccount == null || userAccount.length() <= 0)) {
					String newSimsi = TelephonyInfo.getIMSI(context);
					if (newSimsi != null) {
						newSimsi = MD5.toMD5(newSimsi);
					}
					if (newSimsi != null && newSimsi.length() > 0) {
						if (simsi == null) {
							simsi = newSimsi;
						} else if (!simsi.equals(newSimsi)) {
							stoken = null;
							counter = 0;
							simsi = newSimsi;
						}
						// If no IMSI could be read, this line is skipped and loginType keeps its
						// previous value.
						loginType = LOGIN_TYPE_SMS_DIRECT; // 移动直接短信接入
					}
				} else {
					loginType = LOGIN_TYPE_ACCOUNT; // 短信或者非移动用户使用帐户登录
				}
			}
		}
		return nErrorCode;
	}

	/**
	 * Builds the XML by concatenation: each null field becomes an empty element, counter is always
	 * written, and showUpdateMessage becomes "true" or "false". Returns 1 after the write succeeds
	 * and 0 if anything throws.
	 */
	public static int saveUserInfo(Context context) {
		int success = 0;
		FileOutputStream outStream = null;
		try {
			String xmlText = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" + "<UserInfo>";
			xmlText += "<userId>";
			if (userId != null) {
				xmlText += userId;
			}
			xmlText += "</userId>";
			xmlText += "<userAccount>";
			if (userAccount != null) {
				xmlText += userAccount;
			}
			xmlText += "</userAccount>";
			xmlText += "<userPassword>";
			if (userPassword != null) {
				xmlText += userPassword;
			}
			xmlText += "</userPassword>";
			xmlText += "<msisdn>";
			if (msisdn != null) {
				xmlText += msisdn;
			}
			xmlText += "</msisdn>";
			xmlText += "<simsi>";
			if (simsi != null) {
				xmlText += simsi;
			}
			xmlText += "</simsi>";
			xmlText += "<stoken>";
			if (stoken != null) {
				xmlText += stoken;
			}
			xmlText += "</stoken>";
			xmlText += "<counter>";
			xmlText += String.valueOf(counter);
			xmlText += "</counter>";
			xmlText += "<pluginUserId>";
			if (pluginUserlID != null) {
				xmlText += pluginUserlID;
			}
			xmlText += "</pluginUserId>";
			xmlText += "<showUpdateMessage>";
			if (showUpdateMessage) {
				xmlText += "true";
			} else {
				xmlText += "false";
			}
			xmlText += "</showUpdateMessage>";
			xmlText += "<updateVersion>";
			if (updateVersion != null) {
				xmlText += updateVersion;
			}
			xmlText += "</updateVersion>";
			xmlText += "<resourceVersion>";
			if (resourceVersion != null) {
				xmlText += resourceVersion;
			}
			xmlText += "</resourceVersion>";
			xmlText += "<pluginUserType>";
			if (pluginUserType != null) {
				xmlText += pluginUserType;
			}
			xmlText += "</pluginUserType>";
			xmlText += "</UserInfo>";
			final String fileName = "userinfo.data";
			// MODE_PRIVATE replaces any earlier userinfo.data in the app files directory, the same
			// path readUserInfo reads.
			outStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			// getBytes() uses the platform default charset, which on Android is UTF-8 and so
			// matches the declared encoding.
			outStream.write(xmlText.getBytes());
			success = 1;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (outStream != null) {
				try {
					outStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return success;
	}

	/**
	 * Each block is guarded by a zero or null check, so repeated calls redo only networkType, the
	 * asset reads still pending and ReadTextDefine.init. needReadServerInfo becomes true only when
	 * a screen or plugin size was still 0, which happens on the first call in a process.
	 */
	public static void initGlobalParams(Activity context, Bundle b) {
		boolean needReadServerInfo = false;

		if (ConstantConfigs.nScreenWidth == 0) {
			needReadServerInfo = true;
			WindowManager wm = context.getWindowManager();
			ConstantConfigs.nScreenWidth = wm.getDefaultDisplay().getWidth();
			ConstantConfigs.nScreenHeight = wm.getDefaultDisplay().getHeight();
		}

		if (ConstantConfigs.nPluginWidth == 0) {
			needReadServerInfo = true;
			// Bundle.getInt returns 0 for a missing key. The sizes are saved so that a later
			// launch without a bundle can restore them through ReadGlobalParams.
			if (b != null) {
				ConstantConfigs.nPluginWidth = b.getInt("width");
				ConstantConfigs.nPluginHeight = b.getInt("height");
				ConstantConfigs.nPluginStatusHeight = b.getInt("statusBarHeight");
				SaveGlobalParams(context);
			} else {
				ReadGlobalParams(context);
			}
			// A normal launch brings no sizes: the plugin area is then the whole screen.
			if (ConstantConfigs.nPluginWidth == 0) {
				ConstantConfigs.nPluginWidth = ConstantConfigs.nScreenWidth;
				ConstantConfigs.nPluginHeight = ConstantConfigs.nScreenHeight;
			}
		}

		// Must run after the screen size is known, because the skin is initialised from it.
		if (ObveLiaSkinManager.currSkinInfo == null) {
			ObveLiaSkinManager.initSkin(ConstantConfigs.nScreenWidth, ConstantConfigs.nScreenHeight, 1, true);
		}

		if (readingConfigs == null) {
			String strPath = context.getFilesDir().getAbsolutePath();
			// Internal files directory for info files. The download root below prefers external
			// storage and falls back to this path when external storage is not mounted.
			ConstantConfigs.K_DOWNLOADINFO_PATH = strPath;
			strPath = GetSdcardPath();
			if (strPath == null) {
				strPath = ConstantConfigs.K_DOWNLOADINFO_PATH;
			}
			ConstantConfigs.K_DOWNLOAD_PATH = strPath;
			// mkdir creates a single level, which is enough here because the parent is the app
			// files directory.
			ConstantConfigs.pageCachePath = ConstantConfigs.K_DOWNLOADINFO_PATH + "/" + "pageCache";
			File file = new File(ConstantConfigs.pageCachePath);
			if (!file.exists()) {
				file.mkdir();
			}
			ConstantConfigs.bookmarkPath = ConstantConfigs.K_DOWNLOADINFO_PATH + "/" + "seebbookmarks";
			File bookmarkFile = new File(ConstantConfigs.bookmarkPath);
			if (!bookmarkFile.exists()) {
				bookmarkFile.mkdir();
			}
			// Builds a WebView to read the user agent, so this call needs the UI thread.
			getUserAgent(context);
			readUserInfo(context, true);
			// Must follow the path assignments above, because createDownloadPath builds its
			// folders from both paths.
			createDownloadPath();
			// Assigning readingConfigs marks this setup as done, so later calls skip the whole
			// block.
			readingConfigs = new ReadingConfigs();
			ReadingConfigs.readSettingData(readingConfigs, context);
			imei = TelephonyInfo.getIMEI(context);
			imsi = TelephonyInfo.getIMSI(context);
		}
		if (phoneInfo == null) {
			phoneInfo = TelephonyInfo.GetPhoneInfo(context);
		}
		networkType = Network.getNetworkType(context);

		// A single read of up to 35 bytes is decoded as GBK, so a longer channel.txt is cut at 35
		// bytes. An empty file leaves the ID null, and errors are only printed.
		if (pluginChannelID == null) {
			try {
				byte[] buff = new byte[35];
				InputStream in = context.getAssets().open("channel.txt");
				int len = in.read(buff);
				in.close();
				if (len > 0) {
					pluginChannelID = new String(buff, 0, len, "GBK");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (pluginPackageID == null) {
			try {
				byte[] buff = new byte[35];
				InputStream in = context.getAssets().open("package.txt");
				int len = in.read(buff);
				in.close();
				if (len > 0) {
					pluginPackageID = new String(buff, 0, len, "GBK");
				}
			} catch (Exception e) {
				// 忽略异常
			}
		}

		// 从资源读取版本信息、服务器地址、渠道号和商店开关
		if (needReadServerInfo) {
			// When the TEST_FLAG meta value is true the debug address is used; otherwise the
			// release address is used. The route URL is then formatted with the chosen address as
			// its argument.
			VersionInfo.PLUGIN_CLIENT_VERSION = context.getString(R.string.pluginVersion);
			boolean TestFlag = IflyHelper.getMetaBoolean("TEST_FLAG");
			if(TestFlag){
				VersionInfo.PLUGIN_SERVER_ADDRESS = context.getString(R.string.pluginServerAddressDebug);
			}else{
				VersionInfo.PLUGIN_SERVER_ADDRESS = context.getString(R.string.pluginServerAddress);
			}
			VersionInfo.PLUGIN_ROUTE_URL = context.getString(R.string.pluginRouteUrl,
					VersionInfo.PLUGIN_SERVER_ADDRESS);
			
			String channelName = IflyHelper.getMetaString("CHANNEL_NAME");
			// The meta value is used unless it is still the literal ${CHANNEL_NAME_VALUE} text. A
			// null value also passes this check and sets both IDs to null.
			if(!("${"+"CHANNEL_NAME_VALUE}").equals(channelName)){
				channelID = channelName;
				pluginChannelID = channelName;
			}
			
			Logging.i(TAG, channelID);
			VersionInfo.setSeverAddress(VersionInfo.PLUGIN_SERVER_ADDRESS, context);
			String strSwitch = context.getString(R.string.storeSwitch);
			if (strSwitch.equals("0")) {
				storeSwitch = 0;
			} else {
				storeSwitch = 1;
			}
		}
		// Runs on every call with whatever readingConfigs currently holds.
		ReadTextDefine.init(readingConfigs);
	}

	/**
	 * Returns XmlParseEngine's result for globalparams.data, or 0 when no file has been saved yet.
	 */
	public static int ReadGlobalParams(Context context) {
		int result = 0;
		String path = context.getFilesDir().getAbsolutePath() + "/globalparams.data";
		File file = new File(path);
		if (file.exists()) {
			result = XmlParseEngine.parseSavedGlobalParams(path);
		}
		return result;
	}

	/**
	 * Writes the three plugin sizes, and webPageGlobalParam only when it is non-null. Returns 1 on
	 * success and 0 if anything throws; errors are swallowed.
	 */
	public static int SaveGlobalParams(Context context) {
		int success = 0;
		FileOutputStream outStream = null;
		try {
			String xmlText = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" + "<GlobalParams>";
			xmlText += "<pluginWidth>";
			xmlText += ConstantConfigs.nPluginWidth;
			xmlText += "</pluginWidth>";
			xmlText += "<pluginHeight>";
			xmlText += ConstantConfigs.nPluginHeight;
			xmlText += "</pluginHeight>";
			xmlText += "<pluginStatusHeight>";
			xmlText += ConstantConfigs.nPluginStatusHeight;
			xmlText += "</pluginStatusHeight>";
			if (ConstantConfigs.webPageGlobalParam != null) {
				xmlText += "<pluginWebPageGlobalParam>";
				xmlText += ConstantConfigs.webPageGlobalParam;
				xmlText += "</pluginWebPageGlobalParam>";
			}
			xmlText += "</GlobalParams>";
			final String fileName = "globalparams.data";
			outStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			outStream.write(xmlText.getBytes());
			success = 1;
		} catch (Exception e) {
			// 忽略异常
		} finally {
			if (outStream != null) {
				try {
					outStream.close();
				} catch (Exception e) {
					// 忽略异常
				}
			}
		}
		return success;
	}

	/**
	 * True only when both pluginUserlID and userAccount are non-empty; loginType and
	 * isAuthenticated are not consulted.
	 */
	public static boolean isLogin() {
		boolean result = false;
		if (SystemInfo.pluginUserlID != null && SystemInfo.pluginUserlID.length() > 0
				&& SystemInfo.userAccount != null && SystemInfo.userAccount.length() > 0) {
			result = true;
		}
		return result;
	}

	/**
	 * Clears login and session fields back to guest defaults. Device data, paths, channel IDs,
	 * pluginUserlID and the update-version fields are kept. Because userAccount becomes empty,
	 * isLogin returns false afterwards even though pluginUserlID survives.
	 */
	public static void resetSystemInfo() {
		userId = defaultUserID;
		clientHash = null;
		cookie = null;
		loginType = LOGIN_TYPE_GUEST;
		userAccount = "";
		userPassword = "";
		isAuthenticated = false;
		isCMCCLogined = false;
		pluginToken = null;
		pluginUserType = null;
		storeSwitch = 1;
		pushSwitch = -1;
		sendSMSCount = 0;
		msisdn = null;
		counter = 0;
		simsi = null;
		stoken = null;
		random = null;
		updateInfo = null;
		resourceInfo = null;
	}

	/**
	 * Creates the info folder and the book and image download folders with mkdirs. It relies on
	 * both ConstantConfigs paths having been set by initGlobalParams.
	 */
	public static void createDownloadPath() {
		String strPath = ConstantConfigs.K_DOWNLOADINFO_PATH + "/downloadinfos";
		File file = new File(strPath);
		if (!file.exists()) {
			file.mkdirs();
		}
		strPath = ConstantConfigs.K_DOWNLOAD_PATH + "/guguread/download/books";
		file = new File(strPath);
		if (!file.exists()) {
			file.mkdirs();
		}
		strPath = ConstantConfigs.K_DOWNLOAD_PATH + "/guguread/download/images";
		file = new File(strPath);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	public static String getErrorText(String rtn) {
		String text = errorCode.get(rtn);
		// A missing or empty entry falls back to a fixed unknown-error text, so the result is
		// never null.
		if (text == null || text.equals("")) {
			text = "未知错误";
		}
		return text;
	}

	public static String getClientHash() {
		if (clientHash == null) {
			makeClientHash();
		}
		return clientHash;
	}

	/**
	 * Same derivation as makeClientHash but without userId: the MD5 hex of version plus password
	 * is turned back into bytes and Base64-encoded, and nothing is stored.
	 */
	public static String calcHash() {
		String text = VersionInfo.CLIENT_VERSION + VersionInfo.CLIENT_PASSWORD;
		String md5Str = MD5.toMD5(text);
		byte[] btOut = StringConverEngine.hexStringToByte(md5Str);
		String base64Str = HBase64.encode(btOut);
		return base64Str;
	}

	/**
	 * Uses clientHash itself as scratch space, so the field briefly holds the unhashed text before
	 * the final Base64 value replaces it.
	 */
	public static void makeClientHash() {
		clientHash = VersionInfo.CLIENT_VERSION + userId + VersionInfo.CLIENT_PASSWORD;
		String md5Str = MD5.toMD5(clientHash);
		byte[] btOut = StringConverEngine.hexStringToByte(md5Str);
		clientHash = HBase64.encode(btOut);
	}

	/**
	 * The AES key is the MD5 of client version plus password. The hex ciphertext from
	 * AES.getEncrypt is turned into bytes and Base64-encoded. Returns null if any step throws.
	 */
	public static String makePassword(String password) {
		String md5key = MD5.toMD5(VersionInfo.CLIENT_VERSION + VersionInfo.CLIENT_PASSWORD);
		String ecodePassword = null;
		try {
			ecodePassword = AES.getEncrypt(password, md5key);
			byte[] btOut = StringConverEngine.hexStringToByte(ecodePassword);
			ecodePassword = HBase64.encode(btOut);
		} catch (Exception e) {
			ObveLiaLogAndException.PrintException(e);
			ecodePassword = null;
		}
		return ecodePassword;
	}

	/**
	 * Builds 32 decimal digits from a Random seeded with the current time, so two calls in the
	 * same millisecond produce the same string.
	 */
	public static void makeRandom() {
		random = "";
		Random ran = new Random(System.currentTimeMillis());
		for (int i = 0; i < 32; ++i) {
			int number = ran.nextInt(10);
			random += number;
		}
	}

	public static void getUserAgent(Context context) {
		WebView webView = new WebView(context);
		userAgent = webView.getSettings().getUserAgentString();
	}

	/**
	 * Same scheme as makePassword, but keyed with the MD5 of the caller's key. makePluginDecode
	 * with the same key reverses it.
	 */
	public static String makePluginEncode(String text, String key) {
		String md5key = MD5.toMD5(key);
		String ecodePassword = null;
		try {
			ecodePassword = AES.getEncrypt(text, md5key);
			byte[] btOut = StringConverEngine.hexStringToByte(ecodePassword);
			ecodePassword = HBase64.encode(btOut);
		} catch (Exception e) {
			ObveLiaLogAndException.PrintException(e);
			ecodePassword = null;
		}
		return ecodePassword;
	}

	/**
	 * Reverses makePluginEncode: Base64-decodes the text and decrypts with the MD5 of the key.
	 * Returns null if any step throws.
	 */
	public static String makePluginDecode(String text, String key) {
		String md5key = MD5.toMD5(key);
		String decodeText = null;
		try {
			byte[] btEcode = HBase64.decode(text);
			decodeText = AES.getDecrypt(btEcode, md5key);
		} catch (Exception e) {
			ObveLiaLogAndException.PrintException(e);
			decodeText = null;
		}
		return decodeText;
	}

	@SneakyThrows
	public static void ProcessResourceData(Context con, String filePath, int skinZip, boolean replace,
			String unzipSkinZipPath, boolean forceReload) {
		boolean reload = forceReload;
		if (reload == false) {
			File file = new File(filePath);
			if (!file.exists()) {
				reload = true;
			}
		}
		if (reload) {
			InputStream in = null;
			FileOutputStream out = null;
			try {
				in = con.getResources().openRawResource(skinZip);
				byte[] bytes = new byte[1024];
				int len = in.read(bytes);
				// The first read is checked before opening the output, so an empty resource
				// creates no file.
				if (len > 0) {
					out = new FileOutputStream(filePath);
					do {
						out.write(bytes, 0, len);
						len = in.read(bytes);
					} while (len > 0);
					out.flush();
				}
			} catch (Exception e) {
				ObveLiaLogAndException.PrintException(e);
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (Exception e) {
					}
				}
				if (out != null) {
					try {
						out.close();
					} catch (Exception e) {
					}
				}
			}
			if (replace) {
				ZipUtils.UnZipFolder(filePath, null, unzipSkinZipPath);
				File file = new File(filePath);
				file.delete();
			}
		}
	}

	/**
	 * Maps four server result codes to fixed messages. Any other code returns null, so callers
	 * need their own fallback.
	 */
	public static String getResultCodeMessage(int nResultCode) {
		String strMessage = null;
		switch (nResultCode) {
		case 7076:
			strMessage = "用户名或密码错误,请确认后再次输入";
			break;
		case 7074:
			strMessage = "旧密码输入错误";
			break;
		case 7075:
			strMessage = "帐号已经被锁定,请发送短信内容zhjs到10658080解锁";
			break;
		case 4002:
			strMessage = "用户注册失败,请稍候重试";
			break;
		}
		return strMessage;
	}

	/**
	 * Each button is added only when its text is non-null. A null listener on an added button just
	 * lets it close the dialog.
	 */
	public static void ShowDialog(Context context, String body, String title, String txtPositive, String txtNeg,
			DialogInterface.OnClickListener listenerPositive, DialogInterface.OnClickListener listenerNeg) {
		AlertDialog.Builder ad = new AlertDialog.Builder(context);
		ad.setMessage(body);
		ad.setTitle(title);
		if (txtPositive != null) {
			ad.setPositiveButton(txtPositive, listenerPositive);
		}
		if (txtNeg != null) {
			ad.setNegativeButton(txtNeg, listenerNeg);
		}
		ad.show();
	}

	/**
	 * Opens the URL with ACTION_VIEW; if no app can handle it, startActivity throws
	 * ActivityNotFoundException.
	 */
	public static void startBrowser(Context context, String url) {
		Uri uri = Uri.parse(url);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		if (it != null)
			context.startActivity(it);
	}

	/**
	 * Returns null when external storage is not mounted, and initGlobalParams then falls back to
	 * the internal path.
	 */
	public static String GetSdcardPath() {
		String sdcardPath = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File sdcardDir = Environment.getExternalStorageDirectory();
			sdcardPath = sdcardDir.toString();
		}
		return sdcardPath;
	}

	/**
	 * Entering full screen sets FLAG_FULLSCREEN and lets the window extend past screen decor with
	 * FLAG_LAYOUT_NO_LIMITS. Leaving clears NO_LIMITS on the window and the fullscreen bit in the
	 * attributes object.
	 */
	public static void changeFullScreenState(Activity activity, boolean fullscreen) {
		Window window = activity.getWindow();
		WindowManager.LayoutParams param = window.getAttributes();
		if (fullscreen) {
			window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			param.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		} else {
			param.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}

	/**
	 * True means the message was handed to SmsManager, not that it was delivered. Results arrive
	 * through the sent and delivered broadcasts. Without a SIM, a notice dialog is shown and false
	 * is returned.
	 */
	public static boolean SendSMSMessage(Context con, String address, String content) {
		boolean result = false;
		if (TelephonyInfo.HasSimCard(con)) {
			PendingIntent sentIntent = PendingIntent.getBroadcast(con, 0, new Intent("seeb.sendBroadCastSuccess"), 0);
			PendingIntent receiverIntent = PendingIntent.getBroadcast(con, 0, new Intent("seeb.acceptBroadCastSuccess"), 0);
			SmsManager smsManager = SmsManager.getDefault();
			smsManager.sendTextMessage(address, null, content, sentIntent, receiverIntent);
			result = true;
		} else {
			SystemInfo.ShowDialog(con, "请插入SIM卡后再试", "提示信息", "确定", null, null, null);
		}
		return result;
	}

	/**
	 * With a SIM, it sends at once when showSendSMSDialog is 0; otherwise it shows the blocking
	 * type-1 dialog and sends only on result 0. For example, with the flag at 1 and the user
	 * pressing cancel, the result is 1, no SMS is sent, the flag stays 1 and false is returned.
	 * When isForTokenReceived is set it returns true without sending.
	 */
	public static boolean ConfirmSendSMSMessage(Context con, String address, String content, boolean isHideDialog,
			boolean isForTokenReceived) {
		boolean result = false;
		if (TelephonyInfo.HasSimCard(con)) {
			boolean isCanSend = false;
			if (showSendSMSDialog == 0) {
				isCanSend = true;
			} else {
				if (SystemInfo.ShowBlockDialog(con, 1) == 0) {
					isCanSend = true;
					String showSendSMSDialogKey = "showSendSMSDialog";
					SharedPreferences myPrefs = con.getSharedPreferences("LLRead", Activity.MODE_PRIVATE);
					// commit writes synchronously, so the choice is stored before the SMS is sent.
					myPrefs.edit().putString(showSendSMSDialogKey, "0").commit();
					showSendSMSDialog = 0;
				}
			}
			if (isCanSend) {
				if (!isForTokenReceived) {
					PendingIntent sentIntent = PendingIntent.getBroadcast(con, 0, new Intent(
							"seeb.sendBroadCastSuccess"), 0);
					PendingIntent receiverIntent = PendingIntent.getBroadcast(con, 0, new Intent(
							"seeb.acceptBroadCastSuccess"), 0);
					SmsManager smsManager = SmsManager.getDefault();
					smsManager.sendTextMessage(address, null, content, sentIntent, receiverIntent);
				}
				result = true;
			}
		} else {
			// isHideDialog only suppresses the missing-SIM notice; the result is false either way.
			if (!isHideDialog) {
				SystemInfo.ShowDialog(con, "请插入SIM卡后再试", "提示信息", "确定", null, null, null);
			}
		}
		return result;
	}

	/**
	 * True when the file is missing or its last change is at least timeOutLimit ms old. For
	 * example, a file changed 600000 ms ago with a 3600000 ms limit gives false. A modification
	 * time in the future gives a negative age and also false.
	 */
	public static boolean checkFileNeedUpdate(String filePath, long timeOutLimit) {
		boolean update = true;
		File file = new File(filePath);
		if (file.exists()) {
			long previousUpdatedTime = file.lastModified();
			long nCurrentTime = System.currentTimeMillis();
			if (nCurrentTime - previousUpdatedTime < timeOutLimit) {
				update = false;
			}
		}
		return update;
	}

	/**
	 * Accepts only ASCII digits and letters, with the length limits inclusive; null gives false.
	 * With limits 4 and 8, "ab12" passes, while "abc" (too short) and "ab_12" (underscore) fail.
	 */
	public static boolean IsPasswordValidate(String strPassword, int minLen, int MaxLen) {
		boolean result = false;
		if (strPassword != null) {
			int nLen = strPassword.length();
			if (nLen >= minLen && nLen <= MaxLen) {
				result = true;
				for (int i = 0; i < nLen; i++) {
					char ch = strPassword.charAt(i);
					if (ch >= '0' && ch <= '9') {

					} else if (ch >= 'a' && ch <= 'z') {

					} else if (ch >= 'A' && ch <= 'Z') {

					} else {
						result = false; // 不为数字也不是字母
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Sends the password itself as the SMS body to registerMessagePort after checking it is 4 to 8
	 * letters or digits. A missing SIM or a bad password shows a notice and returns false.
	 */
	public static boolean sendMessageToRegisterOrReset(Context con, String password) {
		boolean result = false;
		if (TelephonyInfo.HasSimCard(con)) {
			if (IsPasswordValidate(password, 4, 8)) { // 具有合法的密码
				PendingIntent sentIntent = PendingIntent.getBroadcast(con, 0, new Intent("seeb.sendBroadCastSuccess"), 0);
				PendingIntent receiverIntent = PendingIntent.getBroadcast(con, 0, new Intent("seeb.acceptBroadCastSuccess"), 0);
				SmsManager smsManager = SmsManager.getDefault();
				smsManager.sendTextMessage(registerMessagePort, null, password, sentIntent, receiverIntent);
				result = true;
			} else {
				SystemInfo.ShowDialog(con, "请输入正确格式的密码", "提示信息", "确定", null, null, null);
			}
		} else {
			SystemInfo.ShowDialog(con, "请插入SIM卡后再试", "提示信息", "确定", null, null, null);
		}
		return result;
	}

	/**
	 * 显示模态对话框
	 * 
	 * @param context
	 *            上下文
	 * @param type
	 *            2为网络提示，其他为发送短信确认
	 * @return 返回结果
	 */
	public static int ShowBlockDialog(Context context, int type) {
		// Builds the dialog from the builder with a custom layout. The text for type 2 differs
		// from the SMS-confirmation text used for all other types.
		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogStyle);
		final AlertDialog dialog = builder.create();
		View pView = View.inflate(context, R.layout.dialog_exit, null);
		String str = null;
		if (type == 2) {
			str = "亲，琅琅阅读需要使用网络或收发数据哦！";
		} else {
			str = "亲爱的琅友，琅琅阅读需要发送一条短信为您注册会员并登录，是否确认发送？";
		}
		TextView tv_content = (TextView) pView.findViewById(R.id.tv_content);
		tv_content.setText(str);
		// The click handlers read the static blockThread at click time, so they reach the instance
		// created below. Each one records its answer and tells that thread to quit.
		pView.findViewById(R.id.btn_cancle).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				blockThreadDialogResult = 1;
				blockThread.SendQuitMessage();
			}
		});

		pView.findViewById(R.id.btn_enter).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				blockThreadDialogResult = 0;
				blockThread.SendQuitMessage();
			}
		});
		dialog.show();
		// setContentView comes after show so the inflated view replaces the content the dialog
		// installs when shown.
		dialog.setContentView(pView);
		// 调用模态框
		blockThread = new BlockThread(context, null, null, null, false);
		// The result is reset to -1 just before Start, so an answer from an earlier dialog cannot
		// leak into this one.
		blockThread.SetAlertDialog(builder);
		blockThreadDialogResult = -1;
		// 设置框架显示dialog
		blockThread.SetShowFrameworkDialog(1);
		// The return value is whatever blockThreadDialogResult holds once Start returns: 0 or 1 if
		// a button has been pressed by then, otherwise -1.
		blockThread.Start();
		return blockThreadDialogResult;
	}

	/**
	 * True only when the stored "carrier" setting equals "mobile"; a missing or null setting gives
	 * false.
	 */
	public static boolean loginUserIsChinaMobile() {
		boolean result = false;
		String carrier = IflySetting.getInstance().getString("carrier");
		if ("mobile".equals(carrier)) {
			result = true;
		} else {
			result = false;
		}
		return result;
	}
	
	/**
	 * Returns the stored phone-number setting as the setting store provides it.
	 */
	public static String getLoginPhone(){
		return IflySetting.getInstance().getString("com.iflytek.read.IFLY_PHONE_NUM");
	}
}
