/*
 * One audio chapter, stored in the database through LitePal and Serializable so it can be passed
 * between screens. Copies are matched by their book and chapter ids.
 */
package com.iflytek.ggread.mvp.bean;

import java.io.Serializable;
import org.litepal.crud.DataSupport;

/**
 * An audio chapter of a book: its audio and lyric files and the text chapters it covers.
 */
public class BookAudioChapter extends DataSupport implements Serializable {
    /**
     * The row id that LitePal manages. equals and hashCode do not use it.
     */
    private int id;
    private String chapterId;
    private String bookId;
    private String name;
    private String audioUrl;
    private String lrcUrl;
    private String duration;
    private String size;
    /**
     * Indexes of the first and last text chapters the audio spans. The offsets within those
     * chapters are kept as strings.
     */
    private int startTextChapterIndex;
    private int endTextChapterIndex;
    private String startTextChapterOffset;
    private String endTextChapterOffset;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getLrcUrl() {
        return lrcUrl;
    }

    public void setLrcUrl(String lrcUrl) {
        this.lrcUrl = lrcUrl;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public int getStartTextChapterIndex() {
        return startTextChapterIndex;
    }

    public void setStartTextChapterIndex(int startTextChapterIndex) {
        this.startTextChapterIndex = startTextChapterIndex;
    }

    public int getEndTextChapterIndex() {
        return endTextChapterIndex;
    }

    public void setEndTextChapterIndex(int endTextChapterIndex) {
        this.endTextChapterIndex = endTextChapterIndex;
    }

    public String getStartTextChapterOffset() {
        return startTextChapterOffset;
    }

    public void setStartTextChapterOffset(String startTextChapterOffset) {
        this.startTextChapterOffset = startTextChapterOffset;
    }

    public String getEndTextChapterOffset() {
        return endTextChapterOffset;
    }

    public void setEndTextChapterOffset(String endTextChapterOffset) {
        this.endTextChapterOffset = endTextChapterOffset;
    }

    /** The same audio chapter of the same book, also after it went through an Intent. */
    @Override
    public boolean equals(Object o) {
        // Compares only the two ids, so a copy rebuilt from an Intent or the database matches the
        // one in a list. Both ids must be non-null for two chapters to match.
        if (!(o instanceof BookAudioChapter)) {
            return false;
        }
        BookAudioChapter other = (BookAudioChapter) o;
        return bookId != null && bookId.equals(other.bookId)
                && chapterId != null && chapterId.equals(other.chapterId);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal chapters get the same hash. For example, bookId
        // "b" and chapterId "c" give 98*31 + 99 = 3137.
        return (bookId == null ? 0 : bookId.hashCode()) * 31 + (chapterId == null ? 0 : chapterId.hashCode());
    }
}
