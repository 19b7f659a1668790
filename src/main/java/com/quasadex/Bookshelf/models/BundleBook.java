package com.quasadex.Bookshelf.models;

/**
 * One book of a bundle: {"gridItem": {...GridItem JSON...}}.
 */
public class BundleBook {

    private GridItem gridItem;

    public GridItem getGridItem() {
        return gridItem;
    }
}
