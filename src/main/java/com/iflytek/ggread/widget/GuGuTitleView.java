/*
 * A RelativeLayout title bar that inflates its own layout, shows a title text and a back image,
 * and reports back taps to one listener. The title can be set as plain text, as a string resource,
 * or cut to twelve characters with an optional color. The back image can be hidden while keeping
 * its space.
 */
package com.iflytek.ggread.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.ggread.R;

/**
 * ---------------------------------------------------------------------
 * 用途:自定义标题栏
 * ---------------------------------------------------------------------
 */
public class GuGuTitleView extends RelativeLayout {

    /**
     * 左侧按钮类型
     */
    public static final int BUTTON_TYPE_LEFT = 1;

    /**
     * 页面标题字数
     */
    private static final int MAX_TITLE_TEXT_SIZE = 12;

    /**
     * 点击事件监听
     */
    private OnTitleViewClickListener listener;

    /**
     * Both are assigned in initView, which every constructor reaches.
     */
    private ImageView mBtnBack;
    private TextView mTitleTextView;

    public GuGuTitleView(Context theContext) {
        this(theContext, null);
    }

    /**
     * The two-argument form is the one layout inflation calls; the one-argument form passes null
     * attributes to it.
     */
    public GuGuTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // Attaching to this view makes the inflated children its own, so findViewById works right
        // after.
        LayoutInflater.from(context).inflate(R.layout.gugu_title_view, this, true);

        mTitleTextView = (TextView) findViewById(R.id.titleNameTextView);

        mBtnBack = (ImageView) findViewById(R.id.img_back);
        mBtnBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored while no listener is set.
                if (listener != null)
                    listener.onClick(GuGuTitleView.this, BUTTON_TYPE_LEFT);
            }
        });
    }

    /**
     * 点击事件监听
     */
    public interface OnTitleViewClickListener {
        /**
         * type is BUTTON_TYPE_LEFT for the back button, the only type reported.
         */
        public void onClick(GuGuTitleView titleView, int type);
    }

    /**
     * 添加点击事件监听
     * 
     * @param listener
     */
    public void setOnTitleViewClickListener(OnTitleViewClickListener listener) {
        // Replaces any earlier listener; passing null stops reporting.
        this.listener = listener;
    }

    /**
     * 设置标题
     * 
     * @param title
     */
    public void setTitle(String title) {
        mTitleTextView.setText(title);
    }

    /**
     * 设置标题
     * 
     * @param res
     */
    public void setTitle(int res) {
        mTitleTextView.setText(res);
    }

    /**
     * 设置标题，超过字数时截断
     * 
     * @param title
     * @param titleSize
     * @param titleColor
     * @param isInit
     *            是否设置标题颜色
     */
    public void setTitle(String title, int titleSize, int titleColor, boolean isInit) {
        if (mTitleTextView != null) {
            // A 15-character title becomes its first 12 characters plus "…"; a 12-character title
            // and null pass through unchanged.
            String s = title != null && title.length() > MAX_TITLE_TEXT_SIZE ? title.substring(0, MAX_TITLE_TEXT_SIZE) + "…" : title;
            mTitleTextView.setText(s);
            // Color is changed only when isInit is true; otherwise the current color stays.
            if (isInit) {
                mTitleTextView.setTextColor(titleColor);
            }
        }
    }

    /**
     * 设置按钮是否可见
     * 
     * @param type
     *            按钮类型，值为 {@link #BUTTON_TYPE_LEFT}
     * @param isVisible
     *            是否可见
     */
    public void setButtonVisible(int type, boolean isVisible) {
        // Types other than BUTTON_TYPE_LEFT are ignored. Hiding uses INVISIBLE, so the title
        // layout does not shift.
        switch (type) {
            case BUTTON_TYPE_LEFT:
                if (mBtnBack != null) {
                    mBtnBack.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
                }
                break;
        }
    }

}
