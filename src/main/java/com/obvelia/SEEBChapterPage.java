/*
 * Measures the configured Paint and copies view geometry into ReadTextDefine's static fields, so
 * these values are shared by everything that reads that class rather than kept per page.
 * getLayoutParam must run before anything relies on them. getTextWidth measures a single glyph
 * with the same Paint.
 */
package com.obvelia;

import android.graphics.Paint;

import com.iflytek.business.content.readtext.ReadTextDefine;
import com.iflytek.business.content.readtext.ReadTextLine;
import com.iflytek.business.content.readtext.ReadTextPage;
import com.iflytek.ggread.config.ReadingConfigs;

import java.util.Vector;

public class SEEBChapterPage {
	
	private ReadingConfigs readPageParam = null;
	private ReadTextPage readTextPage = null;
	
	public ReadTextPage getReadTextPage() {
		return readTextPage;
	}

	public SEEBChapterPage(ReadingConfigs theReadPageParam) {
		readPageParam = theReadPageParam;
	}
	
	public int getLayoutParam() {
		// Returns 0, leaving the statics untouched, when the config or its Paint is missing;
		// otherwise it returns 1.
		int result = 1;
		
		if (readPageParam == null || readPageParam.mPaint == null) {
			result = 0;
		}
		else {//计算字体的各种信息
			float[] widths = new float[1];
			String theStr = "";
			theStr = "a";
			Paint mPaint = readPageParam.mPaint;
			// getTextWidths writes one width per character into the array; ceil rounds up, so 7.2
			// px becomes 8.
			mPaint.getTextWidths(theStr, widths);
			ReadTextDefine.LOWER_ASCII_WIDTH = (int)Math.ceil(widths[0]);
			
			theStr = "A";
			mPaint.getTextWidths(theStr, widths);
			ReadTextDefine.UPPER_ASCII_WIDTH = (int)Math.ceil(widths[0]);
			
			// A CJK ideograph is sampled for the wide-character width.
			theStr = "汉";
			mPaint.getTextWidths(theStr, widths);
			ReadTextDefine.CHINESE_WIDTH = (int)Math.ceil(widths[0]);
			
			Paint.FontMetrics fm = mPaint.getFontMetrics();
			ReadTextDefine.VIEW_POS_X = 0;
			// Ascent is negative above the baseline, so abs plus ceil gives the first line's
			// baseline offset: an ascent of -18.4 gives 19.
			ReadTextDefine.VIEW_POS_Y = (int)Math.ceil(Math.abs(fm.ascent));
			ReadTextDefine.VIEW_WIDTH = readPageParam.nViewWidth;
			ReadTextDefine.VIEW_HEIGHT = readPageParam.nViewHeight;
			ReadTextDefine.VIEW_LEFT_MARGIN = readPageParam.nLeftMargin;
			ReadTextDefine.VIEW_RIGHT_MARGIN = readPageParam.nRightMargin;
			ReadTextDefine.VIEW_TOP_MARGIN = readPageParam.nTopMargin;
			ReadTextDefine.VIEW_BOTTOM_MARGIN = readPageParam.nBottomMargin;
			
			// Font and space heights are scaled by SCALE_RATIO and truncated, so 20 * 1.5 gives 30
			// and 15 * 1.33 gives 19; the line margin is copied unscaled.
			int h =(int)(readPageParam.nFontHeight*ObveLiaSkinManager.SCALE_RATIO);
			ReadTextDefine.VIEW_FONT_HEIGHT = h;
			ReadTextDefine.VIEW_LINE_MARGIN = readPageParam.nLineMargin;
			h =(int)(readPageParam.nSpaceHeight*ObveLiaSkinManager.SCALE_RATIO);
			ReadTextDefine.VIEW_SPACE_HEIGHT = h;
			
		}
		
		return result;
	}

	/**
	 * 计算文本首字符的像素宽度
	 * @param text
	 * @return int
	 */
	public int getTextWidth(String text)
	{
		int result = 0;
		if (readPageParam == null || readPageParam.mPaint == null) {
		}
		else {
			// The array holds one width and getTextWidths needs one slot per character, so text
			// must be at most one character long; an empty string leaves the result at 0.
			float[] widths = new float[1];
			readPageParam.mPaint.getTextWidths(text, widths);
			result = (int)Math.ceil(widths[0]);
		}
		return result;
	}

    public void prepareCalc()
    {
    	if (readTextPage == null) {    		
    	}
    }

    public int calcStringLines(String string, int startLine, boolean isLastString)
    {
        int need_lines = 0;
        
        if (readTextPage == null) {        
        }
        
        return need_lines;
    }

    public int getScreenCount()
    {
    	if (readTextPage == null) {        	
    	}
    	return 0;
    }
    
    public Vector<ReadTextLine> getScreenTexts(int pageIndex)
    {
    	if (readTextPage == null) {        	
    	}
    	return null;
    }
	
}
