/*
 * Holds the reader's page layout and look, and keeps the text Paint, the text colour and the
 * header and footer views in step with the chosen font size and background. Settings are saved to,
 * and loaded from, a file in the app's files directory. After loading fills the fields, the
 * setters run again so the Paint and the colours match them. Views attached later get the current
 * colour at the moment they are set.
 */
package com.iflytek.ggread.config;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.TextView;

import com.iflytek.ggread.R;
import com.iflytek.ggread.widget.read.GuGuBatteryView;
import com.iflytek.lab.util.Logging;
import com.obvelia.ObveLiaSkinManager;
import com.obvelia.XmlParseEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * The reader's settings and page geometry. The settings (font size, background, brightness,
 * screen time-out, nd, auto change and volume keys) are kept in the ReadSetting XML file that
 * XmlParseEngine reads.
 */
public class ReadingConfigs {
    private static final String TAG = "ReadingConfigs";
    private static final String SETTING_FILE = "readsetting.xml";
    /** Text colours of the backgrounds 1 (yellow) to 5 (black, night). */
    private static final int[] TEXT_COLORS = {Color.parseColor("#FF380707"), Color.parseColor("#FF333333"),
            Color.parseColor("#FF333333"), Color.parseColor("#FFFFFFFF"), Color.parseColor("#FF696969")};
    /**
     * Drawables of backgrounds 1 to 5, in the same order as TEXT_COLORS; nBackImgType minus one
     * indexes both arrays.
     */
    private static final int[] BACKGROUNDS = {R.drawable.gugu_read_background_yellow,
            R.drawable.gugu_read_background_pink, R.drawable.gugu_read_background_white,
            R.drawable.gugu_read_background_blue, R.drawable.gugu_read_background_black};

    /** The page area; the whole plugin area until the reader lays out its own. */
    public int nViewWidth = ConstantConfigs.nPluginWidth;
    public int nViewHeight = ConstantConfigs.nPluginHeight;
    public int nLeftMargin;
    public int nRightMargin;
    public int nTopMargin;
    public int nBottomMargin;
    public int nLineMargin;
    public int nSpaceHeight = 20;
    /**
     * The unscaled font size. This is the value that is saved; the Paint gets it multiplied by
     * SCALE_RATIO.
     */
    public int nFontHeight = 24;
    public int nTextColor = TEXT_COLORS[0];
    public int nLight = 0;
    public int nBackImgType = 1;
    public int nd = 0;
    public int screen_time_out = 0;
    public int autoChangeMode = 0;
    public int volumeKeyChangePage = 1;
    /**
     * Draws the page text. Its size follows setFontHeight and its colour follows setBackImageType.
     */
    public Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private TextView chapterNameTextView;
    private TextView timeTextView;
    private TextView bottomTextView;
    private GuGuBatteryView batteryView;

    /**
     * Calls the setter so the Paint's size is scaled from the start, and gives the Paint the text
     * colour of background 1.
     */
    public ReadingConfigs() {
        setFontHeight(nFontHeight);
        mPaint.setColor(nTextColor);
    }

    public void setFontHeight(int fontHeight) {
        nFontHeight = fontHeight;
        // For example, 24 with a SCALE_RATIO of 1.5 gives a text size of 36 pixels. Writing
        // nFontHeight directly leaves the Paint unchanged until this runs.
        mPaint.setTextSize(fontHeight * ObveLiaSkinManager.SCALE_RATIO);
    }

    /** Sets the background (1 to 5) and the text colours that go with it. */
    public void setBackImageType(int type) {
        // A type out of range falls back to 1 (yellow) instead of throwing. For example, 4 picks
        // TEXT_COLORS[3], white text on the blue background.
        if (type < 1 || type > BACKGROUNDS.length) {
            type = 1;
        }
        nBackImgType = type;
        nTextColor = TEXT_COLORS[type - 1];
        mPaint.setColor(nTextColor);
        // Recolours the header and footer, because their colour is derived from the text colour.
        applyTopAndBottomColor();
    }

    public int getBackImage() {
        // Clamps the value rather than rejecting it, so 0 shows background 1 and 9 shows
        // background 5.
        return BACKGROUNDS[Math.max(1, Math.min(BACKGROUNDS.length, nBackImgType)) - 1];
    }

    /** The colour of the chapter name, time and progress above and below the page. */
    public int getTopAndBottomColor() {
        // Keeps the text's RGB and sets the alpha to 0x99 (153 of 255, about 60%), so 0xFF333333
        // becomes 0x99333333.
        return (nTextColor & 0x00FFFFFF) | 0x99000000;
    }

    public void setChapterNameTextView(TextView view) {
        chapterNameTextView = view;
        applyTopAndBottomColor();
    }

    public void setTimeTextView(TextView view) {
        timeTextView = view;
        applyTopAndBottomColor();
    }

    public void setBottomTextView(TextView view) {
        bottomTextView = view;
        applyTopAndBottomColor();
    }

    public void setBatteryView(GuGuBatteryView view) {
        batteryView = view;
        applyTopAndBottomColor();
    }

    /**
     * Null views are skipped, so the view setters and setBackImageType may run in any order. The
     * battery view is only redrawn.
     */
    private void applyTopAndBottomColor() {
        int color = getTopAndBottomColor();
        for (TextView view : new TextView[]{chapterNameTextView, timeTextView, bottomTextView}) {
            if (view != null) {
                view.setTextColor(color);
            }
        }
        if (batteryView != null) {
            batteryView.invalidate();
        }
    }

    public void saveSettingData(Context context) {
        File file = new File(context.getFilesDir(), SETTING_FILE);
        // Rewrites the whole file on each save. Try-with-resources closes the stream even when a
        // write fails.
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
            // The element names are the ones XmlParseEngine reads: nFontHeight is stored as
            // fontSize and nLight as brightValue. The margins and the view size are not saved.
            out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ReadSetting>"
                    + "<fontSize>" + nFontHeight + "</fontSize>"
                    + "<backImgType>" + nBackImgType + "</backImgType>"
                    + "<brightValue>" + nLight + "</brightValue>"
                    + "<screen_time_out>" + screen_time_out + "</screen_time_out>"
                    + "<nd>" + nd + "</nd>"
                    + "<autoChangeMode>" + autoChangeMode + "</autoChangeMode>"
                    + "<changePageByVolumeKey>" + volumeKeyChangePage + "</changePageByVolumeKey>"
                    + "</ReadSetting>\n");
        } catch (IOException e) {
            // A failed save is only logged; the values in memory stay as they are.
            Logging.e(TAG, "can't save the reading settings: " + e);
        }
    }

    public static void readSettingData(ReadingConfigs configs, Context context) {
        File file = new File(context.getFilesDir(), SETTING_FILE);
        // With no file, the fields keep their defaults.
        if (file.exists()) {
            XmlParseEngine.parseReadSettingData(configs, file.getAbsolutePath());
        }
        // Runs again after parsing so the Paint size and the colours match the loaded fields. It
        // also turns a stored background outside 1 to 5 into 1.
        configs.setFontHeight(configs.nFontHeight);
        configs.setBackImageType(configs.nBackImgType);
    }
}
