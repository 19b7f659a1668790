package com.quasadex.Bookshelf.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One answer of a question: {"answerText": "...", "points": "1"}. points is a numeric string.
 */
public class Answer implements Serializable {
    @SerializedName("answerText")
    @Expose
    private String answerText;
    @SerializedName("points")
    @Expose
    private String points;

    public String getAnswerText() {
        return answerText;
    }

    public String getPoints() {
        return points;
    }
}
