/*
 * Draws one text line as a strip in which the words of the sentence currently being spoken stand
 * out. setLine stores the line and schedules a redraw, and setSentence stores the sentence's
 * offset range, its chapter and the current word's offset. onDraw compares each word's offset and
 * chapter with that stored range and draws matches in opaque white and the rest in translucent
 * white. The paint is a copy of the shared reading paint made at construction, so recoloring it
 * here leaves the shared one unchanged.
 */
package com.iflytek.ggread.widget.listen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.business.content.readtext.ReadTextLine;
import com.iflytek.business.content.readtext.ReadTextWord;
import com.iflytek.business.content.readtext.Sentence;
import com.iflytek.ggread.config.ReadingConfigs;

public class GuGuBookLineView extends View{

    private static final String TAG = GuGuBookLineView.class.getSimpleName();

    private ReadTextLine line;

    private int startOffset;

    private int endOffset;

    private boolean showProgress = false;

    private ReadingConfigs readingConfigs;

    private int chapterIndex;

    private int currentOffset;

    private Paint paint;

    public GuGuBookLineView(Context context) {
        this(context, null);
    }

    public GuGuBookLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GuGuBookLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Private copy of the shared reading paint, because onDraw recolors it for every word.
        paint = new Paint(SystemInfo.readingConfigs.mPaint);
    }


    public void setReadingConfigs(ReadingConfigs readingConfigs){
        this.readingConfigs = readingConfigs;
    }

    public ReadTextLine getLine(){
        return line;
    }

    public void setLine(ReadTextLine line){
        this.line = line;
        postInvalidate();
    }

    /**
     * The range runs inclusively from the first word's offset to the last word's, and the chapter
     * is taken from the first word. A null sentence keeps the previous range. No redraw is
     * requested here, so the change appears at the next invalidation, such as a later setLine.
     */
    public void setSentence(Sentence sentence, ReadTextWord word){
        if(sentence != null) {
            this.startOffset = sentence.getWords().get(0).offset;
            this.endOffset = sentence.getWords().get(sentence.getWords().size() - 1).offset;
            this.chapterIndex = sentence.getWords().get(0).chapterIndex;
        }
        if(word != null) {
            this.currentOffset = word.offset;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // readingConfigs must be set even though drawing uses the copied paint.
        if(readingConfigs == null || readingConfigs.mPaint == null || line == null){
            return;
        }

        // 垂直偏移量
        Paint.FontMetrics metrics = paint.getFontMetrics();
        if (!TextUtils.isEmpty(line.text)) {

            if (line.mTextWords != null) {
                int writeSize = line.mTextWords.size();

                if (writeSize > 0) {
                    for (int j = 0; j < writeSize; j++) {
                        ReadTextWord word = line.mTextWords.get(j);

                        // Inclusive range in the same chapter: for a sentence covering offsets
                        // 10..25, a word at 25 is highlighted and a word at 26 is not.
                        if(word.offset >= startOffset && word.offset <= endOffset && word.chapterIndex == chapterIndex){
                            paint.setColor(Color.WHITE);
                        }else{
                            paint.setColor(Color.parseColor("#50FFFFFF"));
                        }
                        // The baseline sits at the view height minus the gap between the font's
                        // top and its ascent, which places the glyphs near the bottom. Each word
                        // keeps its own laid-out x.
                        canvas.drawText(word.text, word.x, canvas.getHeight() - (metrics.ascent - metrics.top), paint);

                    }
                    // Once the words are drawn, the whole-line fallback below is skipped.
                    return;
                }
            }
            // A line without word data is drawn in one piece at its stored position, in whatever
            // color the paint last had.
            canvas.drawText(line.text, line.x, line.y, paint);
        }
    }

}
