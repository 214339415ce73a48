/*
 * A page of laid-out lines with its page and chapter index. Two pages are equal when both indices
 * match, whatever their lines. Word offsets rise through the lines in layout order, so the first
 * non-blank line's first word and the last non-blank line's last word bound the page, and
 * containsWord checks a word against that range.
 */
package com.iflytek.business.content.readtext;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Vector;

public class ReadTextPage implements Serializable {

	private int index;

	private int chapterIndex;

	private Vector<ReadTextLine> lines = new Vector<ReadTextLine>();

	public ReadTextPage(int index, int chapterIndex, Vector<ReadTextLine> lines) {
		this.index = index;
		this.chapterIndex = chapterIndex;
		// Keeps the caller's Vector itself; PageSplitor positions words through that same Vector
		// after building the page.
		this.lines = lines;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getChapterIndex() {
		return chapterIndex;
	}

	public void setChapterIndex(int chapterIndex) {
		this.chapterIndex = chapterIndex;
	}

	public Vector<ReadTextLine> getLines() {
		return lines;
	}

	public void setLines(Vector<ReadTextLine> lines) {
		this.lines = lines;
	}

	@Override
	public boolean equals(Object o) {
		boolean equal;
		if (o instanceof ReadTextPage) {
			ReadTextPage otherpage = (ReadTextPage) o;
			equal = (otherpage.index == this.index && otherpage.chapterIndex == this.chapterIndex);
		} else {
			equal = super.equals(o);
		}
		return equal;
	}

	/**
	 * Counts words, not characters: each line adds its word count.
	 */
	public int totalTextCount() {
		int totalCount = 0;
		if (lines != null) {
			for (ReadTextLine line : lines) {
				totalCount += line.getCount();
			}
		}
		return totalCount;
	}

	/**
	 * A page with no words has both bounds at 0, so only a word with offset 0 matches.
	 */
	public boolean containsWord(ReadTextWord word) {
		return word.offset >= firstWordOffset() && word.offset <= lastWordOffset();
	}

	public int firstWordOffset() {
		int result = 0;
		if (lines != null) {
			Iterator<ReadTextLine> iterator = lines.iterator();
			while (iterator.hasNext()) {
				ReadTextLine line = iterator.next();
				if (!line.isBlank()) {
					result = line.mTextWords.get(0).offset;
					break;
				}
			}
		}
		return result;
	}

	public int lastWordOffset() {
		int result = 0;
		if (lines != null) {
			for (int i = lines.size() - 1; i >= 0; --i) {
				ReadTextLine line = lines.get(i);
				if (!line.isBlank()) {
					result = line.mTextWords.get(line.mTextWords.size() - 1).offset;
					break;
				}
			}
		}
		return result;
	}

	public boolean isEmptyPage() {
		return lines == null || lines.isEmpty();
	}
}
