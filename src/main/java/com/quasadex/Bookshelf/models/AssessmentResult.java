/*
 * Carries the score of one finished quiz to the server; the constructor is the only way to set the
 * fields, and Gson writes them under the keys shown.
 */
package com.quasadex.Bookshelf.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of assessment-results, with the keys of AssessmentResultResponse.
 */
public class AssessmentResult {
    @SerializedName("assessmentId")
    @Expose
    private String assessmentId;
    @SerializedName("childId")
    @Expose
    private String childId;
    /**
     * Boxed Integers, so a null passed in is left out of the JSON by a default Gson rather than
     * sent as 0.
     */
    @SerializedName("totalQuestions")
    @Expose
    private Integer totalQuestions;
    @SerializedName("correctAnswers")
    @Expose
    private Integer correctAnswers;
    @SerializedName("totalPoints")
    @Expose
    private Integer totalPoints;
    @SerializedName("pointsGained")
    @Expose
    private Integer pointsGained;

    /**
     * Arguments are stored as given with no range check, so whatever totals the caller computed
     * are sent unchanged.
     */
    public AssessmentResult(String assessmentId,
                            String childId,
                            Integer totalQuestions,
                            Integer correctAnswers,
                            Integer totalPoints,
                            Integer pointsGained) {
        this.assessmentId = assessmentId;
        this.childId = childId;
        this.totalQuestions = totalQuestions;
        this.correctAnswers = correctAnswers;
        this.totalPoints = totalPoints;
        this.pointsGained = pointsGained;
    }
}
