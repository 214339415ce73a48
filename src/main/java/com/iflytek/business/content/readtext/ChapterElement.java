package com.iflytek.business.content.readtext;

/**
 * A paragraph of a chapter: its source text, length and type (1 is text).
 */
public class ChapterElement {
	public String src;
	public int len;
	public int type;
}
