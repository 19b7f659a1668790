/*
 * A lighter book record holding a thumbnail name and URL, a link, a title and a language. It
 * implements Serializable and maps to JSON, but has no @Expose on any field, so a Gson instance
 * that requires the annotation would skip every field.
 */
package com.quasadex.Bookshelf.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GridItemSingleBook implements Serializable {

    private int reference;

    @SerializedName("bookThumb")
    private String bookThumb;

    @SerializedName("bookThumbUrl")
    private String bookThumbUrl;

    @SerializedName("bookLink")
    private String bookLink;

    @SerializedName("title")
    private String title;

    @SerializedName("language")
    private String language;

    public GridItemSingleBook(){}

    /**
     * Sets only four fields; title and language stay null until setters or deserialization fill
     * them.
     */
    public GridItemSingleBook(
            int reference,
            String bookThumb,
            String bookThumbUrl,
            String bookLink
           ) {
        this.reference = reference;
        this.bookThumb = bookThumb;
        this.bookThumbUrl = bookThumbUrl;
        this.bookLink = bookLink;
    }

    public int getReference() {
        return reference;
    }

    public void setReference(int reference) {
        this.reference = reference;
    }

    public String getBookThumb() {
        return bookThumb;
    }

    public void setBookThumb(String bookThumb) {
        this.bookThumb = bookThumb;
    }

    public String getBookThumbUrl() {
        return bookThumbUrl;
    }

    public void setBookThumbUrl(String bookThumbUrl) {
        this.bookThumbUrl = bookThumbUrl;
    }

    public String getBookLink() {
        return bookLink;
    }

    public void setBookLink(String bookLink) {
        this.bookLink = bookLink;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
