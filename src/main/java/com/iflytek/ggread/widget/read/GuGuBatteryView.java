/*
 * Draws a battery icon: an outlined body, a small terminal on the right, and a filled bar whose
 * width is the level in pixels. All sizes come straight from the layout params, so the view needs
 * concrete pixel width and height set there.
 */
package com.iflytek.ggread.widget.read;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.ggread.R;

public class GuGuBatteryView extends View {

    private int level;

    private Paint paint;

    public GuGuBatteryView(Context context) {
        this(context, null);
    }

    public GuGuBatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.white));
        paint.setAntiAlias(true);  //消除锯齿
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        ViewGroup.LayoutParams param = this.getLayoutParams();
        int width = param.width;
        int height = param.height;
        // The terminal spans the middle half of the height. For example, height 20 gives unit 5
        // and a terminal from y 5 to y 15.
        int unit = height/4;
        if(SystemInfo.readingConfigs != null && SystemInfo.readingConfigs.mPaint != null){
            // Keeps the white set in the constructor until reading configs with a paint exist.
            paint.setColor(SystemInfo.readingConfigs.getTopAndBottomColor());
        }
        paint.setStyle(Paint.Style.STROKE);
        // The body outline leaves the rightmost 4 pixels for the terminal.
        canvas.drawRect(0, 0, width - 4, height - paint.getStrokeWidth(), paint);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(width - 4, 0 +unit, width, height-unit, paint);
        // level is used as a pixel width starting 2 pixels in, not as a percentage, so callers
        // must scale it to the body width.
        canvas.drawRect(2, 2, 2 + level, height - 2, paint);
    }

}
