/*
 * Represents one laid-out line: its text, type, indent, position, force-break flag and the words
 * placed on it, whose offsets give the line's range.
 */
package com.iflytek.business.content.readtext;

import java.io.Serializable;
import java.util.Vector;

public class ReadTextLine implements Serializable {

	public int index;
	public int chapterIndex;
	public int pageIndex;
	public int type = ReadTextDefine.TEXT_LINE_TEXT;
	public String text;
	public boolean mForceBreak;
	public int indent;
	public int x;
	public int y;
	public int lineSpace;
	public Vector<ReadTextWord> mTextWords;

	/**
	 * Stores a copy of the word with its index set to its position, then resets the caller's
	 * object, which PageSplitor reuses as its pending word. The list is created on the first add.
	 */
	public void addTextWord(ReadTextWord word) {
		if (mTextWords == null) {
			mTextWords = new Vector<ReadTextWord>();
		}
		if (word != null) {
			ReadTextWord theTextWord = new ReadTextWord(word);
			mTextWords.add(theTextWord);
			theTextWord.index = mTextWords.indexOf(theTextWord);
			word.reset();
		}
	}

	public boolean isBlank() {
		return mTextWords == null || mTextWords.isEmpty();
	}

	public int getCount() {
		int count = 0;
		if (mTextWords != null) {
			count = mTextWords.size();
		}
		return count;
	}

	/**
	 * A blank line reports offset 0 for both ends.
	 */
	public int firstWordOffset() {
		return (!isBlank()) ? mTextWords.get(0).offset : 0;
	}

	public int lastWordOffset() {
		return (!isBlank()) ? mTextWords.get(mTextWords.size() - 1).offset : 0;
	}

}
