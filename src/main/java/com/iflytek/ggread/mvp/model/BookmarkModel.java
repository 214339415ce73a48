/*
 * Stores a book's bookmarks as XML in a file named after the book id with a .mark suffix under
 * ConstantConfigs.bookmarkPath. loadBookmarks parses that file with DOM into the bookmarks field,
 * and addBookmark and deleteBookmark each reload it, change the list and rewrite the whole file
 * through saveToFile. getBookmarks filters the field, not the file, so it sees whatever the latest
 * load, add or delete left there, and one of them must have run for the same book first.
 */
package com.iflytek.ggread.mvp.model;

import com.iflytek.business.content.readtext.ReadTextPage;
import com.iflytek.ggread.config.ConstantConfigs;
import com.iflytek.ggread.mvp.bean.Bookmark;
import com.iflytek.ggread.mvp.bean.Chapter;
import com.iflytek.lab.util.Logging;
import com.iflytek.util.common.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BookmarkModel {
    private static final String TAG = "BookmarkModel";

    /**
     * Holds the list from the latest loadBookmarks call, whichever book that was for; getBookmarks
     * reads it.
     */
    private List<Bookmark> bookmarks = new ArrayList<>();

    /**
     * A missing file gives an empty list. On a parse error the trace is printed and the list built
     * so far is returned, so a bad ChapterIndex number stops reading but keeps the earlier
     * bookmarks, with the failing one only partly filled.
     */
    public List<Bookmark> loadBookmarks(String bookId) {
        String strPath = ConstantConfigs.bookmarkPath + "/" + bookId + ".mark";
        bookmarks = new ArrayList<>();
        File file = new File(strPath);
        if (!file.exists()) {
            return bookmarks;
        }
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            // refuse DOCTYPE declarations so that no external entities get resolved
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // the parser doesn't support this feature
        }
        DocumentBuilder builder = null;
        FileInputStream fis = null;
        try {
            builder = factory.newDocumentBuilder();
            fis = new FileInputStream(strPath);
            Document xmlDoc = builder.parse(fis);
            Element root = xmlDoc.getDocumentElement();
            String strRootName = root.getNodeName();
            NodeList rootlist = root.getChildNodes();
            // A root element other than ContentBookmark gives an empty list.
            if (rootlist == null || !strRootName.equals("ContentBookmark")) {
                return bookmarks;
            }
            int nLength = rootlist.getLength();
            for (int i = 0; i < nLength; i++) {
                Node node = rootlist.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("BookmarkList")) {
                    // Each BookmarkList element starts a fresh list, so when there are several,
                    // only the last one's entries are kept.
                    bookmarks = new ArrayList<>();
                    Node listItem = node.getFirstChild();
                    while (listItem != null) {
                        if (listItem.getNodeType() == Node.ELEMENT_NODE) {
                            // Every element child of BookmarkList becomes a bookmark whatever its
                            // tag name, and it is added to the list before its fields are read.
                            Bookmark bookmark = new Bookmark();
                            bookmarks.add(bookmark);
                            Node item = listItem.getFirstChild();
                            while (item != null) {
                                if (item.getNodeType() == Node.ELEMENT_NODE) {
                                    String value;
                                    // Empty elements such as <BookmarkID></BookmarkID> are skipped
                                    // and leave the field at its default, and unknown tag names
                                    // are ignored.
                                    if (item.getFirstChild() != null) {
                                        if (item.getNodeName().equals("BookmarkID")) {
                                            bookmark.bookmarkID = item.getFirstChild().getNodeValue();
                                        } else if (item.getNodeName().equals("ChapterName")) {
                                            bookmark.chapterName = item.getFirstChild().getNodeValue();
                                        } else if (item.getNodeName().equals("ChapterIndex")) {
                                            value = item.getFirstChild().getNodeValue();
                                            // Text that is not a number throws
                                            // NumberFormatException here, which ends the whole
                                            // parse in the catch below.
                                            bookmark.chapterIndex = Integer.parseInt(value);
                                        } else if (item.getNodeName().equals("Position")) {
                                            value = item.getFirstChild().getNodeValue();
                                            if (value != null) {
                                                bookmark.position = Integer.parseInt(value);
                                            }
                                        } else if (item.getNodeName().equals("TotalCount")) {
                                            value = item.getFirstChild().getNodeValue();
                                            if (value != null) {
                                                bookmark.totalCount = Integer.parseInt(value);
                                            }
                                        } else if (item.getNodeName().equals("BookmarkTime")) {
                                            bookmark.bookmarkTime = item.getFirstChild().getNodeValue();
                                        }
                                    }
                                }
                                item = item.getNextSibling();
                            }
                        }
                        listItem = listItem.getNextSibling();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bookmarks;
    }

    /**
     * The id is built from chapter and position, so chapterIndex 3 with position 120 gives
     * "3_120". Two bookmarks at the same spot therefore share an id, and no duplicate check is
     * made. The passed object is changed in place and goes to index 0, keeping the newest first.
     */
    public void addBookmark(String bookId, Bookmark bookmark) {
        Logging.d(TAG, "添加书签");
        List<Bookmark> bookmarks = loadBookmarks(bookId);
        bookmark.bookmarkID = bookmark.chapterIndex + "_" + bookmark.position;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm", Locale.CHINA);
        bookmark.bookmarkTime = format.format(new Date());
        bookmarks.add(0, bookmark);
        saveToFile(bookId, bookmarks);
    }

    /**
     * Matching ignores case and removes every bookmark with that id. The file is rewritten after
     * each removal, and nothing is written when no id matches.
     */
    public void deleteBookmark(String bookId, String bookmarkId) {
        Logging.d(TAG, "删除书签");
        List<Bookmark> bookmarks = loadBookmarks(bookId);
        if (bookmarks == null || bookmarkId == null) {
            return;
        }
        for (int i = 0; i < bookmarks.size(); i++) {
            Bookmark bookmark = bookmarks.get(i);
            if (bookmarkId.equalsIgnoreCase(bookmark.bookmarkID)) {
                bookmarks.remove(i);
                // Stepping back keeps the loop from skipping the element that moved into slot i.
                i--;
                saveToFile(bookId, bookmarks);
            }
        }
    }

    /**
     * Builds the XML by string concatenation in the layout loadBookmarks reads, with ContentName
     * and ContentID always empty. Only the chapter name is escaped; the id and time go in as they
     * are. The file is overwritten, and failures are printed and swallowed.
     */
    private void saveToFile(String bookId, List<Bookmark> bookmarks) {
        FileOutputStream fos = null;
        try {
            String str = "";
            str += "<ContentBookmark>";
            str += "<ContentName>";
            str += "</ContentName>";
            str += "<ContentID>";
            str += "</ContentID>";
            str += "<BookmarkList>";
            Bookmark bookmark;
            for (int i = 0; i < bookmarks.size(); i++) {
                bookmark = bookmarks.get(i);
                str += "<Bookmark>";
                str += "<BookmarkID>";
                if (bookmark.bookmarkID != null) {
                    str += bookmark.bookmarkID;
                }
                str += "</BookmarkID>";
                str += "<ChapterName>";
                if (bookmark.chapterName != null) {
                    str += StringUtils.escapeXml(bookmark.chapterName);
                }
                str += "</ChapterName>";
                str += "<ChapterIndex>";
                str += bookmark.chapterIndex;
                str += "</ChapterIndex>";
                str += "<Position>";
                str += bookmark.position;
                str += "</Position>";
                str += "<TotalCount>";
                str += bookmark.totalCount;
                str += "</TotalCount>";
                str += "<BookmarkTime>";
                if (bookmark.bookmarkTime != null) {
                    str += bookmark.bookmarkTime;
                }
                str += "</BookmarkTime>";
                str += "</Bookmark>";
            }
            str += "</BookmarkList>";
            str += "</ContentBookmark>";
            String strFilePath = ConstantConfigs.bookmarkPath + "/" + bookId + ".mark";
            fos = new FileOutputStream(strFilePath);
            // getBytes uses the platform's default charset.
            fos.write(str.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Works out where the given page starts in the chapter's text and returns loaded bookmarks
     * that fall inside that page in the same chapter. Example: with page lengths 500, 480 and 510
     * and the page at index 1, the start is 500 + 1 = 501 and the range runs from 501 up to but
     * not including 981. On the last page, that page's own length is added instead of 1.
     */
    public List<Bookmark> getBookmarks(Chapter currentChapter, ReadTextPage page) {
        long st = System.currentTimeMillis();
        List<Bookmark> result = new ArrayList<>();
        int currentPosition = 0;
        int currentPageIndex = page.getIndex();
        for (int i = 0; i < currentPageIndex; i++) {
            // Assumes every page in the chapter is a ReadTextPage and that page.getIndex() lies
            // within the chapter's page list.
            ReadTextPage readTextPage = (ReadTextPage) currentChapter.getPages().get(i);
            int textCount = readTextPage.totalTextCount();
            currentPosition += textCount;
        }
        if (currentPageIndex < currentChapter.getPages().size() - 1) {
            currentPosition++;
        } else {
            ReadTextPage lastPage = (ReadTextPage) currentChapter.getPages().get(currentChapter.getPages().size() - 1);
            int textCount = lastPage.totalTextCount();
            currentPosition += textCount;
        }

        for (int i = 0; i < bookmarks.size(); i++) {
            Bookmark bookmark = bookmarks.get(i);

            if (bookmark.position >= currentPosition
                    && bookmark.position < (page.totalTextCount() + currentPosition)) {
                // Both the position range and the chapter index must match, since positions are
                // counted from the start of each chapter.
                if (bookmark.chapterIndex == currentChapter.getChapterIndex()) {
                    result.add(bookmark);
                }
            }
        }
        long et = System.currentTimeMillis();
        Logging.d(TAG, "获取本页书签数据花费:" + (et - st) + "ms");
        return result;
    }
}
