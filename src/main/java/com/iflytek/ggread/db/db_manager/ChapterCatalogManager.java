/*
 * Stores the text chapter catalog of books in the Chapter table through LitePal and reads it back.
 * Callers use the shared instance from getInstance: saveCatalogList bulk-inserts a whole catalog
 * in one transaction, while single-row methods save, update or delete individual chapters. Rows
 * are keyed by the bookId and chapterIndex columns, and the list readers return chapters whose
 * index lies after a given one. Most methods print and swallow exceptions, returning 0 or null
 * where a value is expected.
 */
package com.iflytek.ggread.db.db_manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.iflytek.ggread.mvp.bean.Chapter;
import com.iflytek.lab.util.Logging;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;
import org.litepal.tablemanager.Connector;

public class ChapterCatalogManager {
    private final static String TAG = "SQLite";
    /**
     * Created lazily by getInstance and returned by later calls.
     */
    private static ChapterCatalogManager chapterCatalogManager;

    public static ChapterCatalogManager getInstance() {
        if (chapterCatalogManager == null) {
            chapterCatalogManager = new ChapterCatalogManager();
        }
        return chapterCatalogManager;
    }


    /**
     * Bulk insert inside one transaction: one row per Chapter, committed together and rolled back
     * as a whole if the loop throws, for example on a null element. No duplicate check is made, so
     * re-saving a catalog adds a second copy of each chapter; clearing it with
     * deleteChapterCatalogByBookId first avoids that.
     */
    public void saveCatalogList(List<Chapter> catalogList) {
        if (catalogList == null) {
            return;
        }
        long logStart = System.currentTimeMillis();
        SQLiteDatabase db = Connector.getDatabase();

        db.beginTransaction();
        try {
            for (Chapter catalog : catalogList) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("chapterindex", catalog.getChapterIndex());
                contentValues.put("chaptername", catalog.getChapterName());
                // Booleans are stored as SQLite integers 1 or 0, which getCatalogByBookId maps
                // back with a zero check.
                contentValues.put("chapterfree", catalog.isChapterFree());
                contentValues.put("bookid", catalog.getBookId());
                contentValues.put("chapterorder", catalog.isChapterOrder());
                // Every bulk-inserted chapter gets empty text as its content; only the catalog
                // fields are filled here.
                contentValues.put("chapterContent", "");
                db.insert("Chapter", null, contentValues);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        long logEnd = System.currentTimeMillis();
        Logging.d(TAG, "[SAVE]   save text catalog cost : " + (logEnd - logStart) + "ms");
    }

    /**
     * Counts the stored chapters for the book; a failed query also gives 0.
     */
    public int getBookCatalogCounts(String bookId) {
        int count = 0;
        try {
            count = DataSupport.where("bookId = ?", bookId).count(Chapter.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Saves a single row through LitePal; exceptions are printed and dropped.
     */
    public void saveChapterCatalog(Chapter chapter) {
        if (chapter == null) {
            return;
        }
        try {
            chapter.save();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteChapterCatalog(Chapter chapter) {
        // Ignores null and chapters that LitePal has not saved.
        if (chapter == null || !chapter.isSaved()) {
            return;
        }
        chapter.delete();
    }

    public void deleteChapterCatalogByBookId(String bookId) {
        try {
            Logging.d(TAG, "[DELETE] delete book(" + bookId + ") text catalog");
            DataSupport.deleteAll(Chapter.class, "bookId = ?", bookId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every row whose chapterIndex and bookId match, duplicates included.
     */
    public void deleteChapterById(String chapterIndex, String bookId) {
        try {
            DataSupport.deleteAll(Chapter.class, "chapterIndex = ? and bookId = ?", chapterIndex, bookId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Exact match on both columns; this can return more than one row after repeated bulk saves,
     * and it returns null if the query throws.
     */
    public List<Chapter> getCatalogByBookIdAndChapterId(String bookId, String chapterIndex) {
        List<Chapter> catalogs = null;
        try {
            catalogs = DataSupport.where("bookId = ? and chapterIndex = ?", bookId, chapterIndex).find(Chapter.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return catalogs;
    }

    public List<Chapter> getCatalogAndMinChapterId(String bookId, String chapterIndex) {
        // Returns all chapters with an index strictly greater than chapterIndex, so "5" gives 6, 7
        // and onward, in no set order; exceptions are not caught here.
        List<Chapter> catalogs = DataSupport.where("bookId = ? and chapterIndex > ?", bookId, chapterIndex).find(Chapter.class);
        return catalogs;
    }

    public List<Chapter> getCatalogByBookId(String bookId, String chapterIndex) {
        long logStart = System.currentTimeMillis();
        // Applies the same filter as getCatalogAndMinChapterId but reads through a raw cursor,
        // copying every column into the bean by hand.
        Cursor resultCursor = DataSupport.findBySQL("select * from Chapter where bookId = ? and chapterIndex > ?", bookId, chapterIndex);
        List<Chapter> catalogList = new ArrayList<Chapter>();
        // The finally block closes the cursor even if reading a column throws.
        try {
        if (resultCursor != null && resultCursor.moveToFirst()) {
            do {
                int _id = resultCursor.getInt(resultCursor.getColumnIndex("id"));
                int index = resultCursor.getInt(resultCursor.getColumnIndex("chapterindex"));
                String chapterName = resultCursor.getString(resultCursor.getColumnIndex("chaptername"));
                String chapterContent = resultCursor.getString(resultCursor.getColumnIndex("chaptercontent"));
                int chatperFree = resultCursor.getInt(resultCursor.getColumnIndex("chapterfree"));
                String bId = resultCursor.getString(resultCursor.getColumnIndex("bookid"));
                int chapterOrder = resultCursor.getInt(resultCursor.getColumnIndex("chapterorder"));

                Chapter bookCatalog = new Chapter();
                bookCatalog.setId(_id);
                bookCatalog.setChapterIndex(index);
                bookCatalog.setBookId(bId);
                bookCatalog.setChapterName(chapterName);
                bookCatalog.setChapterContent(chapterContent);
                // SQLite has no boolean type, so 0 means false and any other stored value means
                // true.
                if (chatperFree == 0)
                    bookCatalog.setChapterFree(false);
                else
                    bookCatalog.setChapterFree(true);
                if (chapterOrder == 0)
                    bookCatalog.setChapterOrder(false);
                else
                    bookCatalog.setChapterOrder(true);
                catalogList.add(bookCatalog);
            } while (resultCursor.moveToNext());
        }
        } finally {
            if (resultCursor != null) {
                resultCursor.close();
            }
        }
        long logEnd = System.currentTimeMillis();
        Logging.d(TAG, "[QUERY]  read catalog from sqlite cost : " + (logEnd - logStart) + "ms");
        return catalogList;
    }

    /**
     * Overwrites the row whose primary key is id with the chapter's fields; failures are printed
     * and ignored.
     */
    public void updateById(Chapter chapter, int id) {
        try {
            chapter.update(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
