package com.quasadex.Bookshelf.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A corner of the cover's "read myself" hotspot: {"x": 10, "y": 10}, in page units.
 */
public class ReadMyself implements Serializable {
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
