/*
 * Plain data holder for one book entry in a list: an id, a display name and a cover image URL,
 * filled either through the three-argument constructor or through the setters that BookListParser
 * uses.
 */
package com.iflytek.business.migucontent.bean;

public class CoverItem {
    private String itemId;
    private String itemName;
    private String itemCoverUrl;

    public CoverItem() {
    }

    public CoverItem(String itemId, String itemName, String itemCoverUrl) {
        this.itemId = itemId;
        this.itemName = itemName;
        this.itemCoverUrl = itemCoverUrl;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemCoverUrl() {
        return itemCoverUrl;
    }

    public void setItemCoverUrl(String itemCoverUrl) {
        this.itemCoverUrl = itemCoverUrl;
    }

    /**
     * Wraps each field in single quotes, so a null field prints as 'null' and an empty one as ''.
     */
    @Override
    public String toString() {
        return "CoverItem{" +
                "itemId='" + itemId + '\'' +
                ", itemName='" + itemName + '\'' +
                ", itemCoverUrl='" + itemCoverUrl + '\'' +
                '}';
    }
}
