/*
 * Layout and narration timing of one text box as Gson reads it; position and colour arrive as
 * comma-separated strings the caller must split.
 */
package com.quasadex.Bookshelf.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One text box of a page: {"pos": "left,top", "width": 300, "fontSize": 40, "fontColor": "r,g,b",
 * "textAlign": "left"|"right"|"center", "timing": [...]}.
 */
public class Text {
    @SerializedName("pos")
    @Expose
    private String pos;
    /**
     * width and fontSize are doubles so decimal values parse; a missing key leaves 0.
     */
    @SerializedName("width")
    @Expose
    private double width;
    @SerializedName("fontSize")
    @Expose
    private double fontSize;
    @SerializedName("fontColor")
    @Expose
    private String fontColor;
    @SerializedName("textAlign")
    @Expose
    private String textAlign;
    /**
     * Null, not empty, when the text box has no "timing" key.
     */
    @SerializedName("timing")
    @Expose
    private List<Timing> timing = null;

    public String getPos() {
        return pos;
    }

    public double getWidth() {
        return width;
    }

    public double getFontSize() {
        return fontSize;
    }

    public String getFontColor() {
        return fontColor;
    }

    public String getTextAlign() {
        return textAlign;
    }

    public List<Timing> getTiming() {
        return timing;
    }
}
