/*
 * Holds one chapter's metadata: a string index, chapter and volume names, two counts, an order
 * number, and download and order flags. Each value sits in a public field and also behind a getter
 * and setter, so both routes read and write the same field.
 */
package com.iflytek.business.content.item;

public class ObveLiaChapter {
	/**
	 * Both constants are false, so a new chapter starts neither downloaded nor ordered.
	 */
	public static final boolean NOT_CACHED = false;
	public static final boolean NOT_ORDER = false;
	private boolean isDownload = NOT_CACHED;

	private boolean isOrder = NOT_ORDER;

	public String chapterIndex;
	public String chapterName;
	public String volumeName;
	public int totalCount;
	public int totalPage;
	public int chapterOrder;

	public String getChapterName() {
		return chapterName;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}

	public boolean isDownload() {
		return isDownload;
	}

	/**
	 * The parameter is named isCache, but it writes the download flag.
	 */
	public void setDownload(boolean isCache) {
		this.isDownload = isCache;
	}

	public boolean isOrder() {
		return isOrder;
	}

	public void setOrder(boolean isOrder) {
		this.isOrder = isOrder;
	}

	public String getChapterIndex() {
		return chapterIndex;
	}

	public void setChapterIndex(String chapterIndex) {
		this.chapterIndex = chapterIndex;
	}

	public String getVolumeName() {
		return volumeName;
	}

	public void setVolumeName(String volumeName) {
		this.volumeName = volumeName;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	public int getChapterOrder() {
		return chapterOrder;
	}

	public void setChapterOrder(int chapterOrder) {
		this.chapterOrder = chapterOrder;
	}

}
