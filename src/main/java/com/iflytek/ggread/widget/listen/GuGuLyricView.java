/*
 * Renders a whole chapter as a vertically scrollable column of text that the user can drag or
 * fling. onDraw walks every page and line, advancing a running baseline, and draws each word at
 * its stored x. It also writes each word's measured glyph height back into the word object, and
 * the final baseline becomes mMaxY. Touches go to a GestureDetector whose listener drives a
 * Scroller, and computeScroll copies the scroller's y into the view's scroll offset. setChapter
 * redraws at once, while setReadingConfigs takes effect only at the next draw.
 */
package com.iflytek.ggread.widget.listen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.iflytek.business.content.readtext.ReadTextDefine;
import com.iflytek.business.content.readtext.ReadTextLine;
import com.iflytek.business.content.readtext.ReadTextPage;
import com.iflytek.business.content.readtext.ReadTextWord;
import com.iflytek.ggread.config.ReadingConfigs;
import com.iflytek.ggread.mvp.bean.Chapter;
import com.iflytek.lab.util.Logging;

public class GuGuLyricView extends View {

    private GestureDetector mGestureDetector;

    private int mLastMotionY;

    private Scroller mScroller;

    private int mMaxY;

    private Chapter chapter;

    private boolean isDraw;

    private ReadingConfigs readingConfigs;

    private Rect rect;

    public GuGuLyricView(Context context) {
        this(context, null);
    }

    public GuGuLyricView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GuGuLyricView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Holds the drag or fling in progress; computeScroll reads its position.
        mScroller = new Scroller(context);
        mGestureDetector = new GestureDetector(context,
                new CustomTouchListener());
        rect = new Rect();
    }

    public Chapter getChapter() {
        return chapter;
    }

    public void setChapter(Chapter chapter) {
        this.chapter = chapter;
        invalidate();
    }

    public ReadingConfigs getReadingConfigs() {
        return readingConfigs;
    }

    public void setReadingConfigs(ReadingConfigs readingConfigs) {
        this.readingConfigs = readingConfigs;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The listener's onDown returns true, so the detector receives the rest of each gesture.
        return mGestureDetector.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Only the y offset is applied; x stays at 0.
        if (mScroller.computeScrollOffset()) {
            scrollTo(0, mScroller.getCurrY());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        Logging.d("TAG", "onDraw");

        // Guards against re-entering the draw pass. The flag is cleared both on the early exit and
        // at the normal end.
        if (isDraw) {
            return;
        }
        isDraw = true;

        super.onDraw(canvas);

        if (readingConfigs == null || readingConfigs.mPaint == null || chapter == null || chapter.getPages() == null) {
            isDraw = false;
            return;
        }
        Paint paint = readingConfigs.mPaint;
        // The first baseline sits one ascent below the top, so the first line's glyphs start at y
        // = 0. For example, an ascent of -30.4 gives startY = 31.
        int startY = (int) Math.ceil(-paint.ascent());
        // Fixed step per non-empty line, taken from shared layout constants rather than from the
        // paint's metrics.
        int lineInterval = ReadTextDefine.VIEW_FONT_HEIGHT + ReadTextDefine.VIEW_LINE_MARGIN;
        int spaceInterval = ReadTextDefine.VIEW_SPACE_HEIGHT;

        for (ReadTextPage page : chapter.getPages()) {
            if (page.getLines() == null) {
                continue;
            }
            for (ReadTextLine line : page.getLines()) {
                if (line == null || TextUtils.isEmpty(line.text)) {
                    // A null or empty line counts as a paragraph gap and adds the smaller spacing
                    // step instead of a full line.
                    startY += spaceInterval;
                    continue;
                }

                if (line.mTextWords != null && line.mTextWords.size() > 0) {
                    int writeSize = line.mTextWords.size();
                    for (int j = 0; j < writeSize; j++) {
                        ReadTextWord word = line.mTextWords.get(j);
                        int startIdx = word.index;
                        int endIdx = word.index + word.charCount;
                        // Slices outside the line's text are skipped so substring cannot throw.
                        // For example, index 3 with charCount 4 needs a text of at least 7
                        // characters.
                        if (startIdx >= 0 && endIdx <= line.text.length()) {
                            String temp = line.text.substring(startIdx, endIdx);
                            canvas.drawText(temp, word.x, startY, paint);
                            paint.getTextBounds(temp, 0, temp.length(), rect);
                            // Side effect: the drawn word's pixel height is stored on the shared
                            // word object, where other code can read it.
                            word.height = rect.bottom - rect.top;
                        }
                    }
                } else {
                    canvas.drawText(line.text, line.x, startY, paint);
                }
                // Every text line advances the baseline by one full interval, whether it was drawn
                // word by word or whole.
                startY += lineInterval;
            }
        }
        // Total content height, used to bound fling.
        mMaxY = startY;
        isDraw = false;
    }

    private class CustomTouchListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Starts a zero-duration scroll by the drag delta from the current position. The
            // offset is applied as given, without the mMaxY clamp that onFling uses.
            mScroller.startScroll(0, getScrollY(), 0, (int) distanceY, 0);
            GuGuLyricView.this.postInvalidate();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The fling is vertical only: x is clamped to 0..0 and y to 0..(mMaxY - view height).
            mScroller.fling(0, getScrollY(), 0, (int) -velocityY, 0, 0, 0, Math.max(0, mMaxY - getHeight()));
            GuGuLyricView.this.postInvalidate();
            return true;
        }
    }


}
