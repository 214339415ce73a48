/*
 * Serializable holder for a word's line, its index within that line and its page number, set
 * through the constructor and changeable through the setters.
 */
package com.iflytek.business.content.readtext;

import java.io.Serializable;

//保存界面中字的行、序号和页码
public class WordXY implements Serializable {

	private int wordLine;
	private int wordIndex;
	private int pageIndex;

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public int getWordIndex() {
		return wordIndex;
	}

	public void setWordIndex(int wordx) {
		this.wordIndex = wordx;
	}

	public int getWordLine() {
		return wordLine;
	}

	public void setWordLine(int wordy) {
		this.wordLine = wordy;
	}

	/**
	 * Arguments are line, word index and page, in that order; setWordIndex and setWordLine take
	 * wordx and wordy for the index and the line.
	 */
	public WordXY(int y, int wIndex, int page) {
		super();
		this.wordLine = y;
		this.wordIndex = wIndex;
		this.pageIndex = page;
	}

}
