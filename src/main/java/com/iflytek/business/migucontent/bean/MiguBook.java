/*
 * Plain bean for one book's detail fields, set and read only through its accessors. Nothing in it
 * is checked or derived.
 */
package com.iflytek.business.migucontent.bean;

/**
 * A book of the content server's detail page.
 */
public class MiguBook {
    private String id;
    private String name;
    /**
     * The accessors carry the same spelling, getAutor and setAutor, so any code that names this
     * field must use it too.
     */
    private String autor;
    private String coverUrl;
    private String brief;
    /**
     * A float that reads 0 until set. This class gives it no unit and no rounding.
     */
    private float price;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAutor() {
        return autor;
    }

    public void setAutor(String autor) {
        this.autor = autor;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }
}
