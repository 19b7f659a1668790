package com.quasadex.Bookshelf.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of book-data.json: {"texts": [...], "areas": [...]}. A page without areas leaves areas
 * null.
 */
public class Page {
    @SerializedName("texts")
    @Expose
    private List<Text> texts = null;
    @SerializedName("areas")
    @Expose
    private List<Area> areas = null;

    public List<Text> getTexts() {
        return texts;
    }

    public List<Area> getAreas() {
        return areas;
    }
}
