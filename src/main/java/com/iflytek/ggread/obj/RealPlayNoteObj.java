/*
 * A LitePal record: because it extends DataSupport, each private field is stored as a column of
 * its own table, and the inherited save, update and query methods read and write rows through the
 * getters and setters below.
 */
package com.iflytek.ggread.obj;

import org.litepal.crud.DataSupport;

/**
 * Where the recorded audio of a book was left: chapter, progress in percent, time and offset.
 */
public class RealPlayNoteObj extends DataSupport {
    /**
     * LitePal uses an int field named id as the table's primary key and fills it when the row is
     * first saved.
     */
    private int id;
    private String bookId;
    private String chapterId;
    private float progress;
    private long time;
    private int offset;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
