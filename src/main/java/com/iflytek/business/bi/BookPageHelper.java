package com.iflytek.business.bi;

import com.iflytek.sunflower.FlowerCollector;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts the time spent on each main page: a click on a page ends the one before it.
 */
public class BookPageHelper {
    /** The page id of each store channel's name. */
    public static Map<String, String> ids = new HashMap<String, String>();
    private static String currentPage;

    static {
        ids.put("书城", "PAGE_BOOK_STORE");
        ids.put("推荐", "PAGE_BOOK_STORE");
        ids.put("男频", "PAGE_BOOK_MALE");
        ids.put("女频", "PAGE_BOOK_FEMALE");
        ids.put("分类", "PAGE_BOOK_SORT");
    }

    public static synchronized void onClick(String page) {
        if (page == null || page.equals(currentPage)) {
            return;
        }
        onEnd();
        currentPage = page;
        FlowerCollector.onPageStart(page);
    }

    public static synchronized void onEnd() {
        if (currentPage != null) {
            FlowerCollector.onPageEnd(currentPage);
            currentPage = null;
        }
    }
}
