/*
 * Describes one reading background option: an int id, a display name, icon strings for the normal
 * and selected states, the background as a string and the text color as an int. The five constants
 * number the preset colors from 1 to 5.
 */
package com.iflytek.ggread.mvp.bean;

/**
 * 阅读背景模型
 */

public class ReadBackground {
    public static final int YELLOW = 1;//沙黄色
    public static final int PINK = 2;//粉色
    public static final int WHITE = 3;//白色
    public static final int BLUE = 4;//浅蓝色
    public static final int BLACK = 5;//黑色

    private int id;
    //名称
    private String name;
    //显示图标
    private String normalIcon;
    //选中图标
    private String selectedIcon;
    //背景颜色
    private String background;
    //字体颜色
    private int textColor;

    /**
     * Leaves every field null or 0, for callers that fill values through the setters.
     */
    public ReadBackground() {
    }

    /**
     * Sets all six fields at once in declaration order and stores each value as given, without
     * checks.
     */
    public ReadBackground(int id, String name, String normalIcon, String selectedIcon, String background, int textColor) {
        this.id = id;
        this.name = name;
        this.normalIcon = normalIcon;
        this.selectedIcon = selectedIcon;
        this.background = background;
        this.textColor = textColor;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNormalIcon() {
        return normalIcon;
    }

    public void setNormalIcon(String normalIcon) {
        this.normalIcon = normalIcon;
    }

    public String getSelectedIcon() {
        return selectedIcon;
    }

    public void setSelectedIcon(String selectedIcon) {
        this.selectedIcon = selectedIcon;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }
}
