package com.iflytek.business.content.download;

import android.os.Environment;

/**
 * Where a book's downloaded chapters and catalog lie: one folder per book on the external
 * storage, as Feedbacker keeps its records.
 */
public class BookDownloadConstants {
    /** The folder of a book; %s is the book id. */
    public static final String DIR_BOOK_CHAPTER = Environment.getExternalStorageDirectory().getPath()
            + "/guguread/download/content/%s";
    /** A chapter's file; %s is the book id, %d the chapter index. */
    public static final String PATH_BOOK_CHAPTER = DIR_BOOK_CHAPTER + "/chapter_%d.html.eg";
    /** The catalog's file; %s is the book id. */
    public static final String PATH_BOOK_CATALOG = DIR_BOOK_CHAPTER + "/catalog.obj";
}
