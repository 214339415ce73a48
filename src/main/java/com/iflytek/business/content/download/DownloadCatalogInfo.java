/*
 * Serializable holder for a chapter catalog reply: the total chapter count, a fee chapter value
 * and the list of chapter entries, with plain getters and setters.
 */
package com.iflytek.business.content.download;

import java.io.Serializable;
import java.util.List;

public class DownloadCatalogInfo implements Serializable{

	private int totalSize;
	private int feeChapter;
	private List<DownloadChapterInfo> lists;
	public int getTotalSize() {
		return totalSize;
	}
	public void setTotalSize(int totalSize) {
		this.totalSize = totalSize;
	}
	public int getFeeChapter() {
		return feeChapter;
	}
	public void setFeeChapter(int feeChapter) {
		this.feeChapter = feeChapter;
	}
	public List<DownloadChapterInfo> getLists() {
		return lists;
	}
	public void setLists(List<DownloadChapterInfo> lists) {
		this.lists = lists;
	}
	
	
}
