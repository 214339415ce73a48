/*
 * Plain data holder for one app recommendation. It carries the show flag, the dialog title,
 * message and button texts, the package name to look for on the device, the download URL, the
 * install-success text, and the interval between dialogs. Strings default to empty and the
 * interval to 0.
 */
package com.iflytek.ggread.recommend;

/**
 * 推荐APP的配置对象
 * 
 */
public class RecommendObj {

	/**
	 * 是否显示推荐
	 */
	private String isShow = "";

	/**
	 * 弹出框标题
	 */
	private String title = "";

	/**
	 * 弹出框内容 
	 */
	private String content = "";

	/**
	 * 弹出框左边按钮
	 */
	private String leftBtContent = "";

	/**
	 * 弹出框右边按钮
	 */
	private String rightBtContent = "";

	/**
	 * 检测安装包的包名
	 */
	private String packageName = "";

	/**
	 * 下载链接
	 */
	private String downloadUrl = "";

	/**
	 * 安装成功
	 */
	private String installSuccessContent = "";

	/**
	 * 推荐弹框显示间隔
	 */
	private long recommend_time;

	/**
	 * The interval is in milliseconds, since RecommendAppManager compares it with a difference of
	 * System.currentTimeMillis values; with 0, any positive elapsed time counts as passed.
	 */
	public long getRecommend_time() {
		return recommend_time;
	}

	public void setRecommend_time(long recommend_time) {
		this.recommend_time = recommend_time;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;

	}

	/**
	 * Leaves every string empty and the interval at 0; an empty show flag is not "1", so
	 * RecommendAppManager treats the recommendation as off.
	 */
	public RecommendObj() {

	}

	/**
	 * Assigns all nine fields in parameter order; a null argument replaces the empty-string
	 * default.
	 */
	public RecommendObj(String isShow, String title, String content, String leftBtContent, String rightBtContent, String packageName, String downloadUrl, String installSuccessContent,
			long recommend_time) {
		this.isShow = isShow;
		this.title = title;
		this.content = content;
		this.leftBtContent = leftBtContent;
		this.rightBtContent = rightBtContent;
		this.packageName = packageName;
		this.downloadUrl = downloadUrl;
		this.installSuccessContent = installSuccessContent;
		this.recommend_time = recommend_time;
	}

	/**
	 * Kept as a string; RecommendAppManager treats only "1" as the signal to show.
	 */
	public String getIsShow() {
		return isShow;
	}

	public void setIsShow(String isShow) {
		this.isShow = isShow;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getLeftBtContent() {
		return leftBtContent;
	}

	public void setLeftBtContent(String leftBtContent) {
		this.leftBtContent = leftBtContent;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getRightBtContent() {
		return rightBtContent;
	}

	public void setRightBtContent(String rightBtContent) {
		this.rightBtContent = rightBtContent;
	}

	public String getInstallSuccessContent() {
		return installSuccessContent;
	}

	public void setInstallSuccessContent(String installSuccessContent) {
		this.installSuccessContent = installSuccessContent;
	}

}
