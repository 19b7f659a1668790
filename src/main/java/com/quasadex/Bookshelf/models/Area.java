/*
 * Holds one tappable area of a page as Gson reads it from the book data; with only getters, its
 * values come only from parsing.
 */
package com.quasadex.Bookshelf.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A tappable area of a page: {"word": "cat", "mp3Url": "http://host/AREAS/cat.mp3",
 * "coordinates": [{"x": 1, "y": 2}, ...]}.
 */
public class Area {
    @SerializedName("word")
    @Expose
    private String word;
    @SerializedName("mp3Url")
    @Expose
    private String mp3Url;
    /**
     * Stays null, not empty, when the JSON has no "coordinates" key, so callers must check before
     * iterating.
     */
    @SerializedName("coordinates")
    @Expose
    private List<Coordinate> coordinates = null;

    public String getWord() {
        return word;
    }

    public String getMp3Url() {
        return mp3Url;
    }

    public List<Coordinate> getCoordinates() {
        return coordinates;
    }
}
