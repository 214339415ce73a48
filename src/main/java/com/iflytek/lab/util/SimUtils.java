/*
 * Classifies the SIM's carrier by matching the IMSI against fixed five-character prefixes. It
 * reports that class as an integer code, an English or Chinese name, or one of three boolean
 * checks, and separately reports whether the SIM is ready. Each carrier query goes through
 * getCarrierType, which reads the IMSI from TelephonyManager afresh, so nothing is cached between
 * calls.
 */
package com.iflytek.lab.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * SIM卡工具类
 * 
 */
public class SimUtils {
	// 中国移动
	private static final int CHINA_MOBILE = 1;

	// 中国联通
	private static final int CHINA_UNICOM = 2;

	// 中国电信
	private static final int CHINA_TELECOM = 3;

	// 未知运营商
	private static final int UNKNOWN = 0;

	/**
	 * 获取IMSI
	 */
	public static String getImsi(Context context) {
		// getSubscriberId can return null, for example with no SIM inserted; getCarrierType treats
		// that as an unknown carrier.
		TelephonyManager telManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return telManager.getSubscriberId();
	}

	/**
	 * 获取运营商
	 */
	public static int getCarrierType(Context context) {
		String imsi = getImsi(context);
		if (imsi != null) {
			// Prefixes are tested in order with startsWith. An IMSI beginning 46006 fails the
			// first group and returns CHINA_UNICOM. A null IMSI, or one matching no listed prefix,
			// falls through to UNKNOWN.
			if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007"))
				return CHINA_MOBILE;
			else if (imsi.startsWith("46001") || imsi.startsWith("46006"))
				return CHINA_UNICOM;
			else if (imsi.startsWith("46003") || imsi.startsWith("46005") || imsi.startsWith("46011"))
				return CHINA_TELECOM;
		}
		return UNKNOWN;
	}
	
	/**
	 * 获取运营商名字(英文)
	 */
	public static String getCarrierName(Context context) {
		// Stays "unknown" for UNKNOWN and for any other code.
		String carrier = "unknown";
		switch (getCarrierType(context)) {
		case CHINA_MOBILE:
			carrier = "mobile";
			break;
		case CHINA_UNICOM:
			carrier = "unicom";
			break;
		case CHINA_TELECOM:
			carrier = "telecom";
			break;
		case UNKNOWN:
		default:
			break;
		}
		return carrier;
	}
	
	/**
	 * 获取运营商名字(中文)
	 */
	public static String getCarrierChineseName(Context context) {
		// Stays 未知 for UNKNOWN and for any other code, as in the English variant.
		String carrier = "未知";
		switch (getCarrierType(context)) {
		case CHINA_MOBILE:
			carrier = "中国移动";
			break;
		case CHINA_UNICOM:
			carrier = "中国联通";
			break;
		case CHINA_TELECOM:
			carrier = "中国电信";
			break;
		case UNKNOWN:
		default:
			break;
		}
		return carrier;
	}
	
	/**
	 * 是否为中国移动
	 * @param context
	 * @return
	 */
	public static boolean isChinaMobile(Context context) {
		return (getCarrierType(context) == CHINA_MOBILE);
	}
	
	/**
	 * 是否为中国联通
	 * @param context
	 * @return
	 */
	public static boolean isChinaUnicom(Context context) {
		return (getCarrierType(context) == CHINA_UNICOM);
	}
	
	/**
	 * 是否为中国电信
	 * @param context
	 * @return
	 */
	public static boolean isChinaTelecom(Context context) {
		return (getCarrierType(context) == CHINA_TELECOM);
	}
	
	public static boolean isSimReady(Context context) {
		boolean result = false;
		
		TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Returns false when the telephony service is unavailable.
		if (telManager != null) {
			
			int simState = telManager.getSimState();
			// Only SIM_STATE_READY yields true; the listed states and any state not listed leave
			// result false.
			switch (simState) {
			case TelephonyManager.SIM_STATE_READY:
				result = true;
				break;
			case TelephonyManager.SIM_STATE_ABSENT:
			case TelephonyManager.SIM_STATE_UNKNOWN:
			case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
			case TelephonyManager.SIM_STATE_PIN_REQUIRED:
			case TelephonyManager.SIM_STATE_PUK_REQUIRED:
				break;
			}
			
		}
		
		return (result);
	}
}
