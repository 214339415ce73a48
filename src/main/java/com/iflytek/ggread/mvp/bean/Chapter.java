/*
 * Models one chapter of a book as a LitePal record, holding its book id, index, name, text, free
 * and ordered flags, and its laid-out ReadTextPage pages. When bookId is set, two chapters match
 * if they share bookId and chapterIndex, and hashCode follows the same pair, so hash-based
 * collections key on it. Sorting orders chapters by chapterIndex. The page helpers walk pages in
 * order: totalTextCount sums page lengths, getAllLines flattens page lines and isBlank tests for
 * no real content.
 */
package com.iflytek.ggread.mvp.bean;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.iflytek.business.content.readtext.ReadTextLine;
import com.iflytek.business.content.readtext.ReadTextPage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.litepal.crud.DataSupport;

/**
 * 书籍章节内容实体
 */
public class Chapter extends DataSupport implements Serializable, Comparable<Chapter> {

    private int id;
    /**
     * 书籍id
     */
    private String bookId;

    /**
     * 章节索引
     */
    private int chapterIndex;

    /**
     * 章节名称
     */
    private String chapterName;

    /**
     * 章节内容
     */
    private String chapterContent;

    /**
     * 是否是免费章节
     */
    private boolean chapterFree;

    /**
     * 是否已订购
     */
    private boolean chapterOrder;

    /**
     * 章节页面内容
     */
    private Vector<ReadTextPage> pages;

    /**
     * Starts with an empty page vector so the page helpers can iterate before any pages are set.
     */
    public Chapter() {
        pages = new Vector<ReadTextPage>();
    }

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

    public Vector<ReadTextPage> getPages() {
        return pages;
    }

    public void setPages(Vector<ReadTextPage> pages) {
        this.pages = pages;
    }

    public boolean isChapterOrder() {
        return chapterOrder;
    }

    public void setChapterOrder(boolean chapterOrder) {
        this.chapterOrder = chapterOrder;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public String getChapterContent() {
        return chapterContent;
    }

    public void setChapterContent(String chapterContent) {
        this.chapterContent = chapterContent;
    }

    public boolean isChapterFree() {
        return chapterFree;
    }

    public void setChapterFree(boolean chapterFree) {
        this.chapterFree = chapterFree;
    }

    /**
     * When the other object is a Chapter with a non-null bookId, only bookId and chapterIndex are
     * compared; in any other case the superclass equals decides.
     */
    @Override
    public boolean equals(Object object) {
        if (object instanceof Chapter && ((Chapter) object).bookId != null) {
            Chapter another = (Chapter) object;
            return another.chapterIndex == chapterIndex && another.bookId.equals(bookId);
        } else {
            return super.equals(object);
        }
    }

    @Override
    public int hashCode() {
        // Combines the two keys used by equals as 31 * hash + index; for example, a bookId hashing
        // to 100 with chapterIndex 5 gives 3105. Without a bookId it falls back to the superclass
        // hash.
        if (bookId != null) {
            return 31 * bookId.hashCode() + chapterIndex;
        }
        return super.hashCode();
    }

    @Override
    public String toString() {
        return "Chapter" + new Gson().toJson(this);
    }

    /**
     * 获得章节文本总长度
     */
    public int totalTextCount() {
        int totalTextCount = 0;
        // Every page in the vector must be non-null here, since each page's totalTextCount is
        // added directly.
        for (ReadTextPage page : pages) {
            totalTextCount += page.totalTextCount();
        }
        return totalTextCount;
    }

    /**
     * 获取整章数据集合
     */
    public List<ReadTextLine> getAllLines() {
        List<ReadTextLine> lines = new ArrayList<ReadTextLine>();
        for (ReadTextPage page : getPages()) {
            // Null pages and pages without a line list are skipped, and lines keep page order in a
            // list built fresh on each call.
            if (page != null && page.getLines() != null)
                lines.addAll(page.getLines());
        }
        return lines;
    }

    /**
     * 章节为空
     */
    public boolean isBlank() {
        // Only a lone page is checked with isEmptyPage, so two or more pages make the chapter
        // non-blank even if each of them is empty.
        return pages == null || pages.isEmpty() || (pages.size() == 1 && pages.get(0).isEmptyPage());
    }

    @Override
    public int compareTo(@NonNull Chapter another) {
        // Sorts ascending by chapterIndex: index 3 against 7 gives -4, placing 3 first.
        return chapterIndex - another.chapterIndex;
    }
}
