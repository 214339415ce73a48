/*
 * Holds one laid-out unit of reader text: its pixel box, its text, and where it sits by word, line
 * and page index plus chapter offset. The ReadUtil walkers use those indices to step across lines
 * and pages, and isSentenceEndWord decides where their sentences stop.
 */
package com.iflytek.business.content.readtext;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 *
 * 阅读器使用的内部文字单元
 *
 */
public class ReadTextWord implements Serializable {
	/**
	 * 单字的宽度
	 */
	public int width;
	/**
	 * 单字的高度
	 */
	public int height;
	/**
	 * 单字的起始X坐标
	 */
	public int x;
	/**
	 * 单字的起始Y坐标
	 */
	public int y;
	/**
	 * 单字的载体对象
	 */
	public String text;
	/**
	 * 单字的间隔像素(按列对齐时间距)
	 */
	public int wordSpace;
	/**
	 * 单字类型
	 */
	public int type;
	public int index;
	public int lineIndex;
	/** 在当前章节的页码 **/
	public int pageIndex;
	/** 在当前章节的位置 **/
	public int chapterIndex;
	/**
	 * 当前章节本身内容中的位置
	 */
	public int offset;

	/**
	 * Only a word whose whole text is exactly one of these characters counts as a sentence end.
	 */
	private static final char[] SENTENCE_CHAR = new char[]{'!', '！', '.', '。', '?', '？', '…'};

	public int charCount;

	/**
	 * Clears layout state for reuse; offset and chapterIndex keep their old values, and text
	 * becomes empty rather than null.
	 */
	public void reset() {
		this.index = 0;
		this.lineIndex = 0;
		this.pageIndex = 0;
		this.charCount = 0;
		this.wordSpace = 0;
		this.width = 0;
		this.height = 0;
		this.x = 0;
		this.y = 0;
		this.type = 0;
		this.text = "";
	}

	public ReadTextWord() {

	}

	/**
	 * A null source leaves every field at its default; chapterIndex is not copied.
	 */
	public ReadTextWord(ReadTextWord wd) {
		if (wd != null) {
			this.index = wd.index;
			this.lineIndex = wd.lineIndex;
			this.pageIndex = wd.pageIndex;
			this.charCount = wd.charCount;
			this.wordSpace = wd.wordSpace;
			this.width = wd.width;
			this.height = wd.height;
			this.x = wd.x;
			this.y = wd.y;
			this.type = wd.type;
			this.text = wd.text;
			this.offset = wd.offset;
		}
	}

	/**
	 * Marks the unit as a single character, which isSentenceEndWord requires before it looks at
	 * the text.
	 */
	public void setTextWord(int index, int width, int type) {
		this.charCount = 1;
		this.index = index;
		this.width = width;
		this.type = type;
	}

	/**
	 * 判断这个word是不是一句话的结尾（单个句末标点）
	 */
	public boolean isSentenceEndWord() {
		// A unit such as "。”" ends no sentence even though it starts with a stop mark, because
		// both charCount and text length must be 1.
		if (this.charCount == 1 && this.text != null && this.text.length() == 1) {
			char wordChar = this.text.charAt(0);
			for (char c : SENTENCE_CHAR) {
				if (c == wordChar) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public String toString() {
		return "ReadTextWord" + new Gson().toJson(this);
	}
}
