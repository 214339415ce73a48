/*
 * Supplies a fixed set of five reading backgrounds without any loading, reporting to
 * OnLoadBackgroundListener in the order onStart, onSuccess, onComplete. All three calls happen
 * before loadBackgrounds returns, on the caller's thread.
 */
package com.iflytek.ggread.mvp.model;

import android.graphics.Color;

import com.iflytek.ggread.mvp.bean.ReadBackground;
import com.iflytek.ggread.net.OnLoadListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 阅读背景 Model 层实现者
 */
public class ReadBackgroundModel {

    /**
     * A null listener is allowed: the list is still built, but nobody receives it.
     */
    public void loadBackgrounds(OnLoadBackgroundListener listener) {
        if (listener != null) {
            listener.onStart();
        }
        List<ReadBackground> backgrounds = new ArrayList<>();
        // Each entry gets an id, a name, three strings written as drawable references, and a color
        // parsed from an #AARRGGBB string; ids run from 1 to 5 in list order.
        ReadBackground yellow = new ReadBackground(1, "yellow", "R.drawable.btn_read_bg_yellow_normal", "R.drawable.btn_read_bg_yellow_selected", "R.drawable.gugu_read_background_yellow", Color.parseColor("#FF380707"));
        ReadBackground pink = new ReadBackground(2, "pink", "R.drawable.btn_read_bg_pink_normal", "R.drawable.btn_read_bg_pink_selected", "R.drawable.gugu_read_background_pink", Color.parseColor("#FF333333"));
        ReadBackground white = new ReadBackground(3, "white", "R.drawable.btn_read_bg_white_normal", "R.drawable.btn_read_bg_white_selected", "R.drawable.gugu_read_background_white", Color.parseColor("#FF333333"));
        ReadBackground blue = new ReadBackground(4, "blue", "R.drawable.btn_read_bg_blue_normal", "R.drawable.btn_read_bg_blue_selected", "R.drawable.gugu_read_background_blue", Color.parseColor("#FFFFFFFF"));
        ReadBackground black = new ReadBackground(5, "black", "R.drawable.btn_read_bg_black_normal", "R.drawable.btn_read_bg_black_selected", "R.drawable.gugu_read_background_black", Color.parseColor("#FF696969"));
        // The add order is the order the listener sees: yellow, pink, white, blue, black.
        backgrounds.add(yellow);
        backgrounds.add(pink);
        backgrounds.add(white);
        backgrounds.add(blue);
        backgrounds.add(black);
        if (listener != null) {
            listener.onSuccess(backgrounds);
            listener.onComplete();
        }
    }

    /**
     * Adds onSuccess to the onStart and onComplete callbacks inherited from OnLoadListener.
     */
    public interface OnLoadBackgroundListener extends OnLoadListener {
        void onSuccess(List<ReadBackground> backgrounds);
    }
}
