/*
 * Drives a reading client's login and purchase exchanges with its server through one
 * ServerInterface, and caches the channel list and startup data on disk. The public methods start
 * requests such as plugin authentication, CMCC authentication, content subscription and resource
 * download. Every response comes back to interfaceNotify, which dispatches on the request type and
 * result code and often issues the next request itself, so one purchase can chain through several
 * round trips before the delegate hears anything. State moves between those steps through the
 * instance's order fields, the static pending payInfo, and static SystemInfo and VersionInfo
 * values.
 */
package com.obvelia;

import android.content.Context;
import android.content.Intent;

import com.iflytek.business.common.serverinterface.ContentProductInfo;
import com.iflytek.business.common.serverinterface.InterfaceRequest;
import com.iflytek.business.common.serverinterface.ServerInterface;
import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.business.common.serverinterface.VersionInfo;
import com.iflytek.ggread.activity.GuGuAuthActivity;
import com.iflytek.ggread.config.ConstantConfigs;
import com.iflytek.ggread.net.NetworkDelegate;
import com.iflytek.util.common.AES;
import com.iflytek.util.common.HBase64;
import com.iflytek.util.common.MD5;
import com.iflytek.util.common.ZipUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.zip.CRC32;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ObveLiaCommonProcess implements ServerInterface.ServerInterfaceDelegate {
    /**
     * Callback for finished steps: nErrorCode is 0 on success paths and -1 on the generic failure
     * path; for request types 10 and 11 it can also be the server's raw result code.
     */
    public interface ObveLiaCommonProcessDelegate
	{
    	abstract public void ProcessNotify(ObveLiaCommonProcess process, int requestType, int nErrorCode);
	}
	
    /**
     * Built in the constructor with this object as its delegate, so every response to a request
     * made here arrives in interfaceNotify.
     */
    private ServerInterface mInterface = null;
    private Context mContext = null;
    private ObveLiaCommonProcessDelegate mDelegate = null;

    /**
     * Snapshot of a purchase that arrived while the user was not CMCC-logged-in, kept so case 2 of
     * interfaceNotify can replay it through CMCCSubscribeContent once login succeeds.
     */
    class PayInfo
    {
    	String servOrderSeq = null;
    	String servOrderUrl = null;
    	String interfaceName = null;
    	String contentID = null;
    	String chapterID = null;
    	String chapterCount = null;
    }
    /**
     * Static, so a pending purchase outlives the instance that received it; ProcessPayData resets
     * it on every call and case 2 clears it after replaying it.
     */
    static private PayInfo payInfo = null;
    
    /**
     * Filled by CMCCSubscribeContent and read back when responses 5, 6, 10, 901 and 902 arrive, so
     * they always describe the latest subscribe call.
     */
    private String servOrderSeq = null;
    private String servOrderUrl = null;
    private String interfaceName = null;
    private String contentID = null;
    private String chapterID = null;
    private String chapterCount = null;
    private String productID = null;
    /**
     * Passed negated to PluginAuthenticate after a CMCC login in case 2.
     */
    private boolean autoPluginAuthenticate = true;
    
    /**
     * Set to 0 when re-authentication starts from a failed request 6 or 10, and to 1 when it
     * starts from a failed request 11; case 10 then either notifies the delegate (1) or resumes
     * the subscribe with the stored order fields (0).
     */
    private int reAuthenticateType = 0;
    
    public ObveLiaCommonProcess(Context context, ObveLiaCommonProcessDelegate delegate)
    {
    	mContext = context;
    	mDelegate = delegate;
    	mInterface = new ServerInterface(mContext, this);
    }
    
    /**
     * Builds the top channel list from server JSON, or from the on-disk cache when given null, and
     * rewrites the cache only when fresh data was passed in.
     */
    static public ArrayList<ObveLiaChannelData> processChannelDatas(JSONObject jsonChannelData) throws Exception
    {
    	ArrayList<ObveLiaChannelData> channelDatas = new ArrayList<ObveLiaChannelData>();;
    	try
    	{
    		// Only fresh server data is saved, so data just read back from the cache is never
    		// written over itself.
    		boolean saveData = false;
    		
    		if (jsonChannelData != null)
    		{
    			saveData = true;
    		}
    		
    		if (jsonChannelData == null)
    		{
    			FileInputStream fis = null;
    			
    			try
    			{
    				String savedFileName = ConstantConfigs.pageCachePath + "/channelDatas.cache";
    				fis = new FileInputStream(savedFileName);
    				// available() supplies the whole file length, so the file is read in a single
    				// call.
    				final int theDataLen = fis.available();
    				final byte[] theData = new byte[theDataLen];
    				fis.read(theData);
    				final String str = new String(theData, "UTF-8");
    				jsonChannelData = new JSONObject(str);
    			}
    			catch (Exception e) 
    			{
    				// A missing or unreadable cache leaves jsonChannelData null, which selects the
    				// fixed four-entry list in the else branch.
    				e.printStackTrace();
    				
    			}
    			finally
    			{
    				if (fis != null)
    				{
    					try 
    					{
    						fis.close();
    					}
    					catch (Exception e) 
    					{
    						e.printStackTrace();
    					}
    				}
    			}
    		}
    		if (jsonChannelData != null)
    		{
    			// getJSONObject and getJSONArray throw when "data" or "channels" is missing; the
    			// exception passes through the outer catch to the caller.
    			JSONArray channels = jsonChannelData.getJSONObject("data").getJSONArray("channels");
    			if (channels != null)
    			{
    				if (saveData)
    				{
    					FileOutputStream fos = null;
    					String savedFileName = ConstantConfigs.pageCachePath + "/channelDatas.cache";
    					
    					try
    					{
    						// Only the channels array is stored, re-wrapped in the same
    						// data/channels shape, so the cache-loading path parses it exactly
    						// like server data.
    						String str = "{\"data\":{\"channels\":" + channels.toString() + "}}";
    						fos = new FileOutputStream(savedFileName);
    						fos.write(str.getBytes());
    					}
    					catch(Exception e)
    					{
    						e.printStackTrace();
    					}
    					finally
    					{
    						if (fos != null)
    						{
    							try 
    							{
									fos.close();
								} 
    							catch (Exception e) 
								{
									e.printStackTrace();
								}
    						}
    					}
    				}
					int nLength = channels.length();
					for(int i = 0; i < nLength; i++)
					{
						ObveLiaChannelData channelData = new ObveLiaChannelData();
						JSONObject jsonObj = (JSONObject) channels.opt(i);
						// "areas" is required for every channel; a channel without it throws and
						// aborts the whole list.
						JSONArray childchannels = jsonObj.getJSONArray("areas");
						if(childchannels!=null){
						    for(int j=0;j<childchannels.length();j++){
						        JSONObject childObj = (JSONObject) childchannels.opt(j);
						        channelData.addChildChannel(childObj.getString("areaname"), childObj.getString("url"));
						    }
						}
						String channelName = jsonObj.getString("channelname");
						String channelUrl = jsonObj.getString("url");
						// A channel with an empty name or URL is still kept, with its child areas
						// but without a name or URL set.
						if (channelName != null && channelUrl != null && channelName.length() > 0 && channelUrl.length() > 0)
						{
							channelData.setChannelName(channelName);
							channelData.setChannelUrl(channelUrl);
						}
						// Skips the channel with this exact name (ignoring case) and keeps at most
						// four; for six channels with that name third, entries one, two, four and
						// five are kept.
						if (!channelName.equalsIgnoreCase("搜索") && channelDatas.size() < 4)
						{
							channelDatas.add(channelData);
						}
					}
    			}
    		}
    		else
    		{
    			// Used only when no JSON was passed and no readable cache exists.
    			channelDatas.add(new ObveLiaChannelData("推荐", ""));
    			channelDatas.add(new ObveLiaChannelData("男频", ""));
    			channelDatas.add(new ObveLiaChannelData("女频", ""));
    			channelDatas.add(new ObveLiaChannelData("分类", ""));
    		}
    	}
    	catch(Exception e)
    	{
    		throw e;
    	}
    	return channelDatas;
    }
    
    /**
     * Releases the ServerInterface; the reference itself is not cleared.
     */
    public void Destroy()
	{
		if (mInterface != null)
		{
			mInterface.destroy();
		}
	}
	
	public ServerInterface GetServerfInterface()
	{
		return mInterface;
	}

	public void SetAutoPluginAuthenticate(boolean bAuto)
	{
		autoPluginAuthenticate = bAuto;
	}
	
	public void ObveLiaAuthenticate(boolean bCanCancel)
	{
		if (mInterface != null)
		{
			mInterface.setCanCancel(bCanCancel);
			// Sent as "0" when no resource version has been stored yet.
			String resVersion = "0";
			if (SystemInfo.resourceVersion != null)
			{
				resVersion = SystemInfo.resourceVersion;
			}
			InterfaceRequest.PluginAuthenticate(mInterface, this, SystemInfo.msisdn, SystemInfo.userPassword, resVersion, null, false, false);
		}
	}
	
	public boolean CMCCAuthenticate(boolean bRegister, boolean bIncludeResponse, boolean bShowDialog, boolean bCancelPrevRequest)
	{
		boolean success = false;
		
		if (mInterface != null)
		{
			// Remembers whether this login is silent; a failed login (case 2 or 9 with a non-zero
			// code) opens the auth screen only when this is false.
			SystemInfo.isCMCCAutoLogin = !bShowDialog;
			InterfaceRequest.Authenticate(mInterface, this, bRegister, bIncludeResponse, bShowDialog, bCancelPrevRequest);
			success = true;
		}
		
		return success;
	}
	
	/**
	 * With an order URL it goes straight to the WAP subscribe request (901); without one it first
	 * asks for the product info (6), and the rest of the flow continues in interfaceNotify.
	 */
	public void CMCCSubscribeContent(String servOrderSeq, String servOrderUrl, String interfaceName, String contentID, String chapterID, String chapterCount, boolean bShowDialog, boolean bCancelPrevRequest)
	{
		if (mInterface != null)
		{
			this.servOrderSeq = servOrderSeq;
			this.contentID = contentID;
			if (servOrderUrl != null)
			{
		        String cookieValue = SystemInfo.cookie;
		        if (cookieValue != null)
		        {
		        	// Keeps only the first cookie pair: "S=1; Path=/" becomes "S=1".
		        	int nNextPos = cookieValue.indexOf(";");
		        	if (nNextPos != -1)
		        	{
		        		cookieValue = cookieValue.substring(0, nNextPos);
		        	}
		        }
		        String jsessionid = "jsessionid=";
		        int pos = servOrderUrl.indexOf(jsessionid);
		        
		        if (pos != -1)
		        {
		        	// Puts the cookie pair in place of the "jsessionid=" token: "p;jsessionid=Q"
		        	// with cookie "S=1" becomes "p;S=1Q".
		        	this.servOrderUrl = servOrderUrl.substring(0, pos) + cookieValue + servOrderUrl.substring(pos+jsessionid.length());
		        }
		        else
		        {
		        	// Without the token, the cookie pair is simply appended to the URL.
		        	this.servOrderUrl = servOrderUrl + cookieValue;
		        }
				InterfaceRequest.PluginWapSubscribe(mInterface, this, this.servOrderUrl, false, bShowDialog, bCancelPrevRequest);	
			}
			else
			{
				this.interfaceName = interfaceName;
				this.chapterID = chapterID;
				this.chapterCount = chapterCount;
				// For chapterCount "3" the product-info request is sent with chapterID "-1", while
				// the field keeps the real chapter ID for the later SubscribeContent call.
				if (chapterCount != null && chapterCount.length() > 0 && Integer.parseInt(chapterCount) > 1)
				{
					chapterID = "-1";
				}
				InterfaceRequest.GetContentProductInfo(mInterface, this, contentID, chapterID, bShowDialog, bCancelPrevRequest); 
			}
		}
	}

	public void PluginUpdateResource()
	{
		if (mInterface != null)
		{
			String fileName = mContext.getFilesDir().getAbsolutePath();
			
			// Keeps the URL's last path segment: ".../res/v2.zip" saves as files-dir + "/v2.zip";
			// a URL without a slash saves as "/resources.zip".
			String resourceUrl = SystemInfo.resourceInfo.resourceUrl; 
			int pos = resourceUrl.lastIndexOf("/");
			if (pos != -1)
			{
				fileName += resourceUrl.substring(pos);
			}
			else
			{
				fileName += "/resources.zip";
			}
			
			// Request type 903 tells interfaceNotify to leave the bytes undecoded and unzip the
			// saved file.
			InterfaceRequest.pluginDownloadFile(mInterface, this, 903, resourceUrl, fileName, null, null, true, true, false);
		}
	}
	
	/**
	 * Handles the pay block of a type 110 response and returns whether the delegate should get the
	 * -1 failure notice.
	 */
	private boolean ProcessPayData(JSONObject jsonData, long nStatus)
	{
		boolean bNeedNotify = false;
		String servOrderSeq = null;
		String servOrderUrl = null;
		String interfaceName = null;
		String contentID = null;
		String chapterID = null;
		String chapterCount = null;
		
		// getString throws on a missing key, so a missing "servOrderSeq" leaves both values null,
		// and a missing "url" keeps the sequence but leaves the URL null.
		try
		{
			servOrderSeq = jsonData.getString("servOrderSeq");
			servOrderUrl = jsonData.getString("url");
		}
		catch(Exception e)
		{
		}
		// Content fields are read only for non-URL orders, and reading stops at the first missing
		// key, leaving the later fields null.
		if (servOrderUrl == null)
		{
			try
			{
				contentID = jsonData.getString("contentId");
				interfaceName = jsonData.getString("name");
				chapterID = jsonData.getString("chapterId");
				chapterCount = jsonData.getString("chapterNum");
			}
			catch(Exception e)
			{
			}
		}
		
		// Any pending purchase from an earlier call is dropped before the new status is handled.
		payInfo = null;
		
		// For status 1000 or 1011 without a servOrderSeq nothing is started and false is returned,
		// so the delegate is not told anything.
		if (nStatus == 1000 || nStatus == 1011)
		{
			if (servOrderSeq != null)
			{
				// When logged in the subscribe starts now; otherwise it is parked in payInfo until
				// case 2 completes a login.
				if (SystemInfo.isCMCCLogined)
				{
					CMCCSubscribeContent(servOrderSeq, servOrderUrl, interfaceName, contentID, chapterID, chapterCount, false, true);
				}
				else
				{
					payInfo = new PayInfo();
					
					if (payInfo != null)
					{
						payInfo.servOrderSeq = servOrderSeq;
						payInfo.servOrderUrl = servOrderUrl;
						payInfo.interfaceName = interfaceName;
						payInfo.contentID = contentID;
						payInfo.chapterID = chapterID;
						payInfo.chapterCount = chapterCount;
					}
				}
			}
		}
		else
		{
			bNeedNotify = true;
		}
		
		return bNeedNotify;
	}
	
	/**
	 * Takes either a downloaded zip file path (case 903) or raw zip bytes (case 101).
	 */
	private void ProcessResourceData(String zipFileName, byte[] bytes)
	{
		if (zipFileName != null || bytes != null)
		{
			String folderPath = mContext.getFilesDir().getAbsolutePath();
			ZipUtils.UnZipFolder(zipFileName, bytes, folderPath);
			if (zipFileName != null)
			{
				File zipfile = new File(zipFileName);
				// The zip is deleted once unpacked; raw bytes have no file to remove.
				zipfile.delete();
			}
			if (SystemInfo.resourceInfo != null)
			{
				// The pending version becomes the installed version only after unpacking, and is
				// then saved with the user info.
				SystemInfo.resourceVersion = SystemInfo.resourceInfo.resourceVersion;
			}
			SystemInfo.saveUserInfo(mContext);
		}
		// Cleared on every call, even with nothing to unpack, so a stale download description is
		// never reused.
		SystemInfo.resourceInfo = null;
	}
	
	/**
	 * Receives every response for requests made through mInterface; bNeedNotify collects the cases
	 * that end in a -1 notice to the delegate at the end.
	 */
	@Override
	public void interfaceNotify(ServerInterface theInterface, NetworkDelegate.NetworkState nNetworkState, int nResultCode, int nRequestType, byte[] bytes, int nLength, String zipFileName, Header[] resHeader) 
	{
		boolean bNeedNotify = false;
		
		switch(nNetworkState)
		{
		case ERROR:
			bNeedNotify = true;
			// A failed resource download drops the pending resource info, as ProcessResourceData
			// does after a successful one.
			if (nRequestType == 903)
			{
				SystemInfo.resourceInfo = null;
			}
			break;
			
		// Result code 0 takes the success handlers below; any other code takes the failure
		// handlers further down.
		case COMPLETE:
		{
			if (nResultCode == 0)
			{
				String result = null;
				
				if (bytes != null && nLength > 0)
				{
					// resource downloads are saved to a file, not decoded as text
					if (nRequestType != 903)
					{
						try
						{
							result = new String(bytes, "UTF-8");
						}
						catch(Exception e)
						{
							bNeedNotify = true;
						}
					}
				}
				
				switch(nRequestType)
				{
				case 1:
					if (mDelegate != null)
					{
						try
						{
							mDelegate.ProcessNotify(this, nRequestType, 0);
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
					}
					break;
					
				case 2: //CMCC authenticate
					{
						if (result != null)
						{
							// msisdn is cleared so the parser's result can be detected, and the
							// old value is restored if parsing found none.
							String oldMsisdn = SystemInfo.msisdn;
							SystemInfo.msisdn = null;
							
							XmlParseEngine.parseAuthenticateData(result);
							if (SystemInfo.msisdn != null)
							{
								SystemInfo.makeClientHash();
								if (oldMsisdn != null && !oldMsisdn.equalsIgnoreCase(SystemInfo.msisdn))
								{
									
								}
								SystemInfo.saveUserInfo(mContext);
								SystemInfo.isCMCCLogined = true;
							}
							else
							{
								SystemInfo.msisdn = oldMsisdn;
							}
							// Without a plugin user ID, login continues with plugin
							// authentication, using account and password when loginType is 3 and
							// the msisdn with an empty password otherwise.
							if(SystemInfo.pluginUserlID == null ||SystemInfo.pluginUserlID.length()==0)
							{
								if(SystemInfo.loginType == 3)
								{
									InterfaceRequest.PluginAuthenticate(mInterface, this, SystemInfo.userAccount, SystemInfo.userPassword, null, null, !autoPluginAuthenticate, false);
								}
								else
								{
									InterfaceRequest.PluginAuthenticate(mInterface, this, SystemInfo.msisdn, "", null, null, !autoPluginAuthenticate, false);
								}
							}
							else
							{
								// With a plugin user already known, a purchase parked while logged
								// out is replayed now.
								if (payInfo != null)
								{
									CMCCSubscribeContent(payInfo.servOrderSeq, payInfo.servOrderUrl, payInfo.interfaceName, payInfo.contentID, payInfo.chapterID, payInfo.chapterCount, false, true);
									payInfo = null;
								}
								if (mDelegate != null)
								{
									mDelegate.ProcessNotify(this, nRequestType, 0);
								}
							}
						}
						else if (nRequestType == 2)
						{
							ObveLiaMainActivity.isDoCMCCAuthenticate = false;
						}
					}
					break;
					
				case 5:
					InterfaceRequest.PluginPaymentUpdate(mInterface, this, "1",  servOrderSeq, nResultCode, false, false);
					break;
					
				case 6:
					if (result != null)
					{
						ContentProductInfo contentProductInfo = XmlParseEngine.GetProductID(result);
						if (contentProductInfo != null)
						{
							// Already ordered content is reported as paid ("1"); otherwise the
							// product ID drives SubscribeContent, and a missing ID or missing
							// product info reports failure ("0").
							if (contentProductInfo.isOrdered)
							{
								InterfaceRequest.PluginPaymentUpdate(mInterface, this, "1",  servOrderSeq, nResultCode, false, false);
							}
							else
							{
								productID = contentProductInfo.productID;
								if (productID != null)
								{
									InterfaceRequest.SubscribeContent(mInterface, this, interfaceName, productID, contentID, chapterID, chapterCount, false, false);
								}
								else
								{
									InterfaceRequest.PluginPaymentUpdate(mInterface, this, "0",  servOrderSeq, nResultCode, false, false);
								}
							}
						}
						else
						{
							InterfaceRequest.PluginPaymentUpdate(mInterface, this, "0",  servOrderSeq, nResultCode, false, false);
						}
					}
					break;
					
				case 9:
					if (result != null)
					{
						String token = XmlParseEngine.parseXmlData(result, "token");
						if (token != null)
						{
							// The decryption key is the MD5 of CLIENT_VERSION + CLIENT_PASSWORD,
							// which case 101 sets from the server's "const" block.
							String tempKey = MD5.toMD5(VersionInfo.CLIENT_VERSION + VersionInfo.CLIENT_PASSWORD);
							SystemInfo.stoken = AES.getDecrypt(HBase64.decode(token), tempKey);
							SystemInfo.saveUserInfo(mContext);
							// The decrypted token is followed at once by a silent CMCC
							// authentication, whose response arrives as case 2.
							InterfaceRequest.Authenticate(mInterface, this, false, true, false, false);
						}
						else
						{
							bNeedNotify = true;
						}
					}
					break;
					
				case 10:
					if (reAuthenticateType == 1)
					{
						if (mDelegate != null)
						{
							mDelegate.ProcessNotify(this, nRequestType, nResultCode);
						}
					}
					else
					{
						// After a re-authentication started by request 6 or 10, the interrupted
						// subscribe is run again with the stored order fields.
						CMCCSubscribeContent(servOrderSeq, servOrderUrl, interfaceName, contentID, chapterID, chapterCount, false, false);
					}
					break;
					
				case 11:
					if (mDelegate != null)
					{
						mDelegate.ProcessNotify(this, nRequestType, nResultCode);
					}
					break;
					
				case 123:
					String serverName = ObveLiaServerAddress.GetServerUrl();
					if (serverName != null && serverName.length() > 0)
					{
						VersionInfo.setSeverAddress(serverName, mContext);
						// After switching to the new server address, authentication starts again
						// against it.
						ObveLiaAuthenticate(false);
					}
					else
					{
						bNeedNotify = true;
					}
					break;
					
				// Applies the startup response: channel list, client constants, token, update
				// info, switches, resources and cached pages; the delegate gets 0 only when status
				// is 1000.
				case 101:
					try
					{
						JSONObject json = new JSONObject(result);
						long status = json.getLong("status");
						JSONObject jsonData = json.getJSONObject("data");
						if (jsonData != null)
						{
							// Any exception from building the channel list lands in the outer
							// catch and produces the -1 notice; the fallback after the switch then
							// loads the list from cache.
							ObveLiaMainActivity.storeTopChannelDatas = processChannelDatas(json);
							try
							{
								//get constant data
								JSONArray jsonConst = jsonData.getJSONArray("const");
								if (jsonConst != null && jsonConst.length() > 0)
								{
									JSONObject jsonObj = (JSONObject) jsonConst.opt(0);
									VersionInfo.API_VERSION = jsonObj.getString("apiversion");
									SystemInfo.channelID = jsonObj.getString("channelCode");
									VersionInfo.CLIENT_AGENT = jsonObj.getString("clientAgent");
									VersionInfo.CLIENT_PASSWORD = jsonObj.getString("clientPassword");
									if (VersionInfo.CLIENT_PASSWORD != null)
									{
										// The password is stored only in its decoded form, which
										// case 9 later uses for the token key.
										VersionInfo.CLIENT_PASSWORD = SystemInfo.makePluginDecode(VersionInfo.CLIENT_PASSWORD, "mobileVersion");
									}
									VersionInfo.CMCC_SERVER_URL = jsonObj.getString("clientUrl");
									VersionInfo.CLIENT_VERSION = jsonObj.getString("clientVersion");
								}
							}
							catch(Exception e)
							{
							}
							//get token
							SystemInfo.pluginToken = jsonData.getString("token");
							//get update info
							try
							{
								JSONObject jsonUpdateInfo = jsonData.getJSONObject("update");
								if (jsonUpdateInfo != null)
								{
									SystemInfo.UpdateInfo updateInfo = new SystemInfo.UpdateInfo();
									SystemInfo.updateInfo = updateInfo;
									String str = jsonUpdateInfo.getString("isForce");
									// Any value other than "0" forces the update, including a
									// blank string.
									if (str != null && str.equalsIgnoreCase("0") == false)
									{
										updateInfo.forceUpdate = true;
									}
									updateInfo.updateUrl = jsonUpdateInfo.getString("url");
									updateInfo.updateVersion = jsonUpdateInfo.getString("versionNo");
									updateInfo.updateMessage = jsonUpdateInfo.getString("message");
								}
							}
							catch(Exception e)
							{
							}
							//push switch
							SystemInfo.pushSwitch = jsonData.getInt("pushSwitch");
							// The push switch is also written to its own preferences file.
							mContext.getSharedPreferences("PushState", 0).edit().putInt("pushSwitch", SystemInfo.pushSwitch).apply();
							//store switch
							SystemInfo.storeSwitch = jsonData.getInt("storeSwitch");
							//start image url
							SystemInfo.startImageUrl = jsonData.getString("loginImage");
							//scheme ID
							SystemInfo.schemeId = jsonData.getString("schemeId");
						}
						//get resource data
						try
						{
							String str = json.getString("resourceData");
							// ISO-8859-1 turns each character into the single byte 0–255, so
							// binary zip content carried in a JSON string is rebuilt byte for
							// byte.
							ProcessResourceData(null, str.getBytes("ISO-8859-1"));
						}
						catch(Exception e)
						{
						}
						//get homepage data
						try
						{
							String str = json.getString("homepageData");
							if (ObveLiaMainActivity.storeTopChannelDatas != null && ObveLiaMainActivity.storeTopChannelDatas.size() > 0)
							{
								String firstChannelURL = ObveLiaMainActivity.storeTopChannelDatas.get(0).getChannelUrl();
								if (firstChannelURL != null && firstChannelURL.length() > 0)
								{
									// The homepage cache name is the CRC32 of the first channel
									// URL in decimal: pageCachePath + "/" + value + ".cache".
									CRC32 crc32 = new CRC32();
									crc32.update(firstChannelURL.getBytes());
									String savedFileName = ConstantConfigs.pageCachePath + "/" + String.valueOf(crc32.getValue()) + ".cache";
									FileOutputStream fos = new FileOutputStream(savedFileName);
									try
									{
										fos.write(str.getBytes("ISO-8859-1"));
									}
									finally
									{
										fos.close();
									}
								}
							}
						}
						catch(Exception e)
						{
						}
						//get login reward data
						try
						{
							String str = json.getString("loginReward");
							String savedFileName = ConstantConfigs.pageCachePath + "/loginReward.cache";
							FileOutputStream fos = new FileOutputStream(savedFileName);
							try
							{
								fos.write(str.getBytes("ISO-8859-1"));
							}
							finally
							{
								fos.close();
							}
						}
						catch(Exception e)
						{
						}
						// The optional blocks above are applied even when status is not 1000; only
						// the authenticated flag and the success notice depend on it.
						if (status == 1000)
						{
							SystemInfo.isAuthenticated = true;
							SystemInfo.saveUserInfo(mContext);
							if (mDelegate != null)
							{
								mDelegate.ProcessNotify(this, nRequestType, 0);
							}
						}
						else
						{
							bNeedNotify = true;
						}
						
					}
					catch(Exception e)
					{
						bNeedNotify = true;
						ObveLiaLogAndException.PrintException(e);
					}
					break;
					
				case 110:
					if (result != null)
					{
						try
						{
							JSONObject jsonData = new JSONObject(result);
							long status = jsonData.getLong("status");
							jsonData = jsonData.getJSONObject("data");
							if (jsonData != null)
							{
								jsonData = jsonData.getJSONObject("pay");
								if (jsonData != null)
								{
									// ProcessPayData decides whether a failure notice is needed; a
									// type 110 response without a body does nothing.
									bNeedNotify = ProcessPayData(jsonData, status);
								}
							}
						}
						catch(Exception e)
						{
							bNeedNotify = true;
							ObveLiaLogAndException.PrintException(e);
						}
					}
					break;
					
				case 901:
					{
						boolean bFailed = true;
						if (result != null)
						{
							LinkedHashMap<String, String> dict = XmlParseEngine.parseWapSubscribeData(result);
							if (dict != null)
							{
								Iterator iter = dict.keySet().iterator();
								// Only the first entry of the parsed map is examined.
								if (iter.hasNext())
								{
									String key = (String) iter.next();
									String val = dict.get(key);
									if (val != null && val.length() > 0)
									{
										int pos = val.indexOf("order.jsp");
										if (pos != -1)
										{
											if (val.substring(0, 7).compareToIgnoreCase("http://") == 0)
											{
												servOrderUrl = val;
											}
											else
											{
												servOrderUrl = "http://wap.cmread.com" + val;
											}
											InterfaceRequest.PluginWapSubscribe(mInterface, this, servOrderUrl, true, false, false);
										}
										else
										{
											InterfaceRequest.PluginPaymentUpdate(mInterface, this, "1",  servOrderSeq, nResultCode, false, false);
										}
										// Any non-empty value counts as handled; an empty value or
										// an empty map reports payment failure ("0").
										bFailed = false;
									}
								}
							}
						}
						if (bFailed)
						{
							InterfaceRequest.PluginPaymentUpdate(mInterface, this, "0",  servOrderSeq, nResultCode, false, false);
						}
					}
					break;
					
				case 902:
					if (result != null)
					{
						// Success is judged only by whether the response body could be read as
						// text.
						InterfaceRequest.PluginPaymentUpdate(mInterface, this, "1",  servOrderSeq, nResultCode, false, false);
					}
					else
					{
						InterfaceRequest.PluginPaymentUpdate(mInterface, this, "0",  servOrderSeq, nResultCode, false, false);
					}
					break;
					
				case 903:
					// The file saved by PluginUpdateResource is unpacked, then the delegate is
					// told 0.
					ProcessResourceData(zipFileName, null);
					if (mDelegate != null)
					{
						mDelegate.ProcessNotify(this, nRequestType, 0);
					}
					break;
					
				default:
					break;
				}
			}
			else
			{
				switch(nRequestType)
				{
				// A failed CMCC login clears the main activity's in-progress flag and then takes
				// the same path as a failed token request.
				case 2:
					ObveLiaMainActivity.isDoCMCCAuthenticate = false;
					// fall through
				case 9:
					if (!SystemInfo.isCMCCAutoLogin)
					{
						try{
							ObveLiaMainActivity.DoAuthenticate();
							ObveLiaMainActivity.mainActivity.startActivity(new Intent(ObveLiaMainActivity.mainActivity.getApplicationContext(),GuGuAuthActivity.class).putExtra("viewtype", 1).setAction(Intent.ACTION_VIEW).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    		            }catch(Exception ex){ex.printStackTrace();}
					}
					break;
					
				case 5:
					// Result code 2017 is still reported to the server as paid ("1").
					if (nResultCode == 2017)
					{
						InterfaceRequest.PluginPaymentUpdate(mInterface, this, "1",  servOrderSeq, nResultCode, false, false);
					}
					else
					{
						InterfaceRequest.PluginPaymentUpdate(mInterface, this, "0",  servOrderSeq, nResultCode, false, false);
					}
					break;
					
				case 6:
				case 10:
					// Code 7071 starts a silent CMCC login and marks reAuthenticateType 0, so a
					// later case 10 resumes the subscribe.
					if (nResultCode == 7071)
					{
						reAuthenticateType = 0;
				    	CMCCAuthenticate(false, false, false, false);
					}
					else
					{
						if (nRequestType == 10 && reAuthenticateType == 1)
						{
							if (mDelegate != null)
							{
								mDelegate.ProcessNotify(this, nRequestType, -1);
							}
						}
						else
						{
							InterfaceRequest.PluginPaymentUpdate(mInterface, this, "0",  servOrderSeq, nResultCode, false, false);
						}
					}
					break;
					
				case 11:
					if (nResultCode == 7071)
					{
						// Request 11 re-authenticates with a dialog and marks type 1, so a later
						// case 10 notifies the delegate instead of resubscribing.
						reAuthenticateType = 1;
				    	CMCCAuthenticate(false, false, true, false);
					}
					else
					{
						bNeedNotify = true;
					}
					break;
					
				default:
					break;
				}
			}
		}
		
		default:
			break;
		}
		
		// Runs for type 101 in every network state, so the channel list falls back to the cache
		// after errors or failed parsing.
		if (nRequestType == 101)
		{
			if (ObveLiaMainActivity.storeTopChannelDatas == null || ObveLiaMainActivity.storeTopChannelDatas.size() == 0)
			{
				try 
				{
					ObveLiaMainActivity.storeTopChannelDatas = processChannelDatas(null);
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
			// Without a successful authentication the plugin user type and account are discarded.
			if (SystemInfo.pluginUserType != null && !SystemInfo.isAuthenticated ){
				SystemInfo.pluginUserType = null;
				SystemInfo.userAccount = null;
			}
		}

		if (bNeedNotify && mDelegate != null)
		{
			mDelegate.ProcessNotify(this, nRequestType, -1);
		}
	}
}
