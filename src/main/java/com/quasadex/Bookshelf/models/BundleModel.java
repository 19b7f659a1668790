package com.quasadex.Bookshelf.models;

import java.util.List;

/**
 * A bundle of the club catalogue: {"id": "...", "name": "...", "books": [{"gridItem": {...}}]}.
 */
public class BundleModel {

    private String id;
    private String name;
    private List<BundleBook> books;

    public BundleModel() {

    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<BundleBook> getBooks() {
        return books;
    }
}
