/*
 * Thin single-instance wrapper over LitePal operations for RealPlayNoteObj records, which are
 * looked up by their bookId column. save inserts new objects and sends already saved ones to
 * update with their own id. Deletion works either from the object or from a book id, and the
 * book-id version reuses queryRealPlayNoteByBookId to find the object first.
 */
package com.iflytek.ggread.db.db_manager;

import com.iflytek.ggread.obj.RealPlayNoteObj;

import java.util.List;

import org.litepal.crud.DataSupport;

public class RealPlayNoteManager {

    private final static String TAG="SQLite" ;
	private  static RealPlayNoteManager realPlayNoteManager  = null;

	public static RealPlayNoteManager getInstance(){
		if (realPlayNoteManager  == null){
			realPlayNoteManager = new RealPlayNoteManager();
		}
		return realPlayNoteManager;
	}
	private RealPlayNoteManager(){}

    /**
     * Returns the result of save() only for a first insert. An object that is already saved goes
     * to update, after which the method returns false, as it also does for null input or a thrown
     * exception.
     */
    public boolean save(RealPlayNoteObj realPlayNoteObj){
		if(realPlayNoteObj!=null){
			try {
				if(!realPlayNoteObj.isSaved()){
					return realPlayNoteObj.save();

				}else{
					update(realPlayNoteObj,realPlayNoteObj.getId());
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return false;

	}

    /**
     * @param realPlayNoteObj 删除对应的RealPlayNoteObj对象
     */
    public int delete(RealPlayNoteObj realPlayNoteObj) {
        // Only an object that LitePal reports as saved is deleted; null or unsaved input does
        // nothing.
        if(realPlayNoteObj!=null){
            if(realPlayNoteObj.isSaved()){
				realPlayNoteObj.delete();
            }
        }
        return -1;

    }

	/**
	 * @param originalBookID 删除originalBookID对应的RealPlayNoteObj对象
	 */
	public int delete(String originalBookID) {
		// Returns the count from LitePal's delete, or 0 when no note exists for that book id. Only
		// the one note found by the query is removed.
		int delete = 0;
		RealPlayNoteObj realPlayNotePush = queryRealPlayNoteByBookId(originalBookID);
		if(realPlayNotePush!=null){
			delete = realPlayNotePush.delete();
		}
		return delete;

	}

    /**
     * @param realPlayNoteObj 更新对应的obj
     * @param itemId
     */
    public int update(RealPlayNoteObj realPlayNoteObj, int itemId) {
		// -1 signals null input; otherwise this is the number of rows LitePal updated for itemId.
		int update = -1;
        if(realPlayNoteObj!=null){
			update = realPlayNoteObj.update(itemId);
        }
		return update;

    }
	/**
	 * 通过bookid查询来获取到对应的RealPlayNoteObj
	 *
	 * @return 对应book的RealPlayNoteObj
	 */
	public RealPlayNoteObj queryRealPlayNoteByBookId(String originalBookID) {

		// limit(1) keeps at most one match, and null comes back when no note has that bookId.
		List<RealPlayNoteObj> mLists = DataSupport.where("bookId = ?", originalBookID).limit(1)
				.find(RealPlayNoteObj.class);
		RealPlayNoteObj book = null;
		if (mLists != null && mLists.size() >= 1) {
			book = mLists.get(0);
		}
		return book;
	}
}
