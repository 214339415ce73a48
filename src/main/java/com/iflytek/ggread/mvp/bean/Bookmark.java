package com.iflytek.ggread.mvp.bean;

import com.google.gson.Gson;

/**
 * 书签实体
 */
public class Bookmark {

    //	书签ID
    public String bookmarkID;
    //	书签所在章节索引
    public int chapterIndex;
    //	书签所在章节名称
    public String chapterName;
    // 书签时间
    public String bookmarkTime;
    //	书签所在位置  从0开始算 chapterIndex 章节页面内的偏移位置
    public int position;
    //	书签所在章节内容总长度
    public int totalCount;

    @Override
    public String toString() {
        // The output is the text Bookmark followed by the JSON of all public fields, for example
        // Bookmark{"chapterIndex":2,"position":0,...}.
        return "Bookmark"+new Gson().toJson(this);
    }
}
