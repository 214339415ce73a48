/*
 * Splits chapter text into pages of positioned lines and words for a reader view. startLayout
 * walks the text one character at a time and turns each character into a word through
 * addWordToLine. It ends a line at a newline, at the last character, or when the line's width
 * reaches the usable view width. addNewLine stores each finished line in tmpLines, adds paragraph
 * break lines and closes a page once the height is used up; addPageData then appends the page to
 * pages, stamps indices on its lines and words and computes each word's x and y. The running
 * height, tmpLines and the word offset counter live in fields, so one instance carries a partly
 * filled page from one startLayout call into the next.
 */
package com.iflytek.business.content.readtext;

import android.text.TextUtils;

import com.iflytek.business.common.serverinterface.SystemInfo;

import java.util.Vector;

public class PageSplitor {

	@SuppressWarnings("unused")
	private static final String TAG = "PageSplitor";
	/**
	 * Finished pages in order; each page is built with pages.size() as its index, so its index
	 * matches its position here.
	 */
	public Vector<ReadTextPage> pages;
	/**
	 * Height already used on the current page; startLayout seeds it with drawHeight and addNewLine
	 * resets it to 0 when a page closes.
	 */
	private int height;
	private int chapterIndex;
	/**
	 * Lines of the page being built; set to null after a page is stored, and recreated by tmpValue
	 * on the next outer loop pass.
	 */
	private Vector<ReadTextLine> tmpLines;
	/**
	 * Running counter that gives every word a unique, increasing offset across all pages of this
	 * splitter; ReadTextPage.containsWord depends on this order.
	 */
	private int offset;

	public PageSplitor(int chapterIndex) {
		height = 0;
		pages = new Vector<ReadTextPage>();
		offset = 0;
		this.chapterIndex = chapterIndex;

		prepareLayout();
	}

	/**
	 * Measures the layout metrics once for all splitters, because the flag is static and is
	 * cleared before ReadTextDefine.init runs.
	 */
	public void prepareLayout() {
		if (ReadTextDefine.INIT_LAYOUT_PARAM) {
			ReadTextDefine.INIT_LAYOUT_PARAM = false;
			ReadTextDefine.init(SystemInfo.readingConfigs);
		}
	}

	/**
	 * Returns the height used on the current page after laying out text; empty or null text
	 * returns the stored height without applying drawHeight. A page that is not full is stored
	 * only when isLastString is true; otherwise its lines stay in tmpLines for the next call.
	 */
	public int startLayout(String text, int drawHeight, boolean isLastString) {
		if (!TextUtils.isEmpty(text)) {
			int nTextLength = text.length();
			height = drawHeight;
			// paragraphs start indented by the width of two Chinese characters
			int indent = ReadTextDefine.CHINESE_WIDTH * 2;
			ReadTextLine tmpLine = null;
			ReadTextWord tmpWord = new ReadTextWord();
			int wordType;
			char wordString;
			int bitset = 0;

			boolean isNewLine = true;
			boolean isLastLine = false;
			// Usable width and height exclude the margins, e.g. a view 720 wide with 30 on each
			// side leaves 660 for text.
			int nValidTextWidth = ReadTextDefine.VIEW_WIDTH - ReadTextDefine.VIEW_LEFT_MARGIN - ReadTextDefine.VIEW_RIGHT_MARGIN;
			int nFontHeight = ReadTextDefine.VIEW_FONT_HEIGHT;
			int nLineHeight = nFontHeight + ReadTextDefine.VIEW_LINE_MARGIN;
			int nSpaceHeight = ReadTextDefine.VIEW_SPACE_HEIGHT;
			int nPageHeight = ReadTextDefine.VIEW_HEIGHT - ReadTextDefine.VIEW_TOP_MARGIN - ReadTextDefine.VIEW_BOTTOM_MARGIN;
			int j = 0;
			int nStartIndex = 0;
			int nCurrentWidth = indent;
			// Each outer pass resumes after a full page has broken out of the inner loop, and
			// repeats until a line is marked as the text's last.
			do {
				if (tmpLines == null) {
					tmpValue();
				}

				if (tmpLine == null) {
					tmpLine = new ReadTextLine();
				}

				if (tmpLines == null || tmpLine == null) {
					return height;
				}

				while (j < nTextLength) {
					boolean newPage = false;
					int wordWidth;
					// -1 means no line ended at this character, so j simply advances; when a line
					// is closed, addNewLine's 0 or 1 replaces it.
					bitset = -1;
					wordString = text.charAt(j);
					// A newline closes the current line without putting the newline in its text;
					// the next line starts indented unless the newline was the final character.
					if (wordString == '\n') {
						height += nLineHeight;
						if (j == nTextLength - 1) {
							isLastLine = true;
						} else {
							isLastLine = false;
						}
						bitset = addNewLine(text, isLastString, tmpLine, tmpWord, height, isNewLine, isLastLine, indent, nStartIndex, j, nSpaceHeight, nFontHeight, nPageHeight, false);
						nStartIndex = j + 1;
						isNewLine = true;
						if (isLastLine) {
							nCurrentWidth = 0;
						} else {
							nCurrentWidth = indent;
						}
					} else {
						wordWidth = ReadTextDefine.getTextWidth(String.valueOf(wordString));
						// Every branch passes type 0 (TEXT_WORD_CHARACTER), so each character
						// becomes its own word and flushes the previous pending word onto the
						// line.
						if (wordString > 0x7F) {
							wordType = 0;
							addWordToLine(tmpLine, tmpWord, wordString, j - nStartIndex, wordWidth, wordType);
						} else if (wordString == '\r') {
							// carriage returns are measured but not added as words
						} else if (wordString >= 'A' && wordString <= 'Z') {
							wordType = 0;
							addWordToLine(tmpLine, tmpWord, wordString, j - nStartIndex, wordWidth, wordType);
						} else if (wordString >= 'a' && wordString <= 'z') {
							wordType = 0;
							addWordToLine(tmpLine, tmpWord, wordString, j - nStartIndex, wordWidth, wordType);
						} else if (wordString >= '0' && wordString <= '9') {
							wordType = 0;
							addWordToLine(tmpLine, tmpWord, wordString, j - nStartIndex, wordWidth, wordType);
						} else {
							wordType = 0;
							addWordToLine(tmpLine, tmpWord, wordString, j - nStartIndex, wordWidth, wordType);
						}
						nCurrentWidth += wordWidth;

						// The line is full: the overflowing character's count and width are taken
						// off the pending word, and the line is closed as a forced break, which
						// addPageData justifies to both edges.
						if (nCurrentWidth >= nValidTextWidth) {
							height += nLineHeight;
							// A character that may not end a line, such as an opening bracket,
							// also drops the last word already on the line and steps j back by
							// one.
							if (!ReadTextDefine.canAtEnd(wordString)) {
								--j;
								if (tmpLine.mTextWords != null && tmpLine.mTextWords.size() > 0) {
									tmpLine.mTextWords.remove(tmpLine.mTextWords.size() - 1);
								}
							} else if (!ReadTextDefine.canAtBegin(wordString)) {
							}
							tmpWord.charCount--;
							tmpWord.width -= wordWidth;
							bitset = addNewLine(text, isLastString, tmpLine, tmpWord, height, isNewLine, isLastLine, indent, nStartIndex, j, nSpaceHeight, nFontHeight, nPageHeight, true);
							nStartIndex = j;
							nCurrentWidth = wordWidth;
							// When the overflow falls on the final character, j steps back so the
							// text is read again on a later pass; otherwise the pending word is
							// reset to hold only this character, which opens the next line, and
							// newPage records that j must move past it.
							if (j == nTextLength - 1) {
								--j;
							} else {
								newPage = true;
								tmpWord.charCount = 1;
								tmpWord.width = wordWidth;
								tmpWord.index = 0;
							}
							isNewLine = false;
						} else if (j == nTextLength - 1) {
							height += nLineHeight;
							isLastLine = true;
							bitset = addNewLine(text, isLastString, tmpLine, tmpWord, height, isNewLine, isLastLine, indent, nStartIndex, j + 1, nSpaceHeight, nFontHeight, nPageHeight, false);
							nCurrentWidth = 0;
						}
					}

					// After a closed line a fresh ReadTextLine is used; 1 means the page is full
					// or the text has ended, so the inner loop breaks and the outer loop recreates
					// tmpLines if the page was stored.
					if (bitset == -1) {
						++j;
					} else {
						tmpLine = new ReadTextLine();
						if (bitset == 1) {
							if (newPage) {
								++j;
							}
							break;
						} else {
							++j;
						}
					}
				}
			} while (!isLastLine);


			return height;
		} else {
			return height;
		}
	}

	/**
	 * tmpLines must still hold this page's lines when this runs, because the positioning below
	 * reads tmpLines, which is the same Vector the page was built with.
	 */
	private void addPageData(ReadTextPage page, boolean alignPage) {
		this.pages.addElement(page);
		for (ReadTextLine line : page.getLines()) {
			if (line != null) {
				line.chapterIndex = page.getChapterIndex();
				// indexOf matches pages by index and chapter through ReadTextPage.equals, so this
				// yields the page's own position.
				line.pageIndex = pages.indexOf(page);
				if (line.mTextWords != null) {
					for (ReadTextWord word : line.mTextWords) {
						if (word != null) {
							word.pageIndex = line.pageIndex;
							word.chapterIndex = line.chapterIndex;
							word.lineIndex = page.getLines().indexOf(line);
						}
					}
				}
			}
		}

		int nLineHeight = ReadTextDefine.VIEW_FONT_HEIGHT + ReadTextDefine.VIEW_LINE_MARGIN;
		int nSpaceHeight = ReadTextDefine.VIEW_SPACE_HEIGHT;
		int nStartX = ReadTextDefine.VIEW_POS_X + ReadTextDefine.VIEW_LEFT_MARGIN;
		int nStartY = ReadTextDefine.VIEW_POS_Y + ReadTextDefine.VIEW_TOP_MARGIN;
		int nViewWidth = ReadTextDefine.VIEW_WIDTH - ReadTextDefine.VIEW_LEFT_MARGIN - ReadTextDefine.VIEW_RIGHT_MARGIN;
		int nViewHeight = ReadTextDefine.VIEW_HEIGHT - ReadTextDefine.VIEW_TOP_MARGIN - ReadTextDefine.VIEW_BOTTOM_MARGIN;
		int nY = nStartY;
		int nTextWidth = 0;
		int nLineCount = tmpLines.size();
		int nTextHeight = 0;
		// Total height of all lines: break lines count the space height and the others count the
		// line height. It stays 0 for a single line, which then needs no spreading.
		if (nLineCount > 1) {
			for (int i = 0; i < nLineCount; ++i) {
				ReadTextLine text = tmpLines.elementAt(i);
				if (text.type == 2) {
					nTextHeight += nSpaceHeight;
				} else {
					nTextHeight += nLineHeight;
				}
			}
		}
		for (int i = 0; i < nLineCount; ++i) {
			ReadTextLine text = tmpLines.elementAt(i);
			if (text.text != null) {
				int nX = nStartX + text.indent;
				if (text.mTextWords != null) {
					int nWordCount = text.mTextWords.size();
					if (nWordCount > 0)
					{
						// Forced-break lines are justified: the space left after the remaining
						// words is split evenly over the remaining gaps. E.g. start x 0, usable
						// width 100 and three words of width 20 give x = 0, 40 and 80.
						if (text.mForceBreak) {
							if (nWordCount > 1) {
								nTextWidth = 0;
								for (int j = 0; j < nWordCount; ++j) {
									ReadTextWord word = text.mTextWords.get(j);
									nTextWidth += word.width;
								}
							}
							for (int j = 0; j < nWordCount; ++j) {
								int nWordX = nX;
								ReadTextWord word = text.mTextWords.get(j);
								// The last word always ends at the right edge, so a single word on
								// a forced line is pushed against it.
								if (j == nWordCount - 1) {
									nWordX = nStartX + nViewWidth - word.width;
								} else {
									int nAddLen = (int) ((nStartX + nViewWidth - nX - nTextWidth) / (nWordCount - j - 1) + 0.5);
									nTextWidth -= word.width;
									nX += word.width + nAddLen;
								}
								word.x = nWordX;
								word.y = nY;
							}
						} else {
							// Normal lines place words left to right with no extra spacing.
							for (int j = 0; j < nWordCount; ++j) {
								int nWordX = nX;
								ReadTextWord word = text.mTextWords.get(j);
								nX += word.width;
								word.x = nWordX;
								word.y = nY;
							}
						}
					} else
					{
						// A line without words keeps its position on the line object itself.
						text.x = nX;
						text.y = nY;
					}
				} else {
					text.x = nX;
					text.y = nY;

				}
			}

			// A page closed because it is full is spread vertically so its lines reach the bottom
			// margin; e.g. usable height 100 and three lines of 20 give offsets 0, 40 and 80 below
			// the start.
			if (alignPage) {
				if (i == nLineCount - 1) {
					nY = nStartY + nViewHeight;
					if(text.type == 2){
						nY -= nSpaceHeight;
					}else{
						nY -= nLineHeight;
					}
				} else {
					int nAddHeight = (int) ((nStartY + nViewHeight - nY - nTextHeight) / (nLineCount - i - 1) + 0.5);
					int nSpace = 0;
					if(text.type == 2){
						nSpace = nSpaceHeight;
						nTextHeight -= nSpaceHeight;
						nY += nSpace + nAddHeight;
					}else{
						nSpace = nLineHeight;
						nTextHeight -= nLineHeight;
						nY += nSpace + nAddHeight;
						
					}

				}
			} else {
				// A page that is not full keeps plain line spacing from the top.
				if(text.type == 2){
					nTextHeight -= nSpaceHeight;
					nY += nSpaceHeight;
				}else{
					nTextHeight -= nLineHeight;
					nY += nLineHeight;
				}
			}
		}
	}

	// Returns 0 while the current page still has room, 1 when the page is full or the text has ended.
	private int addNewLine(String text, boolean isLastString, ReadTextLine tmpLine, ReadTextWord tmpWord, int height, boolean isNewLine, boolean isLastLine, int indent, int nStartIndex, int nEndIndex, int iSpaceHeight, int iFontHeight, int nDrawHeight, boolean breakPageRetry) {
		int bitset;

		// At a paragraph start on a page that already has lines, a break line adds the space
		// height first. If that overflows, the page is stored justified and this line opens a new
		// page at one line's height.
		if (isNewLine) {
			tmpLine.indent = indent;
			if (tmpLines.size() > 0 && height <= nDrawHeight) {
				ReadTextLine breadTextLine = new ReadTextLine();
				breadTextLine.type = ReadTextDefine.TEXT_LINE_BREAK;
				tmpLines.addElement(breadTextLine);

				height += iSpaceHeight;
				this.height = height;
				if (height > nDrawHeight) {
					ReadTextPage page = new ReadTextPage(pages.size(), chapterIndex, tmpLines);
					addPageData(page, true);
					tmpValue();
					this.height = 0;

					height = iFontHeight + ReadTextDefine.VIEW_LINE_MARGIN;
				}
			}
		}
		// The line text runs from nStartIndex up to but not including nEndIndex, so a newline that
		// ends the line is left out.
		tmpLine.text = text.substring(nStartIndex, nEndIndex);
		tmpLine.mForceBreak = breakPageRetry;
		tmpLines.addElement(tmpLine);
		tmpLine.index = tmpLines.indexOf(tmpLine);
		// The pending word is flushed with the next offset only if it still holds characters.
		if (tmpWord.charCount > 0) {
			++offset;
			tmpWord.offset = offset;
			tmpWord.lineIndex = tmpLine.index;
			tmpLine.addTextWord(tmpWord);
		}
		// Adds one more line's height before comparing, so the page closes when another line would
		// not fit. E.g. with page height 100 and line height 20, after four lines the stored
		// height is 80, the check sees 100 and the page is stored.
		height += (iFontHeight + ReadTextDefine.VIEW_LINE_MARGIN);
		if (isLastLine || height >= nDrawHeight) {
			bitset = 1;
			if (height >= nDrawHeight || isLastString) {
				ReadTextPage page = new ReadTextPage(pages.size(), chapterIndex, tmpLines);
				addPageData(page, height >= nDrawHeight);
				// tmpLines is cleared only after addPageData has read it.
				tmpLines = null;
				this.height = 0;
			}
		} else {
			bitset = 0;
		}

		return bitset;
	}

	private void tmpValue() {
		tmpLines = new Vector<ReadTextLine>();
	}

	/**
	 * A character flushes any pending word and becomes the new pending word; numbers and letters
	 * extend the pending word while the type repeats and flush it when the type changes.
	 */
	public void addWordToLine(ReadTextLine tmpLine, ReadTextWord tmpWord, char wordString, int nWordIndex, int wordWidth, int wordType) {
		if (tmpWord == null) {
			return;
		}
		switch (wordType) {
		case ReadTextDefine.TEXT_WORD_CHARACTER:
			if (tmpWord.charCount > 0) {
				++offset;
				tmpWord.offset = offset;
				tmpLine.addTextWord(tmpWord);
			}
			tmpWord.text = String.valueOf(wordString);
			tmpWord.setTextWord(nWordIndex, wordWidth, ReadTextDefine.TEXT_WORD_CHARACTER);
			break;
		case ReadTextDefine.TEXT_WORD_NUMBER:
			if (tmpWord.charCount > 0) {
				if (tmpWord.type == ReadTextDefine.TEXT_WORD_NUMBER) {
					++tmpWord.charCount;
					tmpWord.width += wordWidth;
					tmpWord.text += String.valueOf(wordString);
				} else {
					++offset;
					tmpWord.offset = offset;
					tmpLine.addTextWord(tmpWord);
					tmpWord.text = String.valueOf(wordString);
					tmpWord.setTextWord(nWordIndex, wordWidth, ReadTextDefine.TEXT_WORD_NUMBER);
				}
			} else {
				tmpWord.text = "";
				tmpWord.setTextWord(nWordIndex, wordWidth, ReadTextDefine.TEXT_WORD_NUMBER);
			}
			break;
		case ReadTextDefine.TEXT_WORD_LETTER:
			if (tmpWord.charCount > 0) {
				if (tmpWord.type == ReadTextDefine.TEXT_WORD_LETTER) {
					++tmpWord.charCount;
					tmpWord.width += wordWidth;
					tmpWord.text += String.valueOf(wordString);
				} else {
					++offset;
					tmpWord.offset = offset;
					tmpLine.addTextWord(tmpWord);
					tmpWord.setTextWord(nWordIndex, wordWidth, ReadTextDefine.TEXT_WORD_LETTER);
					tmpWord.text = String.valueOf(wordString);
				}
			} else {
				tmpWord.text = "";
				tmpWord.setTextWord(nWordIndex, wordWidth, ReadTextDefine.TEXT_WORD_LETTER);
			}
			break;
		}
	}

}
