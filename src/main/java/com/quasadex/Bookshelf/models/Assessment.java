package com.quasadex.Bookshelf.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The quiz of a book: {"id": "...", "questions": [...]}. The id goes into AssessmentResult.
 */
public class Assessment {
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("questions")
    @Expose
    private List<Question> questions = null;

    public String getId() {
        return id;
    }

    public List<Question> getQuestions() {
        return questions;
    }
}
