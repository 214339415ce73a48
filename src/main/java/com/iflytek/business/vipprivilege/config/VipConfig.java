/*
 * Derives the user's VIP status from an expiration time kept in preferences in milliseconds, set
 * from seconds.
 */
package com.iflytek.business.vipprivilege.config;

import com.iflytek.ggread.config.PreferenceUtils;
import com.iflytek.lab.util.DateTimeUtil;

public class VipConfig {

	public static final int VIP_OK=1000;//vip 未过期
	public static final int NOT_VIP_YET=1001;//非vip用户
	public static final int VIP_EXPIRED=1002;//vip 已过期

	/**
	 * A stored -1000 means not yet VIP; otherwise the millisecond value is compared with the
	 * current time.
	 */
	public static int getVipStatus(){
		long vipDate=getVipExpirationTime();
		if(vipDate==-1000){
			return NOT_VIP_YET;
		}
		if(vipDate>System.currentTimeMillis()){
			return VIP_OK;
		}else{
			return VIP_EXPIRED;
		}

	}
	/**
	 * @param vipDate
	 *            过期时间 单位:秒
	 * @Description: 设置过期时间
	 */
	public static void setVipExpirationTime(long vipDate) {
		// Seconds are converted to milliseconds, so 1700000000 is stored as 1700000000000.
		PreferenceUtils.getInstance().putLong(
				"ser_expiration_time", vipDate * 1000);
	}

	/**
	 * @Description: 获取过期时间
	 */
	public static long getVipExpirationTime() {
		long vipDate = PreferenceUtils.getInstance().getLong(
				"ser_expiration_time");
		return vipDate;
	}
	/**
	 * @Description: 获取过期时间
	 */
	public static String getVipExpirationTimeStr() {
		long vipDate = getVipExpirationTime();
		String formatVipDate=null;
		// The -1000 case returns null instead of formatting a date.
		if(vipDate==-1000){
			return null;
		}
		formatVipDate=DateTimeUtil.getTimeStrAsFormat("yyyy-MM-dd",vipDate);
		return formatVipDate;
	}
}
