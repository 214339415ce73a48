/*
 * Reads device and SIM identifiers: the IMEI alone, a PhoneInfo snapshot of telephony and Build
 * values, or the Wi-Fi MAC address with colons removed. getMacAddress overwrites the shared static
 * wifiManager and wifiinfo on each call.
 */
package com.iflytek.pay;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

public class TelephonyInfo {
	/**
	 * Plain holder. Every field starts null, and GetPhoneInfo fills all of them in one pass,
	 * though any telephony value may itself come back null.
	 */
	public static class PhoneInfo {
		public String phoneNumber = null; // 电话号码
		public String imei = null; // IMEI
		public String networkOperatorName = null; // 运营商名称
		public String simSerialNumber = null; // SIM卡序列号
		public String imsi = null; // IMSI
		public String networkCountryIso = null; // SIM卡所居国家
		public String networkOperator = null;
		public String buildModel = null; // 手机型号
		public String buildVersionSDK = null; // 系统版本
		public String buildVersionRelease = null; // 操作系统
		public String buildDevice = null; // 终端或者模块名称
		public String buildManufacturer = null; // 硬件制造商
	}

	static WifiManager wifiManager = null;
	static WifiInfo wifiinfo = null;

	public static String GetImei(Context context) {
		TelephonyManager telManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId can return null, for example on a device without telephony hardware.
		String imei = telManager.getDeviceId();
		return imei;
	}

	// 获取imei，电话号码等信息
	public static TelephonyInfo.PhoneInfo GetPhoneInfo(Context context) {
		TelephonyManager telManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Null is returned only when the telephony service itself is unavailable.
		if (telManager != null) {
			TelephonyInfo.PhoneInfo info = new TelephonyInfo.PhoneInfo();
			if (info != null) {
				info.phoneNumber = telManager.getLine1Number(); // 电话号码
				info.imei = telManager.getDeviceId(); // IMEI
				info.networkOperatorName = telManager.getNetworkOperatorName(); // 运营商名称
				info.simSerialNumber = telManager.getSimSerialNumber(); // SIM卡序列号
				info.imsi = telManager.getSubscriberId(); // IMSI
				info.networkCountryIso = telManager.getNetworkCountryIso(); // SIM卡所居国家
				info.networkOperator = telManager.getNetworkOperator();
				info.buildManufacturer = Build.MANUFACTURER; // 硬件制造商
				info.buildModel = Build.MODEL; // 手机型号
				// Build.VERSION.SDK holds the API level as a string.
				info.buildVersionSDK = Build.VERSION.SDK; // 系统版本
				info.buildVersionRelease = Build.VERSION.RELEASE; // 操作系统
				info.buildDevice = Build.DEVICE; // 终端或者模块名称
				return info;
			}
		}
		return null;
	}

	public static String getMacAddress(Context context) {

		wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		wifiinfo = wifiManager.getConnectionInfo();
		// Colons are stripped, so a six-pair address becomes twelve hex characters. Null is
		// returned when no address is reported.
		return wifiinfo.getMacAddress() != null ? wifiinfo.getMacAddress()
				.replace(":", "") : null;
	}
}
