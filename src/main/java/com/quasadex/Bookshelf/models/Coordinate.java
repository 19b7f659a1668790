package com.quasadex.Bookshelf.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A corner of an area polygon: {"x": 1, "y": 2}, in page units (1024x768 landscape, 768x1024
 * portrait).
 */
public class Coordinate {
    @SerializedName("x")
    @Expose
    private int x;
    @SerializedName("y")
    @Expose
    private int y;

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
