/*
 * Runs blocking HTTP GETs with a new DefaultHttpClient for each call. One of these queries a fixed
 * receipt endpoint with the login phone and a pay code, and a positive reply is recorded in
 * SystemInfo.LXYD_BUY.
 */
package com.iflytek.util.common;

import com.iflytek.business.common.serverinterface.SystemInfo;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpUtil {
	
	/**
	 * Returns the body decoded as UTF-8 on status 200, "" on any other status, and null if the
	 * request throws. The connection manager is shut down in every case.
	 */
	public static String onGet(String url){
		HttpClient httpClient = null;
		try {
			HttpGet httpGet = new HttpGet(url);
			httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(httpGet);
			String strResult = "";
			if (HttpStatus.SC_OK == httpResponse.getStatusLine()
					.getStatusCode()) {
				strResult = EntityUtils.toString(httpResponse.getEntity(),
						"UTF-8");
			}
			return strResult;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		return null;
	}
	
	/**
	 * Returns true only when the reply contains "0000", and only then sets SystemInfo.LXYD_BUY. A
	 * false result never clears the flag.
	 */
	public static boolean getLXYDBuy(){
		try{
		String ret = HttpUtil.onGet("http://203.0.113.10:8088/receipt/jsp/lxyd_query.jsp?phone="+SystemInfo.getLoginPhone()+"&pay_code=YOUR_PAY_CODE");
		if(ret != null && ret.contains("0000")){
			SystemInfo.LXYD_BUY = true;
			return true;
		}else{
			return false;
		}
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
	}
}
