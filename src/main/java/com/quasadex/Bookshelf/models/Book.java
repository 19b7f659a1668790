/*
 * Root object Gson builds from a book's data file: the cover plus the ordered list of pages.
 */
package com.quasadex.Bookshelf.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A book's book-data.json: {"cover": {...}, "pages": [...]}.
 */
public class Book {
    @SerializedName("cover")
    @Expose
    private Cover cover;
    /**
     * Null, not empty, when the file has no "pages" key.
     */
    @SerializedName("pages")
    @Expose
    private List<Page> pages = null;

    public Cover getCover() {
        return cover;
    }

    public List<Page> getPages() {
        return pages;
    }
}
