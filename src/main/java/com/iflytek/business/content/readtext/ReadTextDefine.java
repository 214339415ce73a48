/*
 * Holds the global text-layout settings used by the page splitter: word and line type codes,
 * line-breaking punctuation rules, and view metrics in static fields. init copies the view size
 * and margins from a reading config and measures sample characters with its Paint. Until init
 * runs, every metric is 0.
 */
package com.iflytek.business.content.readtext;

import android.graphics.Paint;

import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.ggread.config.ReadingConfigs;
import com.obvelia.ObveLiaSkinManager;

public class ReadTextDefine {
	public static final int TEXT_WORD_CHARACTER = 0;
	public static final int TEXT_WORD_NUMBER = TEXT_WORD_CHARACTER + 1;
	public static final int TEXT_WORD_LETTER = TEXT_WORD_NUMBER + 1;

	public static final int TEXT_LINE_TEXT = 1;
	public static final int TEXT_LINE_BREAK = TEXT_LINE_TEXT + 1;

	public static final String CHINESE = "汉";
	public static final String UPPER_ASCII = "A";
	public static final String LOWER_ASCII = "a";

	/**
	 * Stays true until PageSplitor.prepareLayout clears it and calls init; setting it back to true
	 * makes the next splitter measure again.
	 */
	public static boolean INIT_LAYOUT_PARAM = true;
	public static int UPPER_ASCII_WIDTH = 0;
	public static int LOWER_ASCII_WIDTH = 0;
	public static int CHINESE_WIDTH = 0;
	public static int VIEW_POS_X = 0;
	public static int VIEW_POS_Y = 0;
	public static int VIEW_WIDTH = 0;
	public static int VIEW_HEIGHT = 0;
	public static int VIEW_LEFT_MARGIN = 0;
	public static int VIEW_RIGHT_MARGIN = 0;
	public static int VIEW_TOP_MARGIN = 0;
	public static int VIEW_BOTTOM_MARGIN = 0;
	public static int VIEW_FONT_HEIGHT = 0;
	public static int VIEW_LINE_MARGIN = 0;
	public static int VIEW_SPACE_HEIGHT = 0;

	private static final char[] UN_BEGIN_CHAR = { '!', '！', '.', '。', '”', '’', ')', '）', ';', '；', '>', '》', ':', '：',
			',', '，', '?', '？', ']', '】', '}', '、', '|', };

	/**
	 * PageSplitor checks these characters through canAtEnd when a line overflows.
	 */
	private static final char[] UN_END_CHAR = { '(', '（', '<', '《', '{', '‘', '“', '[', '【', };

	/**
	 * Linear scan of the table; any character not listed may begin a line.
	 */
	public static boolean canAtBegin(char character) {
		boolean result = true;
		for (char aUnBeginChar : UN_BEGIN_CHAR) {
			if (aUnBeginChar == character) {
				result = false;
				break;
			}
		}
		return result;
	}

	public static boolean canAtEnd(char character) {
		boolean result = true;
		for (char aUnEndChar : UN_END_CHAR) {
			if (aUnEndChar == character) {
				result = false;
				break;
			}
		}
		return result;
	}

	public static void init(ReadingConfigs config) {
		float[] array = new float[1];
		Paint paint = config.mPaint;
		paint.getTextWidths(LOWER_ASCII, array);
		// Widths are rounded up, e.g. 14.2 becomes 15, so summed widths are not below the measured
		// ones.
		LOWER_ASCII_WIDTH = (int) Math.ceil(array[0]);
		paint.getTextWidths(UPPER_ASCII, array);
		UPPER_ASCII_WIDTH = (int) Math.ceil(array[0]);
		paint.getTextWidths(CHINESE, array);
		CHINESE_WIDTH = (int) Math.ceil(array[0]);
		Paint.FontMetrics metrics = paint.getFontMetrics();
		VIEW_POS_X = 0;
		// The ascent is negative above the baseline, so its absolute value, rounded up, puts the
		// first baseline that far below the top.
		VIEW_POS_Y = (int) Math.ceil(Math.abs(metrics.ascent));
		VIEW_WIDTH = config.nViewWidth;
		VIEW_HEIGHT = config.nViewHeight;
		VIEW_LEFT_MARGIN = config.nLeftMargin;
		VIEW_RIGHT_MARGIN = config.nRightMargin;
		VIEW_TOP_MARGIN = config.nTopMargin;
		VIEW_BOTTOM_MARGIN = config.nBottomMargin;
		// Font and space heights are scaled by SCALE_RATIO; the view size, margins and line margin
		// are used as given.
		VIEW_FONT_HEIGHT = (int) (config.nFontHeight * ObveLiaSkinManager.SCALE_RATIO);
		VIEW_LINE_MARGIN = config.nLineMargin;
		VIEW_SPACE_HEIGHT = (int) (config.nSpaceHeight * ObveLiaSkinManager.SCALE_RATIO);
	}

	/**
	 * Measures with the shared config's Paint and returns the rounded-up width of the first
	 * character only, since the widths array has one slot; PageSplitor passes one character at a
	 * time.
	 */
	public static int getTextWidth(String text) {
		int width = 0;
		Paint paint = SystemInfo.readingConfigs.mPaint;
		float[] array = new float[1];
		paint.getTextWidths(text, array);
		width = (int) Math.ceil(array[0]);
		return width;
	}

}
