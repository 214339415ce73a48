/*
 * Represents a shelf book as a LitePal record that is also Serializable, covering download
 * details, author, reading position, update and serial status, and TTS or audio flags. Book
 * identity is the contentID: equals and hashCode use only it, so hash-based collections treat
 * books with the same non-null contentID as one. itemType is a bit set of the ITEMTYPE_ flags:
 * setItemType adds bits, reSetItemType replaces them and cancelItemType clears the favorite or
 * update bit. toString gives JSON through Gson, while toXml writes a fixed DownloadItemInfo
 * document holding a subset of the fields.
 */
package com.iflytek.ggread.mvp.bean;

import com.google.gson.Gson;
import com.iflytek.util.common.StringUtils;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

/**
 * 书籍实体
 */
public class GuGuBook extends DataSupport implements Serializable{
    //表示为下载类型
    public static final int ITEMTYPE_DOWNLOAD = 0x01;
    //	表示为系统书签类型
    public static final int ITEMTYPE_SYSTEMBOOKMARK = 0x02;
    //	表示为收藏类型
    public static final int ITEMTYPE_FAVORITE = 0x04;
    //	表示为更新状态
    public static final int ITEMTYPE_UPDATE = 0x08;

    //gugu
    public static final int SOURCE_GUGU = 0;
    //migu
    public static final int SOURCE_MIGU = 1;
    /**
     * A plain int with a getter and setter; equals, hashCode and toXml ignore it and use contentID
     * for identity.
     */
    private int id;

    //下载的内容的URL地址
    private String contentURL;
    //	下载内容的封面URL地址
    private String coverURL;
    //	文件名称
    private String fileName;
    //	下载内容的ID
    private String contentID;
    //	下载内容的名称
    private String contentName;
    //	下载内容的类型
    private int contentType;
    //	itemType   按位组合的类型标志
    private int itemType;
    //	下载内容的描述
    private String contentDescription;
    //	章节序号
    private int chapterIndex;
    //	章节名称
    private String chapterName;
    //	总章节数
    private int chapterListSize;
    //	作者ID
    private String writerID;
    //	作者名称
    private String writerName;
    //	作者描述
    private String writerDescription;
    // 下载书籍的状态
    private int downloadState;
    //	下载内容的总大小
    private long contentTotalLen;
    //	下载内容当前大小
    private long contentCurrentLen;
    //	transactionID订购下载或者包月下载时的transactionID
    private String transactionID;
    //	下载时间
    private String downloadTime;
    //系统书签位置
    private int bookmarkOffset;
    //	是否为连载书
    private boolean serial;
    //	是否需要显示更新状态
    private boolean toShowUpdateStauts;
    //	是否完结
    private boolean finish;

    //	是否已订购
    private boolean ordered;

    // 收费章节索引
    private int feeChapterIndex;
    //	是否读到最终页
    private boolean readToFinalPage;
    //最后一次阅读时间
    public long nextReadTime;
    //上次是否为收听
    private boolean listen;
    //阅读类型
    public String readType;
    //最新一个章节信息
    private int latestChapterIndex;
    private String latestChapterName;
    //章节更新提示信息
    private String latestUpdateInfo;
    //	是否需要显示
    private String shelfShow;
    //TTS阅读位置记录，"0" 表示未记录
    private String ttsRecord;

    //书来源标示，migu和gugu
    private int bookSource;
    //是否是有声书
    private boolean ttsOrAudio;
    //最新一个有声图书索引
    private int latestAudioChapterIndex;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * toXml does not write this index, so of the two output forms here only toString's JSON
     * carries it.
     */
    public int getLatestAudioChapterIndex() {
        return latestAudioChapterIndex;
    }

    public void setLatestAudioChapterIndex(int audioIndex) {
        this.latestAudioChapterIndex = audioIndex;
    }

    /**
     * nextReadTime is public, so it can be changed without the setter; toXml does not write it.
     */
    public long getNextReadTime() {
        return nextReadTime;
    }

    public void setNextReadTime(long nextReadTime) {
        this.nextReadTime = nextReadTime;
    }

    public boolean isSerial() {
        return serial;
    }

    public void setSerial(boolean serial) {
        this.serial = serial;
    }

    public boolean isToShowUpdateStauts() {
        return toShowUpdateStauts;
    }

    public void setToShowUpdateStauts(boolean toShowUpdateStauts) {
        this.toShowUpdateStauts = toShowUpdateStauts;
    }

    public boolean isFinish() {
        return finish;
    }

    /**
     * Reads the same finish flag as isFinish; setIsFinish and setFinish likewise write the same
     * field, so either naming pair reaches it.
     */
    public boolean getIsFinish() {
        return isFinish();
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }

    public void setIsFinish(boolean isFinish) {
        this.finish = isFinish;
    }

    public boolean isOrdered() {
        return ordered;
    }

    public void setOrdered(boolean ordered) {
        this.ordered = ordered;
    }

    /**
     * Writes the same ordered flag as setOrdered.
     */
    public void setIsOrdered(boolean isOrdered) {
        this.ordered = isOrdered;
    }

    public boolean isReadToFinalPage() {
        return readToFinalPage;
    }

    public void setReadToFinalPage(boolean readToFinalPage) {
        this.readToFinalPage = readToFinalPage;
    }

    public boolean isListen() {
        return listen;
    }

    public void setListen(boolean listen) {
        this.listen = listen;
    }

    public String getReadType() {
        return readType;
    }

    public void setReadType(String readType) {
        this.readType = readType;
    }

    public String getShelfShow() {
        return shelfShow;
    }

    public void setShelfShow(String shelfShow) {
        this.shelfShow = shelfShow;
    }

    /**
     * Returns "0" until a real record is set, because the constructor stores "0" to mean not
     * recorded.
     */
    public String getTtsRecord() {
        return ttsRecord;
    }

    /**
     * Ignores the value "0", so once a position is stored this setter cannot reset it to "0". Any
     * other value, null included, replaces the current record.
     */
    public void setTtsRecord(String ttsRecord) {
        if (!"0".equals(ttsRecord)) {
            this.ttsRecord = ttsRecord;
        }
    }

    /**
     * Fills every string field with an empty string rather than null, so toXml and callers get
     * empty text for unset values. A new book starts finished and ordered, not serial and not
     * listened, with ttsRecord "0", shelfShow "1" and downloadState 3. chapterListSize,
     * bookSource, latestAudioChapterIndex, id and nextReadTime keep Java's default of 0, and a
     * bookSource of 0 equals SOURCE_GUGU.
     */
    public GuGuBook() {
        this.contentURL = "";
        this.coverURL = "";
        this.fileName = "";
        this.contentID = "";
        this.contentName = "";
        this.contentType = 0;
        this.itemType = 0;
        this.contentDescription = "";
        this.chapterName = "";
        this.writerID = "";
        this.writerName = "";
        this.writerDescription = "";
        this.downloadState = 3;
        this.contentTotalLen = 0;
        this.contentCurrentLen = 0;
        this.transactionID = "";
        this.downloadTime = "";
        this.bookmarkOffset = 0;
        this.serial = false;
        this.toShowUpdateStauts = false;
        this.finish = true;
        this.ordered = true;
        this.feeChapterIndex = 0;
        this.readToFinalPage = false;
        this.listen = false;
        this.ttsOrAudio = false;
        this.latestChapterIndex = 0;
        this.latestChapterName = "";
        this.latestUpdateInfo = "";
        this.readType = "";
        this.ttsRecord = "0";
        this.shelfShow = "1";
    }


    public String getContentURL() {
        return contentURL;
    }

    public void setContentURL(String contentURL) {
        this.contentURL = contentURL;
    }

    public String getCoverURL() {
        return coverURL;
    }

    public void setCoverURL(String coverURL) {
        this.coverURL = coverURL;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getContentID() {
        return contentID;
    }

    public void setContentID(String contentID) {
        this.contentID = contentID;
    }

    public String getContentName() {
        return contentName;
    }

    public void setContentName(String contentName) {
        this.contentName = contentName;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public int getItemType() {
        return itemType;
    }

    /**
     * Adds the given flag bits to the existing ones instead of replacing them. For example, with
     * itemType 0x01 (download), setItemType(ITEMTYPE_FAVORITE) leaves 0x05; use reSetItemType to
     * overwrite.
     */
    public void setItemType(int itemType) {
        this.itemType |= itemType;
    }

    /**
     * Replaces the whole bit set; for example, passing 0 clears every flag.
     */
    public void reSetItemType(int itemType) {
        this.itemType = itemType;
    }

    /**
     * Rebuilds the bit set from scratch instead of masking. For FAVORITE or UPDATE it copies back
     * only the other three known flags, so the cancelled bit and any bits outside the four
     * ITEMTYPE_ constants are dropped. Example: 0x0D (download, favorite, update) with
     * ITEMTYPE_FAVORITE becomes 0x09. Any other argument, including ITEMTYPE_DOWNLOAD or
     * ITEMTYPE_SYSTEMBOOKMARK, leaves itemType unchanged.
     */
    public void cancelItemType(int itemType) {
        int theItemType = 0;
        switch (itemType) {
            case (ITEMTYPE_FAVORITE):
                if ((this.itemType & ITEMTYPE_DOWNLOAD) != 0) {
                    theItemType |= ITEMTYPE_DOWNLOAD;
                }
                if ((this.itemType & ITEMTYPE_SYSTEMBOOKMARK) != 0) {
                    theItemType |= ITEMTYPE_SYSTEMBOOKMARK;
                }
                if ((this.itemType & ITEMTYPE_UPDATE) != 0) {
                    theItemType |= ITEMTYPE_UPDATE;
                }
                break;
            case (ITEMTYPE_UPDATE):
                if ((this.itemType & ITEMTYPE_DOWNLOAD) != 0) {
                    theItemType |= ITEMTYPE_DOWNLOAD;
                }
                if ((this.itemType & ITEMTYPE_SYSTEMBOOKMARK) != 0) {
                    theItemType |= ITEMTYPE_SYSTEMBOOKMARK;
                }
                if ((this.itemType & ITEMTYPE_FAVORITE) != 0) {
                    theItemType |= ITEMTYPE_FAVORITE;
                }
                break;
            default:
                theItemType = this.itemType;
                break;
        }
        this.itemType = theItemType;
    }

    public String getContentDescription() {
        return contentDescription;
    }

    public void setContentDescription(String contentDescription) {
        this.contentDescription = contentDescription;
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

    public int getChapterListSize() {
        return chapterListSize;
    }

    public void setChapterListSize(int chapterListSize) {
        this.chapterListSize = chapterListSize;
    }

    public String getWriterID() {
        return writerID;
    }

    public void setWriterID(String writerID) {
        this.writerID = writerID;
    }

    public String getWriterName() {
        return writerName;
    }

    public void setWriterName(String writerName) {
        this.writerName = writerName;
    }

    public String getWriterDescription() {
        return writerDescription;
    }

    public void setWriterDescription(String writerDescription) {
        this.writerDescription = writerDescription;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public long getContentTotalLen() {
        return contentTotalLen;
    }

    public void setContentTotalLen(long contentTotalLen) {
        this.contentTotalLen = contentTotalLen;
    }

    public long getContentCurrentLen() {
        return contentCurrentLen;
    }

    public void setContentCurrentLen(long contentCurrentLen) {
        this.contentCurrentLen = contentCurrentLen;
    }

    public String getTransactionID() {
        return transactionID;
    }

    public void setTransactionID(String transactionID) {
        this.transactionID = transactionID;
    }

    public String getDownloadTime() {
        return downloadTime;
    }

    public void setDownloadTime(String downloadTime) {
        this.downloadTime = downloadTime;
    }

    /**
     * toXml writes this value under the tag bookmarkpos rather than the field name.
     */
    public int getBookmarkOffset() {
        return bookmarkOffset;
    }

    public void setBookmarkOffset(int bookmarkOffset) {
        this.bookmarkOffset = bookmarkOffset;
    }

    public int getFeeChapterIndex() {
        return feeChapterIndex;
    }

    public void setFeeChapterIndex(int feeChapterIndex) {
        this.feeChapterIndex = feeChapterIndex;
    }

    public int getLatestChapterIndex() {
        return latestChapterIndex;
    }

    public void setLatestChapterIndex(int latestChapterIndex) {
        this.latestChapterIndex = latestChapterIndex;
    }

    public String getLatestChapterName() {
        return latestChapterName;
    }

    public void setLatestChapterName(String latestChapterName) {
        this.latestChapterName = latestChapterName;
    }

    public String getLatestUpdateInfo() {
        return latestUpdateInfo;
    }

    public void setLatestUpdateInfo(String latestUpdateInfo) {
        this.latestUpdateInfo = latestUpdateInfo;
    }


    public int getBookSource() {
        return bookSource;
    }

    /**
     * The field comment ties this value to SOURCE_GUGU and SOURCE_MIGU, but the setter stores any
     * int without checking.
     */
    public void setBookSource(int bookSource) {
        this.bookSource = bookSource;
    }

    public boolean isTtsOrAudio() {
        return ttsOrAudio;
    }

    /**
     * Like latestAudioChapterIndex, this flag is left out of toXml.
     */
    public void setTtsOrAudio(boolean ttsOrAudio) {
        this.ttsOrAudio = ttsOrAudio;
    }

    /**
     * Serializes the fields with a new Gson on each call, including id, nextReadTime, readType,
     * shelfShow and the TTS and audio fields that toXml leaves out.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    /**
     * Writes a fixed sequence of elements inside DownloadItemInfo after a UTF-8 XML declaration.
     * String fields pass through StringUtils.escapeXml, while numbers and booleans are appended as
     * Java prints them, booleans as true or false. Some tags differ from the field names:
     * bookmarkOffset becomes bookmarkpos, listen becomes isListenLastTime, and the other booleans
     * gain an is prefix. id, nextReadTime, readType, shelfShow, ttsRecord, ttsOrAudio and
     * latestAudioChapterIndex are not written.
     */
    public String toXml() {
        StringBuilder builder = new StringBuilder();
        builder.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        builder.append("<DownloadItemInfo>");
        builder.append("<contentURL>").append(StringUtils.escapeXml(contentURL)).append("</contentURL>");
        builder.append("<coverURL>").append(StringUtils.escapeXml(coverURL)).append("</coverURL>");
        builder.append("<fileName>").append(StringUtils.escapeXml(fileName)).append("</fileName>");
        builder.append("<contentID>").append(StringUtils.escapeXml(contentID)).append("</contentID>");
        builder.append("<contentName>").append(StringUtils.escapeXml(contentName)).append("</contentName>");
        builder.append("<contentType>").append(contentType).append("</contentType>");
        builder.append("<itemType>").append(itemType).append("</itemType>");
        builder.append("<contentDescription>").append(StringUtils.escapeXml(contentDescription)).append("</contentDescription>");
        builder.append("<chapterIndex>").append(chapterIndex).append("</chapterIndex>");
        builder.append("<chapterName>").append(StringUtils.escapeXml(chapterName)).append("</chapterName>");
        builder.append("<chapterListSize>").append(chapterListSize).append("</chapterListSize>");
        builder.append("<writerID>").append(StringUtils.escapeXml(writerID)).append("</writerID>");
        builder.append("<writerName>").append(StringUtils.escapeXml(writerName)).append("</writerName>");
        builder.append("<writerDescription>").append(StringUtils.escapeXml(writerDescription)).append("</writerDescription>");
        builder.append("<downloadState>").append(downloadState).append("</downloadState>");
        builder.append("<contentTotalLen>").append(contentTotalLen).append("</contentTotalLen>");
        builder.append("<contentCurrentLen>").append(contentCurrentLen).append("</contentCurrentLen>");
        builder.append("<transactionID>").append(StringUtils.escapeXml(transactionID)).append("</transactionID>");
        builder.append("<downloadTime>").append(StringUtils.escapeXml(downloadTime)).append("</downloadTime>");
        builder.append("<bookmarkpos>").append(bookmarkOffset).append("</bookmarkpos>");
        builder.append("<feeChapterIndex>").append(feeChapterIndex).append("</feeChapterIndex>");
        builder.append("<isSerial>").append(serial).append("</isSerial>");
        builder.append("<isToShowUpdateStauts>").append(toShowUpdateStauts).append("</isToShowUpdateStauts>");
        builder.append("<isFinish>").append(finish).append("</isFinish>");
        builder.append("<isReadToFinalPage>").append(readToFinalPage).append("</isReadToFinalPage>");
        builder.append("<isOrdered>").append(ordered).append("</isOrdered>");
        builder.append("<latestChapterIndex>").append(latestChapterIndex).append("</latestChapterIndex>");
        builder.append("<latestChapterName>").append(StringUtils.escapeXml(latestChapterName)).append("</latestChapterName>");
        builder.append("<latestUpdateInfo>").append(StringUtils.escapeXml(latestUpdateInfo)).append("</latestUpdateInfo>");
        builder.append("<isListenLastTime>").append(listen).append("</isListenLastTime>");
        builder.append("<bookSource>").append(bookSource).append("</bookSource>");
        builder.append("</DownloadItemInfo>");
        return builder.toString();
    }

    /**
     * Hashes only contentID, giving 0 when it is null, so the hash depends on the same field as
     * equals.
     */
    @Override
    public int hashCode() {
        return contentID == null ? 0 : contentID.hashCode();
    }

    /**
     * For another GuGuBook, the result is true only when this contentID is non-null and equals the
     * other's, however much the other fields differ; for any other type the superclass decides.
     */
    @Override
    public boolean equals(Object object) {
        if (object instanceof GuGuBook) {
            GuGuBook another = (GuGuBook) object;
            return contentID != null && contentID.equals(another.contentID);
        } else {
            return super.equals(object);
        }
    }
}
