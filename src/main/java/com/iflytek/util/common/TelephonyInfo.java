/*
 * Reads SIM and device identifiers from the TelephonyManager system service and Build constants,
 * and sends text messages through the default SmsManager. The service is fetched again in each
 * method, so nothing is cached. The identifier getters depend on the phone-state permission and
 * sending depends on the SMS permission, otherwise the platform may throw.
 */
package com.iflytek.util.common;

import android.content.Context;
import android.os.Build;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import java.util.List;

public class TelephonyInfo {
	public static String getIMSI(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getSubscriberId();
		
	}
	public static String getIMEI(Context context)
	{
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}
	/**
	 * Content over 70 characters, the length that fits one message in the 16-bit encoding, is
	 * split by divideMessage. Each piece is sent as its own message, without sent or delivery
	 * intents.
	 */
	public static void SendSms(String telphone, String content)
	{
		SmsManager smsManager=SmsManager.getDefault();
		if(content.length() > 70) 
		{  
			List<String> contents = smsManager.divideMessage(content);
			for(String sms : contents)
			{
				smsManager.sendTextMessage(telphone, null, sms, null, null);
			}
		}
		else
		{
			smsManager.sendTextMessage(telphone, null, content, null, null);
		}
	}

	/**
	 * Plain holder filled by GetPhoneInfo. Any field stays null when the platform returns null for
	 * it.
	 */
	public static class PhoneInfo
	{
		public String phoneNumber = null;
		public String imei = null;
		public String networkOperatorName = null;
		public String simSerialNumber = null;
		public String imsi = null;
		public String networkCountryIso = null;
		public String networkOperator = null;
		public String buildModel = null;
		public String buildVersionSDK = null;
		public String buildVersionRelease = null;
		public String buildDevice = null;
		public String buildManufacturer = null;
	}
	
	/**
	 * Returns null when the telephony service is unavailable. Otherwise it returns a snapshot of
	 * the line number, identifiers, operator details and Build values.
	 */
	public static PhoneInfo GetPhoneInfo(Context context)
	{
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		if(tm != null)
		{
			PhoneInfo pi = new PhoneInfo();
			if(pi != null)
			{
				pi.phoneNumber = tm.getLine1Number();
				pi.imei = tm.getDeviceId();
				pi.networkOperatorName = tm.getNetworkOperatorName();
				pi.simSerialNumber = tm.getSimSerialNumber();
				pi.imsi = tm.getSubscriberId();
				pi.networkCountryIso = tm.getNetworkCountryIso();
				pi.networkOperator = tm.getNetworkOperator();
				pi.buildManufacturer = Build.MANUFACTURER;
				pi.buildModel = Build.MODEL;
				// Build.VERSION.SDK is the API level as a string.
				pi.buildVersionSDK = Build.VERSION.SDK;
				pi.buildVersionRelease = Build.VERSION.RELEASE;
				pi.buildDevice = Build.DEVICE;
				return pi;
			}
		}
		return null;
	}
	
	/**
	 * True only for SIM_STATE_READY. The listed states, and any state not listed, leave bOk false.
	 */
	public static boolean HasSimCard(Context context)
	{
		boolean bOk = false;
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		if(tm != null)
		{
			int simState = tm.getSimState();
			switch(simState)
			{
			case TelephonyManager.SIM_STATE_ABSENT:
			case TelephonyManager.SIM_STATE_UNKNOWN:
			case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
			case TelephonyManager.SIM_STATE_PIN_REQUIRED:
			case TelephonyManager.SIM_STATE_PUK_REQUIRED:
				bOk = false;
				break;
			case TelephonyManager.SIM_STATE_READY:
				bOk = true;
				break;
			}
		}
		return bOk;
	}
}
