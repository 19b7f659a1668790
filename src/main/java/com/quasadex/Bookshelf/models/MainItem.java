/*
 * A serializable grouping of GridItem entries under a title, a second title and a partner flag.
 * getItems and setItems read and write the books field, so both names refer to the same list.
 */
package com.quasadex.Bookshelf.models;

import java.io.Serializable;
import java.util.List;

public class MainItem implements Serializable {

    public List<GridItem> getItems() {
        return books;
    }

    public void setItems(List<GridItem> items) {
        this.books = items;
    }

    private String title;
    private String chineseTitle;
    private boolean isPartner;
    private List<GridItem> books;

    public MainItem() {
    }

    /**
     * Keeps the caller's list reference as given. The no-arg constructor leaves books null until
     * setItems is called.
     */
    public MainItem(String title, String chineseTitle, List<GridItem> books, boolean partner) {


        this.title = title;
        this.chineseTitle = chineseTitle;
        this.books = books;
        isPartner = partner;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getChineseTitle() {
        return chineseTitle;
    }

    public void setChineseTitle(String chineseTitle) {
        this.chineseTitle = chineseTitle;
    }

    public boolean isPartner() {
        return isPartner;
    }

    public void setPartner(boolean partner) {
        isPartner = partner;
    }
}
