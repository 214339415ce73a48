/*
 * Sends the registration POST and applies its JSON reply to global client state. request builds
 * the query from SystemInfo, and NetworkHelper downloads the reply into memory. onNotify decodes
 * the reply and runs proc, which calls procJson to copy version, token, update and switch settings
 * into VersionInfo and SystemInfo, unzip the embedded resource data and write cache files. The
 * RegDelegate then receives 0 with the raw reply, or -1 on a network error or any parsing failure.
 * parseJsonRegData and hasFreshChannelCache are static helpers that need no instance.
 */
package com.iflytek.business.common.serverinterface;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.iflytek.business.content.download.Response;
import com.iflytek.business.response.RegData;
import com.iflytek.ggread.config.ConstantConfigs;
import com.iflytek.ggread.net.Network;
import com.iflytek.ggread.net.NetworkDelegate;
import com.iflytek.lab.util.Logging;
import com.iflytek.util.common.JsonUtil;
import com.iflytek.util.common.ZipUtils;
import com.obvelia.ObveLiaChannelData;
import com.obvelia.ObveLiaCommonProcess;
import com.obvelia.ObveLiaLogAndException;
import com.obvelia.ObveLiaMainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class RegHelper implements NetworkHelper.NewNetworkDelegate {
	private static final String TAG = "RegHelper";
	private Context context = null;
	private RegDelegate delegate = null;
	private NetworkHelper networkHelper = null;
	/**
	 * 24 hours in milliseconds: 1000 * 60 * 60 * 24 = 86,400,000. It is used by
	 * hasFreshChannelCache.
	 */
	public static final int PAGE_CACHE_DELAY = 1000 * 60 * 60 * 24; // cache保留规则
	
	public static interface RegDelegate {		
		public void onNotify(int resultCode, String errMsg);
	}
	
	public RegHelper(Context theContext, RegDelegate theDelegate) {
		context = theContext;
		delegate= theDelegate;
		
		networkHelper = new NetworkHelper(context, this);
	} 
	
	public int request() {		
		String pageData;
		if(SystemInfo.resourceVersion != null){
			pageData = SystemInfo.resourceVersion;
		}else{
			pageData = "0";
		}
		
		// resourceVersion is always present, defaulting to 0. packageID and firstStart are then
		// appended with &; for example, version 12 on a first start without a package gives
		// resourceVersion=12&firstStart=1.
		String params = null;
		if(pageData != null){
			params="resourceVersion=";
			if(pageData.length()>0)
				params += pageData;
			else
				params += "0";
		}
		if(!TextUtils.isEmpty(SystemInfo.pluginPackageID)){
			if(params == null){
				params = "packageID=" +SystemInfo.pluginPackageID;
			}
			else{
				params += ("&packageID="+SystemInfo.pluginPackageID);
			}
		}
		if(SystemInfo.firstStart){
			if(params == null){
				params = "firstStart=1";
			}
			else{
				params += "&firstStart=1";
			}
		}
		String url = ServerInterface.getRequestUrl(2, 101,
				"ajax/user/reg.ajax", params);

		Map<String, String> headers = new HashMap<String, String>();
		ServerInterface.setRequestHeader(headers, 101, url, false);
		
		// 101为ServerInterface中要下载的数据的请求Type
		return networkHelper.request(url, 101, 
				Network.MethodType.METHOD_POST, false, true, null, headers, null, false);
	}	

	/**
	 * The reply's status is read first but acted on only at the end, after all settings and files
	 * are written. Any exception is logged and rethrown so that onNotify reports -1.
	 */
	private void procJson(String data) throws Exception {
		try{
			JSONObject jsonObject = new JSONObject(data);
			 long nStatus = jsonObject.getLong("status");
			 
			JSONObject jsonDataObject = jsonObject.getJSONObject("data");
			if(jsonDataObject != null){
				JSONArray jsonConst = jsonDataObject.getJSONArray("const");
				if(jsonConst != null){
					int nLength = jsonConst.length();
					if(nLength > 0){
						// Only the first entry of data.const is used.
						JSONObject jsonChildObject = (JSONObject) jsonConst.opt(0);
						VersionInfo.API_VERSION = jsonChildObject.getString("apiversion");
						SystemInfo.channelID = jsonChildObject.getString("channelCode");
						
						VersionInfo.CLIENT_AGENT = jsonChildObject.getString("clientAgent");
						VersionInfo.CLIENT_PASSWORD = jsonChildObject.getString("clientPassword");
						if(VersionInfo.CLIENT_PASSWORD != null)
							VersionInfo.CLIENT_PASSWORD = SystemInfo.makePluginDecode(VersionInfo.CLIENT_PASSWORD, "mobileVersion");
						VersionInfo.CMCC_SERVER_URL = jsonChildObject.getString("clientUrl");
						VersionInfo.CLIENT_VERSION = jsonChildObject.getString("clientVersion");
					}
				}
				SystemInfo.pluginToken = jsonDataObject.getString("token");
				
				JSONObject jsonUpdateObject = jsonDataObject.getJSONObject("update");
				if(jsonUpdateObject != null){
					SystemInfo.UpdateInfo updateInfo = new SystemInfo.UpdateInfo();
					SystemInfo.updateInfo = updateInfo;

					String szForce = jsonUpdateObject.getString("isForce");
					if (szForce != null) {
						// Any isForce value other than "0", compared case-insensitively, marks the
						// update as forced.
						if (!szForce.equalsIgnoreCase("0")) {
							updateInfo.forceUpdate = true;
						}
					}
					updateInfo.updateUrl = jsonUpdateObject.getString("url");
					updateInfo.updateVersion = jsonUpdateObject.getString("versionNo");
					updateInfo.updateMessage = jsonUpdateObject.getString("message");
				}
				SystemInfo.pushSwitch = jsonDataObject.getInt("pushSwitch");
				// The push switch is also written to the PushState shared preferences, so it
				// persists beyond this process.
				context.getSharedPreferences("PushState", 0).edit().putInt("pushSwitch", SystemInfo.pushSwitch).apply();
				SystemInfo.storeSwitch = jsonDataObject.getInt("storeSwitch");
				SystemInfo.startImageUrl = jsonDataObject.getString("loginImage");
				SystemInfo.schemeId = jsonDataObject.getString("schemeId");
			}	
			String theResourceDate = jsonObject.getString("resourceData");
			// ISO-8859-1 maps each char from 0 to 255 to one byte, so the zip bytes carried in the
			// JSON string are recovered unchanged for unzipping.
			ProcessResourceData(null,
					theResourceDate.getBytes("ISO-8859-1"));
			
			ObveLiaMainActivity.storeTopChannelDatas = ObveLiaCommonProcess.processChannelDatas(jsonObject);
			String jsonChannelData = jsonObject.getString("homepageData");
			if((ObveLiaMainActivity.storeTopChannelDatas != null)&&
					(ObveLiaMainActivity.storeTopChannelDatas.size() > 0)){
				ObveLiaChannelData topchannelData = ObveLiaMainActivity.storeTopChannelDatas.get(0);
				String channelUrl = topchannelData.getChannelUrl();
				if((channelUrl != null) && (channelUrl.length() > 0)){
					// The homepage data is cached under the CRC32 of the first channel's URL plus
					// .cache, the same naming scheme PageDownloadHelper uses with that suffix.
					CRC32 crc32=new CRC32();
					crc32.update(channelUrl.getBytes());
					String fileName = ConstantConfigs.pageCachePath + "/"+String.valueOf(crc32.getValue()) + ".cache" ;
					
					FileOutputStream cacheStream = new FileOutputStream(fileName);
					try {
						cacheStream.write(jsonChannelData.getBytes("ISO-8859-1"));
					} finally {
						cacheStream.close();
					}
				}
			}
			
			jsonChannelData = jsonObject.getString("loginReward");
			String fileName = ConstantConfigs.pageCachePath + "/loginReward.cache";
			
			FileOutputStream cacheStream = new FileOutputStream(fileName);
			try {
				cacheStream.write(jsonChannelData.getBytes("ISO-8859-1"));
			} finally {
				cacheStream.close();
			}
			
			// 根据服务返回的nStatus值设置用户认证状态标识
			if (nStatus == 1000) {
				SystemInfo.isAuthenticated = true;//true为认证过的
				SystemInfo.saveUserInfo(context);
			}
		}catch(Exception e){
			ObveLiaLogAndException.PrintException(e);
			throw e;
		}
	}

	/**
	 * @param fileName:zip文件路径和名字，如果使用zipData就为null
	 * @param zipData:zip文件数据，如果使用文件数据就为null
	 */
	private void ProcessResourceData(String fileName, byte[] zipData)
	{
		// Unzips either the named file or the in-memory bytes into the app's files directory,
		// deletes the source file if one was given, and records the new resource version.
		// resourceInfo is cleared afterwards in every case, even when there was nothing to unzip.
		if(fileName != null || zipData != null)
		{
			
            String destPath = context.getFilesDir().getAbsolutePath();
            
            ZipUtils.UnZipFolder(fileName, zipData, destPath);
            
        	if(fileName != null){
            	File file = new File(fileName);
            	file.delete();
        	}
        	if(SystemInfo.resourceInfo != null)
        		SystemInfo.resourceVersion = SystemInfo.resourceInfo.resourceVersion;
        	
    		SystemInfo.saveUserInfo(context);
		}
		
    	SystemInfo.resourceInfo = null;
	}

	//处理注册返回的数据
	private void proc(String data) throws Exception {
		//处理结果数据 
		procJson(data);
		// A stored user type and account are dropped when the reply did not authenticate the user.
		if((SystemInfo.pluginUserType != null)&&!SystemInfo.isAuthenticated){
			SystemInfo.pluginUserType = null;
			SystemInfo.userAccount = null;          
		}
	}

	@Override
	public void onNotify(NetworkHelper netInterface,
			NetworkDelegate.NetworkState nNetworkState, int nResultCode, int requestType,
			byte[] data, int dataLen, String filePath, Header[] receivedHeaders) {
		switch (nNetworkState) {
			case ERROR:
				if (delegate != null) {
					delegate.onNotify(-1, null);
				}
				break;
			case COMPLETE:
				String s = null;
				// The reply bytes are decoded with the platform default charset before parsing.
				s = new String(data);
				Logging.d(TAG, s);
				try {
					proc(s);
				}
				catch (Exception e) {	
					e.printStackTrace();
					if (delegate != null) {
						delegate.onNotify(-1, null);
					}
					break;
				}
				if (delegate != null) {
					// On success the delegate also receives the full raw reply text.
					delegate.onNotify(0, s);
				}
				break;
			default :
		}
	}
    
	//网络传输的JSON转回对象
	public static RegData parseJsonRegData(String jsonRegString) {
		// Returns a RegData only when the reply parses and its status is 1000. The data field is
		// re-serialized to JSON and parsed again into RegData; otherwise, or on any exception, the
		// result is null.
		RegData regData = null;
		
		try {
			Response response = (Response) JsonUtil.jsonToBean(jsonRegString, Response.class);
			if (response != null && response.getStatus() == 1000) {
				// 解析成功，取出data数据
				String jsonData = JsonUtil.objectToJson(response.getData());
				regData = (RegData) JsonUtil.jsonToBean(jsonData,
						new TypeToken<RegData>() {
						}.getType());	
			}					
		}catch (Exception e) {
			Logging.e(TAG, e.getMessage());
		}
			
		return regData;
	}
    
	public static boolean hasFreshChannelCache() {
		// True only when channelDatas.cache exists and was modified less than 24 hours ago.
		return !NetworkHelper.checkFileNeedUpdate(ConstantConfigs.pageCachePath + "/channelDatas.cache",
				PAGE_CACHE_DELAY);
	}
}
