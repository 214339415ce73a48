/*
 * Downloads a book's chapter catalog in pages of 50 and caches the merged result as a serialized
 * DownloadCatalogInfo. downloadCatalogList first checks the cached file, and if its total size
 * equals the requested chapter count, the listener succeeds at once. Otherwise the state is reset
 * and page 1 is requested through InterfaceRequest. Replies arrive in interfaceNotify, which
 * passes each successful page to procCatalogInfo. That method appends the page and requests the
 * next one, and after the last page it writes the file and posts onSuccess. The content id, page
 * counters and merged catalog live in fields of the shared instance, so it tracks one download at
 * a time.
 */
package com.iflytek.business.content.download;

import android.content.Context;
import android.util.Log;

import com.iflytek.business.common.serverinterface.InterfaceRequest;
import com.iflytek.business.common.serverinterface.ServerInterface;
import com.iflytek.ggread.net.NetworkDelegate;
import com.iflytek.util.handler.Dispatch;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.http.Header;

public class CatalogDownloader implements ServerInterface.ServerInterfaceDelegate {

    private final static String TAG = "CatalogDownloader";
    private static CatalogDownloader mInstance = null;
    private ServerInterface mInterface;
    
    private ICatalogDownloadListener mCatalogDownloadListener; //directory下载回调
    /**
     * These hold the download in progress across asynchronous replies; initCatalog resets them and
     * procCatalogInfo advances them.
     */
    private String contentId2;
    private int pageIndex2;
    private int pageSize2;
    private DownloadCatalogInfo catalogInfo;

    public CatalogDownloader(Context context) {
        mInterface = new ServerInterface(context, this);
    }

    /**
     * Lazy, unsynchronized singleton: the first context builds the ServerInterface that every
     * later call uses.
     */
    public static CatalogDownloader getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new CatalogDownloader(context);
        }

        return mInstance;
    }

    /**
     * Reports code 1001 directly on the notifying thread, unlike errorNetwork, which posts code
     * 1002 to the UI thread.
     */
    private void cancelNetwork() {
        if (mCatalogDownloadListener != null) {
            mCatalogDownloadListener.onError(1001);
        }
    }

    private void errorNetwork() {
        if (mCatalogDownloadListener != null) {
            Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
                @Override
                public void run() {
                    mCatalogDownloadListener.onError(1002);
                }
            }, 0);
        }
    }

    /**
     * 外部设置章节回调监听的函数
     * @param listener
     */
    public void setCatalogDownloadListener(ICatalogDownloadListener listener) {
        mCatalogDownloadListener = listener;
    }

    /**
     * 整个章节列表下载
     * 
     * @param chapSize
     * @param listener
     * @return
     */
    public int downloadCatalogList(String contentId, int chapSize, final ICatalogDownloadListener listener) {
        // Returns -1 for a null contentId and 0 otherwise. The outcome of the download arrives
        // only through the listener, if one is given.
        int ret = 0;
        if (contentId == null) {
            return -1;
        }

        //判断是否需要从服务器下载
        boolean needDownload = getCatalogDownloadFlag(contentId, chapSize);
        if (needDownload) {
            this.contentId2 = contentId;
            //初始化--成员变量
            initCatalog();

            //通知开始下载
            mCatalogDownloadListener = listener;
            // The listener is stored only after initCatalog, which sets it to null; reversing
            // these steps would lose it.
            if (listener != null) {
                listener.onStart();
            }
            //下载章节目录
            downloadCatalogInfoStart();
        } else {
            // On a cache hit, onStart and onSuccess("") run synchronously on the caller's thread,
            // and no request is made.
            mCatalogDownloadListener = listener;
            if (listener != null) {
                listener.onStart();
                listener.onSuccess("");
            }
            ret = 0;
        }
        return ret;
    }

    private void downloadCatalogInfoStart() {
        final String format = "contentid=%s&pageindex=%d&pagesize=%d";
        // For content id 42 on the first page this gives "contentid=42&pageindex=1&pagesize=50".
        final String param = String.format(format, contentId2, pageIndex2, pageSize2);
        InterfaceRequest.downloadCatalogInfo(mInterface, this, param, false, false);
    }

    private void initCatalog() {
        mCatalogDownloadListener = null;
        pageIndex2 = 1;
        pageSize2 = 50;
        catalogInfo = null;
    }

    /**
     * 解析一页章节目录，未取完则请求下一页，全部取完后写入文件并回调
     * 
     * @param json
     */
    private void procCatalogInfo(String json) {
        DownloadCatalogInfo dci = BookDownloadHelper.parseJsonCatalog(json);
        //设置成员变量
        if(dci != null) {
            setDownloadCatalogInfo(dci);
            //循环下载其他章节目录内容
            pageIndex2++;
            // The page count uses the latest page's total size: with 120 chapters, ceil(120 / 50)
            // = 3. Replies to pages 1 and 2 request pages 2 and 3, and the reply to page 3 raises
            // the index to 4 and writes the file.
            int maxPageIndex = (int) Math.ceil(dci.getTotalSize() * 1.0 / pageSize2);
            if (pageIndex2 <= maxPageIndex) {
                downloadCatalogInfoStart();
            } else {
                //写入内容到文件，并返回回调
                try {
                    final String cacheFile = String.format(BookDownloadConstants.PATH_BOOK_CATALOG,
                            contentId2);
                    // An IOException here is reported as a network error.
                    BookDownloadHelper.writeObjToFile(cacheFile, catalogInfo);

                    if (mCatalogDownloadListener != null) {
                        Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
                            @Override
                            public void run() {
                                mCatalogDownloadListener.onSuccess("");
                            }
                        }, 0);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    errorNetwork();
                }
            }
        }
    }

    /**
     * 设置成员变量catalogInfo
     * @param dci
     */
    private void setDownloadCatalogInfo(DownloadCatalogInfo dci) {
        // The first page becomes the merged object, and later pages append their chapters to its
        // list in arrival order, so that list must be modifiable.
        if (catalogInfo == null) {
            catalogInfo = dci;
        } else {
            List<DownloadChapterInfo> dcis1 = catalogInfo.getLists();
            List<DownloadChapterInfo> dcis2 = dci.getLists();
            for (DownloadChapterInfo dcInfo : dcis2) {
                dcis1.add(dcInfo);
            }
        }
    }

    /**
     * 判断是否要从服务器下载章节目录信息<br/>
     * <br/>
     * 1、本地没有的<br/>
     * 2、本地有的，但章节总数发生变化的
     * 
     * @param contentId
     * @param chapSize
     * @return
     */
    private boolean getCatalogDownloadFlag(String contentId, int chapSize) {
        // Downloads unless a cached catalog deserializes and its total size equals chapSize; an
        // unreadable cache counts as missing.
        boolean ret = true;
        //先判断本地是否缓存了
        if (isCatalogCached(contentId)) {
            DownloadCatalogInfo book = null;
            try {
                final String cacheFile = String.format(BookDownloadConstants.PATH_BOOK_CATALOG,
                        contentId);
                book = (DownloadCatalogInfo) BookDownloadHelper.readObjFromFile(cacheFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (book != null) {
                if (chapSize == book.getTotalSize()) {
                    ret = false;
                    
                }
            }
        }
        
        return ret;
    }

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

    @Override
    public void interfaceNotify(ServerInterface theInterface, NetworkDelegate.NetworkState nNetworkState,
            int nResultCode, int requestType, final byte[] data, int dataLen, String fileName,
            Header[] receivedHeaders) {
        switch (nNetworkState) {
        case COMPLETE:
            // Only a completed reply with result code 0 is processed; other codes and request
            // types are ignored with no callback. Data is decoded as UTF-8, and empty data is
            // skipped.
            if (nResultCode == 0) {
                String strData = null;
                if (data != null && dataLen > 0) {
                    try {
                        strData = new String(data, "UTF-8");
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage());
                    }
                }

                switch (requestType) {
                case 65544:
                    if (strData != null) {
                        procCatalogInfo(strData);
                    }
                    break;
                default:
                    break;
                }
            }
            break;
        case CANCELED:
            // 取消请求、回调
            cancelNetwork();
            break;
        case ERROR:
            // 请求异常、回调
            errorNetwork();
            break;
        default:
            break;
        }
    }
}
