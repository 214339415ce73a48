package com.iflytek.ggread.mvp.bean;

import java.io.Serializable;

/**
 * A row of the audio catalog: type "1" holds an audio chapter, type "2" a text chapter.
 */
public class AudioCatalogDialogInfo implements Serializable {
    private String type;
    private BookAudioChapter bookAudioChapter;
    private Chapter chapter;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public BookAudioChapter getBookAudioChapter() {
        return bookAudioChapter;
    }

    public void setBookAudioChapter(BookAudioChapter bookAudioChapter) {
        this.bookAudioChapter = bookAudioChapter;
    }

    public Chapter getChapter() {
        return chapter;
    }

    public void setChapter(Chapter chapter) {
        this.chapter = chapter;
    }
}
