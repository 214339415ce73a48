/*
 * Stores and reads the audio chapter rows of the BookAudioChapter table through LitePal, using raw
 * SQLiteDatabase inserts and cursors as well as LitePal's model and query API. Callers get the
 * shared instance from getInstance and then save, count, look up, update and delete rows, mostly
 * keyed on the bookId and chapterId columns. Each audio row also records start and end text
 * chapter indexes and offsets, so find(String, int) can map a text chapter index back to the audio
 * chapter that spans it. Several methods print and swallow exceptions, so failures show up as zero
 * counts or no change.
 */
package com.iflytek.ggread.db.db_manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.iflytek.ggread.mvp.bean.BookAudioChapter;
import com.iflytek.lab.util.Logging;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;
import org.litepal.exceptions.DataSupportException;
import org.litepal.tablemanager.Connector;

public class AudioCatalogManager {
    /**
     * Created lazily by getInstance and returned by later calls.
     */
    private static AudioCatalogManager audioCatalogManager;
    private final static String TAG = "SQLite";

    public static AudioCatalogManager getInstance() {
        if (audioCatalogManager == null) {
            audioCatalogManager = new AudioCatalogManager();
        }
        return audioCatalogManager;
    }

    /**
     * Private, so instances come only from getInstance.
     */
    private AudioCatalogManager() {
    }


    /**
     * Bulk insert that writes one row per list entry inside a single transaction, so 200 chapters
     * cost one commit instead of 200. An exception inside the loop, such as a null element, skips
     * setTransactionSuccessful, and endTransaction then rolls back every row of this call. No
     * existence check is made, so saving the same chapter twice leaves two rows.
     */
    public void saveAudioCatalog(List<BookAudioChapter> audioList) {
        if (audioList == null) {
            return;
        }
        long logStart = System.currentTimeMillis();
        SQLiteDatabase db = Connector.getWritableDatabase();

        db.beginTransaction();
        try {
            for (BookAudioChapter chapter : audioList) {
                ContentValues contentValues = new ContentValues();
                // Keys are lowercase column names, and getAudioCatalogByBookId reads rows back by
                // the same names, so a renamed key must change in both places.
                contentValues.put("chapterid", chapter.getChapterId());
                contentValues.put("bookid", chapter.getBookId());
                contentValues.put("name", chapter.getName());
                contentValues.put("audiourl", chapter.getAudioUrl());
                contentValues.put("lrcurl", chapter.getLrcUrl());
                contentValues.put("duration", chapter.getDuration());
                contentValues.put("size", chapter.getSize());
                contentValues.put("starttextchapterindex", chapter.getStartTextChapterIndex());
                contentValues.put("endtextchapterindex", chapter.getEndTextChapterIndex());
                contentValues.put("starttextchapteroffset", chapter.getStartTextChapterOffset());
                contentValues.put("endtextchapteroffset", chapter.getEndTextChapterOffset());

                db.insert("BookAudioChapter", null, contentValues);
            }
            // Marks the batch for commit; without it endTransaction discards every insert above.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        long logEnd = System.currentTimeMillis();
        Logging.d(TAG, "[SAVE]   save audio catalog cost : " + (logEnd - logStart) + "ms");
    }

    /**
     * Counts the stored audio rows for the book; a query error is printed and reported as 0, the
     * same as a book with no rows.
     */
    public int getBookCatalogCounts(String bookid) {
        int count = 0;
        try {
            count = DataSupport.where("bookId = ?", bookid).count(BookAudioChapter.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Saves a single row through LitePal's model API; null is ignored.
     */
    public void saveAudioCatalog(BookAudioChapter chapter) {
        if (chapter == null) {
            return;
        }
        chapter.save();
    }

    /**
     * Updates the row whose primary key is id with the chapter's fields; LitePal's
     * DataSupportException is printed and swallowed.
     */
    public void updateAudioCatalog(BookAudioChapter chapter, int id) {
        try {
            chapter.update(id);
        }catch (DataSupportException e){
            e.printStackTrace();
        }
    }

    /**
     * 查询当前chapter是否在数据库中存在
     */
    public boolean queryAudioCatalogIsExist(BookAudioChapter chapter) {
        // Reflects LitePal's saved state of this object rather than querying the bookId and
        // chapterId columns; exist performs that column lookup.
        if (chapter == null) {
            return false;
        }
        return chapter.isSaved();
    }

    /**
     * 根据bookId获取章节列表
     */
    public List<BookAudioChapter> getAudioCatalogByBookId(String bookId) {
        long logStart = System.currentTimeMillis();
        // Uses a raw SQL cursor and copies each column into a new BookAudioChapter by hand; there
        // is no ORDER BY, so row order is whatever SQLite returns.
        Cursor resultCursor = DataSupport.findBySQL("select * from BookAudioChapter where bookId = ?", bookId);
        List<BookAudioChapter> audioList = new ArrayList<BookAudioChapter>();
        // moveToFirst is false for an empty result, so a book with no rows yields an empty list,
        // not null.
        if (resultCursor != null && resultCursor.moveToFirst()) {
            do {
                int _id = resultCursor.getInt(resultCursor.getColumnIndex("id"));
                String audioId = resultCursor.getString(resultCursor.getColumnIndex("chapterid"));
                String bId = resultCursor.getString(resultCursor.getColumnIndex("bookid"));
                String name = resultCursor.getString(resultCursor.getColumnIndex("name"));
                String audioUrl = resultCursor.getString(resultCursor.getColumnIndex("audiourl"));
                String lrcUrl = resultCursor.getString(resultCursor.getColumnIndex("lrcurl"));
                String duration = resultCursor.getString(resultCursor.getColumnIndex("duration"));
                String size = resultCursor.getString(resultCursor.getColumnIndex("size"));
                String startOffset = resultCursor.getString(resultCursor.getColumnIndex("starttextchapteroffset"));
                String endOffset = resultCursor.getString(resultCursor.getColumnIndex("endtextchapteroffset"));
                int startTextChapterIndex = resultCursor.getInt(resultCursor.getColumnIndex("starttextchapterindex"));
                int endTextChapterIndex = resultCursor.getInt(resultCursor.getColumnIndex("endtextchapterindex"));

                BookAudioChapter bookAudioChapter = new BookAudioChapter();
                bookAudioChapter.setId(_id);
                bookAudioChapter.setChapterId(audioId);
                bookAudioChapter.setBookId(bId);
                bookAudioChapter.setName(name);
                bookAudioChapter.setAudioUrl(audioUrl);
                bookAudioChapter.setLrcUrl(lrcUrl);
                bookAudioChapter.setDuration(duration);
                bookAudioChapter.setSize(size);
                bookAudioChapter.setStartTextChapterOffset(startOffset);
                bookAudioChapter.setEndTextChapterOffset(endOffset);
                bookAudioChapter.setStartTextChapterIndex(startTextChapterIndex);
                bookAudioChapter.setEndTextChapterIndex(endTextChapterIndex);


                audioList.add(bookAudioChapter);
            } while (resultCursor.moveToNext());
        }
        if (resultCursor != null) {
            resultCursor.close();
        }
        long logEnd = System.currentTimeMillis();
        Logging.d(TAG, "[QUERY]  read audio catalog from sqlite cost : " + (logEnd - logStart) + "ms");
        return audioList;
    }

    /**
     * 根据bookId和audioId获取该音频章节
     */
    public List<BookAudioChapter> find(String bookId,String audioCId) {
        // Returns every matching row, which can be several if bulk saves repeated a chapter.
        List<BookAudioChapter> chapter = DataSupport.where("bookId = ? and chapterId = ?",bookId,audioCId)
                .find(BookAudioChapter.class);

        if(chapter==null)
            return null;
        return chapter;
    }


    /**
     * 根据bookId和audioId获取该音频章节
     */
    public BookAudioChapter getAudioCatalogById(String bookId, String audioCId) {
        // limit(1) caps the result at one row, so size() - 1 is always index 0; an empty result
        // returns null.
        List<BookAudioChapter> chapter = DataSupport.where("bookId = ? and chapterId = ?", bookId, audioCId).limit(1)
                .find(BookAudioChapter.class);

        if (chapter == null || chapter.isEmpty()) {
            return null;
        }
        return chapter.get(chapter.size() - 1);
    }

    public boolean exist(String bookId, String audioCId) {
        // Counts matches instead of loading them; true for one or more rows, duplicates included.
        int count = DataSupport.where("bookId = ? and chapterId = ?", bookId, audioCId).count(BookAudioChapter.class);
        return count > 0;
    }


    public void deleteAudioCatalog(BookAudioChapter chapter) {
        // Only a chapter LitePal has saved has a row to delete; null and unsaved chapters are
        // ignored.
        if (chapter == null || !chapter.isSaved()) {
            return;
        }
        chapter.delete();
    }


    public void deleteAudioCatalogByBookId(String bookId) {
        try {
            long logStart = System.currentTimeMillis();
            // Removes every audio row of the book in one statement; if it throws, the error is
            // printed and the timing log is skipped.
            DataSupport.deleteAll(BookAudioChapter.class, "bookId = ?", bookId);
            long logEnd = System.currentTimeMillis();
            Logging.d(TAG, "[DELETE] delete audio catalog cost:" + (logEnd - logStart) + "ms");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the audio chapter whose text range covers a text chapter index: with start 3 and end 5
     * stored, catalogIndex 4 matches because 3 <= 4 and 4 <= 5, while 6 does not.
     */
    public BookAudioChapter find(String bookId,int catalogIndex) {
        // LitePal's where takes its arguments as strings, so the int is turned into text.
        String ci = "" + catalogIndex;
        // Overlapping ranges can match several rows; limit(1) keeps the first one SQLite returns.
        List<BookAudioChapter> chapters = DataSupport.where("bookId = ? and startTextChapterIndex <= ? and endTextChapterIndex >= ?",bookId,ci,ci)
                .limit(1).find(BookAudioChapter.class);

        // No covering row gives null.
        if (chapters!=null && chapters.size() >= 1)
            return chapters.get(0);
        return null;
    }
}
