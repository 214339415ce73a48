/*
 * Reads and writes rows of the GuGuBook table through one shared instance. Rows whose shelfShow is
 * "1" are shelf books. Rows whose shelfShow is "0" are listening-book entries: saveAudioBook
 * maintains them and the shelf queries skip them. Raw cursor reads go through initGuGuBook, which
 * maps one row onto a GuGuBook. saveHistoryBook and update write the same column set with
 * ContentValues, each inside a manual transaction on the LitePal-managed database. deleteBook
 * removes a shelf row and then clears the book's audio and chapter catalogs through the two
 * catalog managers, unless that book is the current listening book.
 */
package com.iflytek.ggread.db.db_manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.iflytek.ggread.mvp.bean.GuGuBook;
import com.iflytek.lab.util.Logging;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;
import org.litepal.exceptions.DataSupportException;
import org.litepal.tablemanager.Connector;

public class HistoryBookManager {

	private final static String TAG="SQLite" ;
	private static HistoryBookManager historyBookManager = null;

	/**
	 * Created lazily on the first call and reused afterwards, so every caller shares one instance.
	 */
	public static HistoryBookManager getInstance() {
		if (historyBookManager == null) {
			historyBookManager = new HistoryBookManager();
		}
		return historyBookManager;
	}

	/**
	 * Returns shelf books only. The SQL already filters on shelfShow = 1, and the loop checks the
	 * mapped string again. The result is an empty list, never null, when the cursor is null or has
	 * no rows.
	 */
	public List<GuGuBook> getHistoryBooks() {
		long start = System.currentTimeMillis();
		Cursor cursor = DataSupport.findBySQL("select * from GuGuBook where shelfShow = 1");
		List<GuGuBook> books = new ArrayList<>();
		// moveToFirst returns false for an empty result, so the do-while body never runs on an
		// empty cursor.
		if (cursor != null && cursor.moveToFirst()){
			do {
				GuGuBook guGuBook = initGuGuBook(cursor);
				if (guGuBook.getShelfShow().equals("1")){
					books.add(guGuBook);
				}
			} while (cursor.moveToNext());
		}
		// The cursor is closed whether or not it had rows, and the elapsed milliseconds are then
		// logged.
		if (cursor != null) {
			cursor.close();
		}
		long end = System.currentTimeMillis();
		Logging.d(TAG,"[QUERY]  query shelf books cost : "+( end - start) +"ms");
		return books;
	}

	/**
	 * Maps the row the cursor currently points at onto a new GuGuBook, column by column, without
	 * moving the cursor. Every column named here must be present in the result set, because
	 * getColumnIndex gives -1 for a missing one; the select * queries in this class supply the
	 * whole row.
	 */
	private GuGuBook initGuGuBook(Cursor cursor) {
		GuGuBook guGuBook = new GuGuBook();
		int id = cursor.getInt(cursor.getColumnIndex("id"));
		long nextReadTime = cursor.getLong(cursor.getColumnIndex("nextreadtime"));
		String contentURL = cursor.getString(cursor.getColumnIndex("contenturl"));
		String coverURL = cursor.getString(cursor.getColumnIndex("coverurl"));
		String fileName = cursor.getString(cursor.getColumnIndex("filename"));
		String contentID = cursor.getString(cursor.getColumnIndex("contentid"));
		String contentName = cursor.getString(cursor.getColumnIndex("contentname"));
		String contentDescription = cursor.getString(cursor.getColumnIndex("contentdescription"));
		String chapterName = cursor.getString(cursor.getColumnIndex("chaptername"));
		String writerID = cursor.getString(cursor.getColumnIndex("writerid"));
		String writerName = cursor.getString(cursor.getColumnIndex("writername"));
		String writerDescription = cursor.getString(cursor.getColumnIndex("writerdescription"));
		String transactionID = cursor.getString(cursor.getColumnIndex("transactionid"));
		String downloadTime = cursor.getString(cursor.getColumnIndex("downloadtime"));
		String readType = cursor.getString(cursor.getColumnIndex("readtype"));
		String latestUpdateInfo = cursor.getString(cursor.getColumnIndex("latestupdateinfo"));
		String ttsRecord = cursor.getString(cursor.getColumnIndex("ttsrecord"));
		String shelfShow = cursor.getString(cursor.getColumnIndex("shelfshow"));
		String latestChapterName = cursor.getString(cursor.getColumnIndex("latestchaptername"));
		int contentType = cursor.getInt(cursor.getColumnIndex("contenttype"));
		int itemType = cursor.getInt(cursor.getColumnIndex("itemtype"));
		int chapterIndex = cursor.getInt(cursor.getColumnIndex("chapterindex"));
		int feeChapterIndex = cursor.getInt(cursor.getColumnIndex("feechapterindex"));
		int chapterListSize = cursor.getInt(cursor.getColumnIndex("chapterlistsize"));
		int downloadState = cursor.getInt(cursor.getColumnIndex("downloadstate"));
		long contentTotalLen = cursor.getLong(cursor.getColumnIndex("contenttotallen"));
		long contentCurrentLen = cursor.getLong(cursor.getColumnIndex("contentcurrentlen"));
		int bookmarkOffset = cursor.getInt(cursor.getColumnIndex("bookmarkoffset"));
		// Boolean flags are stored as integers, and any non-zero value reads back as true, so 1 or
		// 2 map to true and only 0 maps to false.
		boolean serial = (cursor.getInt(cursor.getColumnIndex("serial")) == 0)?false:true;
		boolean toshowupdatestauts = (cursor.getInt(cursor.getColumnIndex("toshowupdatestauts")) == 0)?false:true;
		boolean finish = (cursor.getInt(cursor.getColumnIndex("finish")) == 0)?false:true;
		boolean ordered = (cursor.getInt(cursor.getColumnIndex("ordered")) == 0)?false:true;
		boolean readToFinalPage = (cursor.getInt(cursor.getColumnIndex("readtofinalpage")) == 0)?false:true;
		int latestAudioChapterIndex = cursor.getInt(cursor.getColumnIndex("latestaudiochapterindex"));
		boolean ttsOrAudio = (cursor.getInt(cursor.getColumnIndex("ttsoraudio")) == 0)?false:true;
		boolean listen = (cursor.getInt(cursor.getColumnIndex("listen")) == 0)?false:true;
		int latestChapterIndex = cursor.getInt(cursor.getColumnIndex("latestchapterindex"));
		int bookSource = cursor.getInt(cursor.getColumnIndex("booksource"));

		guGuBook.setId(id);
		guGuBook.setNextReadTime(nextReadTime);
		guGuBook.setContentURL(contentURL);
		guGuBook.setCoverURL(coverURL);
		guGuBook.setFileName(fileName);
		guGuBook.setContentID(contentID);
		guGuBook.setContentName(contentName);
		guGuBook.setContentDescription(contentDescription);
		guGuBook.setChapterName(chapterName);
		guGuBook.setWriterID(writerID);
		guGuBook.setWriterName(writerName);
		guGuBook.setWriterDescription(writerDescription);
		guGuBook.setTransactionID(transactionID);
		guGuBook.setDownloadTime(downloadTime);
		guGuBook.setReadType(readType);
		guGuBook.setLatestUpdateInfo(latestUpdateInfo);
		guGuBook.setTtsRecord(ttsRecord);
		guGuBook.setShelfShow(shelfShow);
		guGuBook.setLatestChapterName(latestChapterName);
		guGuBook.setContentType(contentType);
		guGuBook.setItemType(itemType);
		guGuBook.setChapterIndex(chapterIndex);
		guGuBook.setFeeChapterIndex(feeChapterIndex);
		guGuBook.setChapterListSize(chapterListSize);
		guGuBook.setDownloadState(downloadState);
		guGuBook.setContentTotalLen(contentTotalLen);
		guGuBook.setContentCurrentLen(contentCurrentLen);
		guGuBook.setBookmarkOffset(bookmarkOffset);
		guGuBook.setSerial(serial);
		guGuBook.setToShowUpdateStauts(toshowupdatestauts);
		guGuBook.setFinish(finish);
		guGuBook.setOrdered(ordered);
		guGuBook.setReadToFinalPage(readToFinalPage);
		guGuBook.setLatestAudioChapterIndex(latestAudioChapterIndex);
		guGuBook.setTtsOrAudio(ttsOrAudio);
		guGuBook.setListen(listen);
		guGuBook.setLatestChapterIndex(latestChapterIndex);
		guGuBook.setBookSource(bookSource);

		return guGuBook;

	}

	/**
	 * Works the same way as getHistoryBooks but has no shelfShow filter, so the listening-book
	 * rows (shelfShow "0") come back alongside the shelf books.
	 */
	public List<GuGuBook> getAllHistoryBooks() {
		long start = System.currentTimeMillis();
		Cursor cursor = DataSupport.findBySQL("select * from GuGuBook");
		List<GuGuBook> books = new ArrayList<>();
		if (cursor != null && cursor.moveToFirst()){
			do {
				GuGuBook guGuBook = initGuGuBook(cursor);
				books.add(guGuBook);
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
		long end = System.currentTimeMillis();
		Logging.d(TAG,"[QUERY]  query shelf allBooks cost : "+( end - start) +"ms");
		return books;
	}

	/**
	 * 获取书籍监听图书数据
	 */
	public GuGuBook getLastAudioBook(){
		// The list is sorted by nextReadTime descending and the last element is taken, which is
		// the row with the smallest nextReadTime. For rows with times 300, 200 and 100, the book
		// with 100 is returned. The result is null when no shelfShow "0" row exists.
		List<GuGuBook> mLists = DataSupport.order("nextReadTime desc").where("shelfShow = ?", "0").find(GuGuBook.class);
		GuGuBook book  = null;

		if (mLists != null && mLists.size() >= 1) {
			book = mLists.get(mLists.size()-1);

		}
		return book;
	}
	/**
	 * 保存音频书籍
	 * 保存到书库的书籍，添加了一个咕咕听书实体，做为音频图书的基本信息，在控制面板展示
	 * 首页及带搜索功能的书库都不展示，也就是ShowShelf为零
	 * @param book
	 */
	public void saveAudioBook(GuGuBook book){
		// A null book is ignored and nothing is written.
		if(book!=null){
			GuGuBook bookItem = getLastAudioBook();
			// 获取一本咕咕听书收藏
			if(bookItem==null){
				book.setShelfShow("0");
				saveHistoryBook(book);
			}else{
				book.setShelfShow("0");
				update(book,bookItem.getId());
			}
		}
	}

	/**
	 * 添加一本图书到书库或者听书的book  存数据库
	 */
	public  boolean saveHistoryBook(GuGuBook item){
		if(item==null){
			return false;
		}

		long start = System.currentTimeMillis();

		long rowId = 0;

		// Writes straight to the LitePal-managed writable database rather than through the
		// entity's own save. No id is put, so SQLite assigns one.
		SQLiteDatabase db = Connector.getWritableDatabase();

		// If anything throws before setTransactionSuccessful, the endTransaction in finally rolls
		// the insert back instead of committing it.
		db.beginTransaction();  //手动设置开始事务
		try{
			//设置所对应的值到 ContentValues 中
			ContentValues values = new ContentValues();
			values.put("nextreadtime",item.getNextReadTime());
			values.put("contenturl", item.getContentURL());
			values.put("coverurl", item.getCoverURL());
			values.put("filename", item.getFileName());
			values.put("contentid", item.getContentID());
			values.put("contentname", item.getContentName());
			values.put("contentdescription", item.getContentDescription());
			values.put("chaptername", item.getChapterName());
			values.put("writerid", item.getWriterID());
			values.put("writername", item.getWriterName());
			values.put("writerdescription", item.getWriterDescription());
			values.put("transactionid", item.getTransactionID());
			values.put("downloadtime", item.getDownloadTime());
			values.put("readtype", item.getReadType());
			values.put("latestupdateinfo", item.getLatestUpdateInfo());
			values.put("ttsrecord", item.getTtsRecord());
			values.put("shelfshow", item.getShelfShow());
			values.put("latestchaptername", item.getLatestChapterName());
			values.put("contenttype", item.getContentType());
			values.put("itemtype", item.getItemType());
			values.put("chapterindex", item.getChapterIndex());
			values.put("feechapterindex", item.getFeeChapterIndex());
			values.put("chapterlistsize", item.getChapterListSize());
			values.put("downloadstate", item.getDownloadState());
			values.put("contenttotallen", item.getContentTotalLen());
			values.put("contentcurrentlen", item.getContentCurrentLen());
			values.put("bookmarkoffset", item.getBookmarkOffset());
			values.put("serial", item.isSerial());
			// This flag is written explicitly as 1 or 0, and the other booleans as Boolean values.
			// In either case initGuGuBook reads them back with the zero/non-zero test.
			values.put("toshowupdatestauts", (item.isToShowUpdateStauts())?1:0);
			values.put("finish", item.isFinish());
			values.put("ordered", item.isOrdered());
			values.put("readtofinalpage", item.isReadToFinalPage());
			values.put("latestaudiochapterindex", item.getLatestAudioChapterIndex());
			values.put("ttsoraudio", item.isTtsOrAudio());
			values.put("listen", item.isListen());
			values.put("latestchapterindex", item.getLatestChapterIndex());
			values.put("booksource", item.getBookSource());

			// insert returns -1 when it fails, and rowId stays 0 when an exception is thrown. Both
			// give false at the end; only a positive new row id yields true.
			rowId = db.insert("GuGuBook", null, values);  //插入数据
			db.setTransactionSuccessful();  //设置事务处理成功，不设置会自动回滚不提交
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			db.endTransaction();  //处理完成
		}
		long end = System.currentTimeMillis();
		Logging.d(TAG,"[SAVE]   add book to shelf cost : "+( end - start) +"ms");
		return rowId > 0;
	}

	/**
	 * Overwrites every mapped column of the row whose id equals bookId, using item's values;
	 * item's own id is not used. If no row has that id, nothing changes and no error is reported.
	 * Exceptions are printed rather than thrown, so the caller cannot tell whether the update
	 * happened.
	 */
	public void update(GuGuBook item,int bookId) {
		try {
			long start = System.currentTimeMillis();
			SQLiteDatabase db = Connector.getWritableDatabase();
			db.beginTransaction();  //手动设置开始事务
			try{
				//设置所对应的值到 ContentValues 中
				ContentValues values = new ContentValues();
				values.put("nextreadtime",item.getNextReadTime());
				values.put("contenturl", item.getContentURL());
				values.put("coverurl", item.getCoverURL());
				values.put("filename", item.getFileName());
				values.put("contentid", item.getContentID());
				values.put("contentname", item.getContentName());
				values.put("contentdescription", item.getContentDescription());
				values.put("chaptername", item.getChapterName());
				values.put("writerid", item.getWriterID());
				values.put("writername", item.getWriterName());
				values.put("writerdescription", item.getWriterDescription());
				values.put("transactionid", item.getTransactionID());
				values.put("downloadtime", item.getDownloadTime());
				values.put("readtype", item.getReadType());
				values.put("latestupdateinfo", item.getLatestUpdateInfo());
				values.put("ttsrecord", item.getTtsRecord());
				values.put("shelfshow", item.getShelfShow());
				values.put("latestchaptername", item.getLatestChapterName());
				values.put("contenttype", item.getContentType());
				values.put("itemtype", item.getItemType());
				values.put("chapterindex", item.getChapterIndex());
				values.put("feechapterindex", item.getFeeChapterIndex());
				values.put("chapterlistsize", item.getChapterListSize());
				values.put("downloadstate", item.getDownloadState());
				values.put("contenttotallen", item.getContentTotalLen());
				values.put("contentcurrentlen", item.getContentCurrentLen());
				values.put("bookmarkoffset", item.getBookmarkOffset());
				values.put("serial", item.isSerial());
				values.put("toshowupdatestauts", (item.isToShowUpdateStauts())?1:0);
				values.put("finish", item.isFinish());
				values.put("ordered", item.isOrdered());
				values.put("readtofinalpage", item.isReadToFinalPage());
				values.put("latestaudiochapterindex", item.getLatestAudioChapterIndex());
				values.put("ttsoraudio", item.isTtsOrAudio());
				values.put("listen", item.isListen());
				values.put("latestchapterindex", item.getLatestChapterIndex());
				values.put("booksource", item.getBookSource());

				// The where clause is built from the int id, so no selection arguments are passed.
				db.update("GuGuBook", values, "id = " + bookId,null);
				db.setTransactionSuccessful();  //设置事务处理成功，不设置会自动回滚不提交
			}catch (Exception e){
				e.printStackTrace();
			}finally{
				db.endTransaction();  //处理完成
			}
			long end = System.currentTimeMillis();
			Logging.d(TAG,"[UPDATE] update book cost "+( end - start) +"ms");
		} catch (DataSupportException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断传入的GuGuBook对象是否已保存
	 * @param historyBook
	 */
	public boolean gueryBookIsExist(GuGuBook historyBook) {
		// Relies on the saved state LitePal keeps on the object itself, not on a table query, and
		// gives false for null.
		return historyBook!=null&&historyBook.isSaved();
	}

	/**
	 * Looks up a shelf book by contentID. Rows with shelfShow "0" never match, so a book stored
	 * only as a listening entry yields null. With several matches, limit(1) returns one of them
	 * without any ordering.
	 */
	public GuGuBook getBookById(String originalBookID) {
		List<GuGuBook> mLists = DataSupport.where("contentID = ? and shelfShow = ? ", originalBookID, "1").limit(1)
				.find(GuGuBook.class);
		GuGuBook book  = null;

		if (mLists != null && mLists.size() >= 1) {
			book = mLists.get(0);

		}
		return book;
	}

	/**
	 * 通过书藉的实体类进行删除数据库中数据
	 * @param item GuGuBook对象
	 */
	public void deleteBook(GuGuBook item) {
		if(item==null){
			return;
		}
		// 假如是从书库移除的
		if("1".equals(item.getShelfShow())){
			int id = item.getId();
			DataSupport.delete(GuGuBook.class, id);
			Logging.d(TAG,"[DELETE] delete bookId("+item.getContentID()+") from shelf");
		}

		// After the optional row delete, the catalogs are cleared only when a listening book
		// exists and its contentID differs from item's. If item is the listening book, or no
		// listening book exists, its audio and chapter catalogs are kept. item's contentID must be
		// non-null, since equals is called on it.
		GuGuBook book = getLastAudioBook();
		//当book不为空，并且item的contentID不等于book的contentID的时候删除对应的目录
		if(book!=null&&!item.getContentID().equals(book.getContentID())){
			AudioCatalogManager.getInstance().deleteAudioCatalogByBookId(item.getContentID());
			// 根据原本书藉的id删除ChapterCatalogManager表中的数据
			ChapterCatalogManager.getInstance().deleteChapterCatalogByBookId(item.getContentID());
		}
	}
}
