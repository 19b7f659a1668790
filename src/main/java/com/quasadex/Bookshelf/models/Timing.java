/*
 * One timed piece of text with the URL of its audio file. Gson maps text, time, spaces_after and
 * mp3Url from JSON. start and textViewId have no annotations and are filled in through their
 * setters.
 */
package com.quasadex.Bookshelf.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Timing {
    @SerializedName("text")
    @Expose
    private String text;
    @SerializedName("time")
    @Expose
    private Integer time;
    @SerializedName("spaces_after")
    @Expose
    private Integer spacesAfter;
    /**
     * Both primitive, so they read 0 until set.
     */
    private int start;
    private int textViewId;

    @SerializedName("mp3Url")
    @Expose
    private String mp3Url;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Integer getTime() {
        return time;
    }

    public void setTime(Integer time) {
        this.time = time;
    }

    public String getMp3Url() {
        return mp3Url;
    }

    public void setMp3Url(String mp3Url) {
        this.mp3Url = mp3Url;
    }

    public Integer getSpacesAfter() {
        return spacesAfter;
    }

    public void setSpacesAfter(Integer spacesAfter) {
        this.spacesAfter = spacesAfter;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getTextViewId() {
        return textViewId;
    }

    public void setTextViewId(int textViewId) {
        this.textViewId = textViewId;
    }
}
