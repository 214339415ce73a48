/*
 * Front end for a book's offline content. It hands chapter download control to the
 * ChapterDownloader singleton and catalog download to the CatalogDownloader singleton, both built
 * with the stored context. Cache queries are answered from files whose paths come from
 * BookDownloadConstants, formatted with the content id and chapter index. Cached chapters are read
 * as AES-encrypted text and decrypted. The cached catalog is loaded by Java deserialization and
 * marked with the indexes of the chapter files found in the chapter directory.
 */
package com.iflytek.business.content.download;

import android.content.Context;

import com.iflytek.util.common.AESUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BookDownloadManager {

    private final static String TAG = "BookDownloadManager";
    private static BookDownloadManager mInstance = null;
    private Context mContext;
    /**
     * Used with find(), so group 1 captures the digits of a name like "chapter_12.html.eg", giving
     * 12.
     */
    private static final String P_NAME_BOOK_CHAPTER = "chapter_(\\d+).html.eg";

    public BookDownloadManager(Context context) {
        mContext = context;
    }

    /**
     * Lazy, unsynchronized singleton: the context from the first call is kept, and later contexts
     * are ignored.
     */
    public static BookDownloadManager getInstance(Context context) {
        if(mInstance == null) {
            mInstance = new BookDownloadManager(context);
        }

        return mInstance;
    }

    /**
     * 下载已购买的章节
     * @param contentId-- 内容ID
     * @param initIndex --下载的起始位置
     * @param listener
     */
    public int downloadPurchasedChapters(String contentId, int initIndex, IChapterDownloadListener listener) {
        return ChapterDownloader.getInstance(mContext).downloadPurchasedChapters(contentId, initIndex, listener);
    }
    
    public int downloadPurchasedChapters(String contentId, int initIndex, int finalIndex, IChapterDownloadListener listener) {
        return ChapterDownloader.getInstance(mContext).downloadPurchasedChapters(contentId, initIndex, finalIndex, listener);
    }

    /**
     * 设置 IChapterDownloadListener
     * @param listener
     */
    public void setChapterDownloadListener(IChapterDownloadListener listener) {
        ChapterDownloader.getInstance(mContext).setChapterDownloadListener(listener);
    }
    
    /**
     * 停止章节下载
     */
    public void stopDownload() {
        ChapterDownloader.getInstance(mContext).stopDownload();
    }
    
    /**
     * 判断是否正在下载
     * @return
     */
    public boolean isDownloading() {
        return ChapterDownloader.getInstance(mContext).isDownloading();
    }

    /**
     * 获取已下载的章节内容
     * 
     * @return null --若未下载
     */
    public ChapterInfo getOfflineChapter(String contentId, int chapIndex) {
        // Returns null for a null contentId or a missing chapter file, as well as in the failure
        // case below.
        ChapterInfo chapInfo = null;
        if(contentId != null) {
            if (isChapterCached(contentId, chapIndex)) {
                try {
                    final String cacheFile = String.format(BookDownloadConstants.PATH_BOOK_CHAPTER, contentId, chapIndex);
                    String data = BookDownloadHelper.readDataFromFile(cacheFile);
                    chapInfo = new ChapterInfo();
                    // The cached file holds AES-encrypted text. A read or decryption failure is
                    // printed and gives null.
                    chapInfo.setData(AESUtil.decrypt("iflytek_lereader", data));
                    chapInfo.setIndex(chapIndex);
                    chapInfo.setDownload(true);
                } catch (Exception e) {
                    e.printStackTrace();
                    chapInfo = null;
                }
            }
        }
        
        return chapInfo;
    }

    /**
     * 用于判断该章节是否已下载
     * 
     * @param chapIndex
     * @return
     */
    public boolean isChapterCached(String contentId, int chapIndex) {
        // Tests only that the chapter file exists; its content is not checked.
        boolean ret = false;
        if (contentId != null) {
            final String cacheFile = String.format(BookDownloadConstants.PATH_BOOK_CHAPTER, contentId, chapIndex);
            java.io.File f = new File(cacheFile);
            ret = f.exists();
        }
        return ret;
    }

    /**
     * 获取已下载章节列表
     */
    public List<ChapterInfo> getDownloadChapterList(String contentId) {
        List<ChapterInfo> ret = null;
        if (contentId == null) {
            return ret;
        }

        ret = null;

        final String path = String.format(BookDownloadConstants.DIR_BOOK_CHAPTER, contentId);
        File dir = new File(path);
        // listFiles returns null for a missing directory, so both a missing and an empty directory
        // give null rather than an empty list. Entries carry only their index, in ascending order,
        // and a file whose name does not match the pattern appears with index -1.
        File[] files = dir.listFiles();
        if (files != null && files.length > 0) {
            ret = new ArrayList<ChapterInfo>();
            int[] indexs = getIndexs(files);
            for (int index : indexs) {
                ChapterInfo chapInfo = new ChapterInfo();
                chapInfo.setIndex(index);
                ret.add(chapInfo);
            }
        }
        
        return ret;
    }
    
    /**
     * 获取已下载的章节位置
     */
    private Set<Integer> getDownloadChapterIndex(String contentId) {
        Set<Integer> indexSet = null;
        final String path = String.format(BookDownloadConstants.DIR_BOOK_CHAPTER, contentId);
        File dir = new File(path);
        File[] files = dir.listFiles();
        if (files != null && files.length > 0) {
            int[] indexs = getIndexs(files);
            // The ints are boxed into Integer[] because Arrays.asList on an int[] would give a
            // list holding the array itself.
            Integer[] temps = new Integer[indexs.length];
            for(int i = 0;i < indexs.length;++i) {
                temps[i] = indexs[i];
            }
            indexSet = new HashSet<Integer>(Arrays.asList(temps));
        }
        
        return indexSet;
    }
    
    /**
     * 获取已下载的章节位置（升序）
     */
    private int[] getIndexs(File[] files) {
        int index = 0;
        int[] indexs = new int[files.length];
        for (File file : files) {
            indexs[index++] = getIndex(file.getName());
        }

        // Pairwise exchange sort, O(n²): slot i ends up with the smallest remaining value, so [5,
        // 2, 9] becomes [2, 5, 9].
        for (int i = 0; i < indexs.length - 1; ++i) {
            for (int j = i + 1; j < indexs.length; ++j) {
                if (indexs[i] > indexs[j]) {
                    int temp = indexs[i];
                    indexs[i] = indexs[j];
                    indexs[j] = temp;
                }
            }
        }
        
        return indexs;
    }
    
    /**
     * 根据文件名获取章节位置
     * @param filename
     * @return
     */
    private int getIndex(String filename) {
        // Returns -1 when the name has no match; digits too large for int make parseInt throw
        // NumberFormatException.
        int index = -1;
        Pattern pattern = Pattern.compile(P_NAME_BOOK_CHAPTER);
        Matcher matcher = pattern.matcher(filename);
        if (matcher.find()) {
            index = Integer.parseInt(matcher.group(1));
        }

        return index;
    }

    /**
     * 获取已购买的章节列表
     */
    public List<ChapterInfo> getPurchaseChapterList(String contentId) {
        final List<ChapterInfo> ret = null;
        if (contentId == null) {
            return ret;
        }
        
        //TODO:暂时没有用到
        return ret;
    }

    /**
     * 章节目录下载
     */
    
    /**用于下载章节目录<br/>
     * @param listener-- 回调函数
     * @return 0（正常），-1（参数为空）
     */
    public int downloadCatalogList(String contentId, int chapSize, final ICatalogDownloadListener listener) {
        return CatalogDownloader.getInstance(mContext).downloadCatalogList(contentId, chapSize, listener);
    }
    
    /**
     * 更新回调函数
     * @param listener
     */
    public void setCatalogDownloadListener(ICatalogDownloadListener listener) {
        CatalogDownloader.getInstance(mContext).setCatalogDownloadListener(listener);
    }

    /**
     * 用于判断本地是否有directory
     * 
     * @param contentId
     * @return true:有本地directory，false:没有
     */
    public boolean isCatalogCached(String contentId) {
        boolean ret = false;
        if (contentId == null) {
            return false;
        }

        final String cacheFile = String.format(BookDownloadConstants.PATH_BOOK_CATALOG, contentId);
        java.io.File f = new File(cacheFile);
        ret = f.exists();

        return ret;
    }

    public List<ChapterInfo> getCatalogList(String contentId) {
        List<ChapterInfo> cis = null;
        if (contentId == null) {
            return null;
        }
        
        // Returns null when no catalog file exists or it fails to deserialize; otherwise there is
        // one entry per catalog chapter, in catalog order.
        if (isCatalogCached(contentId)) {
            //获取已下载章节位置
            Set<Integer> indexSet = getDownloadChapterIndex(contentId);
            
            DownloadCatalogInfo catalogInfo = null;
            try {
                final String cacheFile = String.format(BookDownloadConstants.PATH_BOOK_CATALOG,
                        contentId);
                catalogInfo = (DownloadCatalogInfo) BookDownloadHelper.readObjFromFile(cacheFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (catalogInfo != null) {
                List<DownloadChapterInfo> chaps = catalogInfo.getLists();
                cis = new ArrayList<>();
                for (DownloadChapterInfo chapter : chaps) {
                    ChapterInfo item = new ChapterInfo();
                    item.setIndex(chapter.getChapterIndex());
                    item.setName(chapter.getChapterName());
                    // With no chapter files indexSet is null, and the download flag keeps
                    // ChapterInfo's default.
                    if(indexSet != null) {
                        item.setDownload(indexSet.contains(chapter.getChapterIndex()));
                    }
                    cis.add(item);
                }
            }
        }

        return cis;
    }
}
