/*
 * Gson model of one quiz question with its answer choices; with no setters and only the implicit
 * constructor, instances come only from parsing.
 */
package com.quasadex.Bookshelf.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * One quiz question: {"questionText": "...", "type": "multiple"|"single", "answers": [...]}.
 */
public class Question implements Serializable {
    @SerializedName("questionText")
    @Expose
    private String questionText;
    /**
     * Kept as the raw string, so callers tell single from multiple choice by text comparison.
     */
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("answers")
    @Expose
    private List<Answer> answers = null;

    public String getQuestionText() {
        return questionText;
    }

    public String getType() {
        return type;
    }

    public List<Answer> getAnswers() {
        return answers;
    }
}
