/*
 * Holds the outcome of a network request as one of the four status codes below, plus the raw JSON
 * text the request returned.
 */
package com.iflytek.business.common;

public class Result {
	/**
	 * 任务执行成功状态
	 */
	public static final int STATUS_SUCCESS = 0x1000;

	/**
	 * 任务执行失败状态
	 */
	public static final int STATUS_FAILED = 0x1002;

	/**
	 * 任务正在执行
	 */
	public static final int STATUS_WAITING = 0x1001;

	/**
	 * 异常数据
	 */
	public static final int STATUS_EXCEPTION = 0x1003;
	
	/**
	 * 网络请求是否成功等状态码
	 */
	private int mState = -1;

	/**
	 * 网络请求返回的数据
	 */
	private String mJsonResult = null;

	/**
	 * Returns -1 until setState is called, a value outside the four status codes.
	 */
	public int getState() {
		return mState;
	}

	public void setState(int state) {
		this.mState = state;
	}

	public String getJsonResult() {
		return mJsonResult;
	}

	public void setJsonResult(String jsonResult) {
		this.mJsonResult = jsonResult;
	}
}
