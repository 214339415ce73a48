/*
 * Draws one page of reading text onto the view's canvas. The caller supplies a ReadingConfigs,
 * whose paint and text colour are used, and a ReadTextPage through the setters. onDraw draws
 * nothing until both exist and the config's paint is non-null. A page with no lines gets a centred
 * placeholder string. Otherwise each line is drawn either word by word at positions stored on its
 * words, or whole at the line's own x and y. The setters do not request a redraw themselves.
 */
package com.iflytek.ggread.widget.read;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.iflytek.business.content.readtext.ReadTextDefine;
import com.iflytek.business.content.readtext.ReadTextLine;
import com.iflytek.business.content.readtext.ReadTextPage;
import com.iflytek.business.content.readtext.ReadTextWord;
import com.iflytek.ggread.R;
import com.iflytek.ggread.config.ReadingConfigs;

/**
 * 页面视图<br>
 */
public class GuGuPageView extends View {
	private static final String TAG = "GuGuPageView";

	public GuGuPageView(Context context) {
		this(context, null);
	}

	public GuGuPageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GuGuPageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	private ReadingConfigs readingConfigs;
	private ReadTextPage page;

	public void setReadingConfigs(ReadingConfigs readingConfigs) {
		this.readingConfigs = readingConfigs;
	}

	public void setPage(ReadTextPage page) {
		this.page = page;
	}

	public ReadTextPage getPage() {
		return this.page;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (null == readingConfigs || null == readingConfigs.mPaint || null == page) {
			return;
		}
		// A missing or empty line list shows the empty-content string with its baseline at half
		// the canvas height.
		if (page.getLines() == null || page.getLines().isEmpty()) {
			int height = canvas.getHeight();
			int vPadding = height / 2;
			String strContent = getResources().getString(R.string.empty_content);
			String sWidth = strContent.substring(0, 1);
			// The text width is estimated as the first character's width times the length. With a
			// 1080 px canvas and 5 characters of 40 px, hPadding is (1080 - 200) / 2 = 440.
			int hPadding = (canvas.getWidth() - ReadTextDefine.getTextWidth(sWidth) * strContent.length()) / 2;
			canvas.drawText(strContent, hPadding, vPadding, readingConfigs.mPaint);
			return;
		}
		Paint paint = readingConfigs.mPaint;
		// The colour is written into the shared paint from the config on every draw. The
		// placeholder branch above returns before this, so it uses whatever colour the paint
		// already holds.
		paint.setColor(readingConfigs.nTextColor);
		for (int i = 0; i < page.getLines().size(); i++) {
			ReadTextLine line = page.getLines().elementAt(i);
			if (TextUtils.isEmpty(line.text)) {
				continue;
			}

			// When word positions exist, each word is drawn on its own and the continue skips the
			// whole-line draw. A null or empty word list falls through to drawing the full line.
			if (line.mTextWords != null) {
				int size = line.mTextWords.size();
				if (size > 0) {
					for (int j = 0; j < size; j++) {
						ReadTextWord word = line.mTextWords.get(j);
						// 否则会导致数组越界
						int start = word.index;
						int end = word.index + word.charCount;
						// For example, index 10 with charCount 3 on a 12-character line gives end
						// 13, so that word is skipped instead of being cut from the text.
						if (start < 0 || end > line.text.length()) {
							continue;
						}
						String textStr = line.text.substring(start, end);
						canvas.drawText(textStr, word.x, word.y, paint);
					}
					continue;
				}
			}
			canvas.drawText(line.text, line.x, line.y, paint);
		}
	}

}
