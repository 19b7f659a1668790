/*
 * Gson model of a child's assessment result: old and new reading level, question counts, points
 * and a creation date kept as a string.
 */
package com.quasadex.Bookshelf.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AssessmentResultResponse implements Serializable {
    @SerializedName("assessmentId")
    @Expose
    private String assessmentId;
    @SerializedName("childId")
    @Expose
    private String childId;
    /**
     * Boxed Double and Integer fields stay null when a key is absent, so callers must check for
     * null before unboxing or doing arithmetic.
     */
    @SerializedName("oldReadingLevel")
    @Expose
    private Double oldReadingLevel;
    @SerializedName("newReadingLevel")
    @Expose
    private Double newReadingLevel;
    /**
     * Nothing here checks that correctAnswers is at most totalQuestions; both are stored as
     * received.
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
     * The key must stay spelled as written to match the incoming JSON; the value is kept as a raw
     * string with no date parsing.
     */
    @SerializedName("dateCreted") //[sic]
    @Expose
    private String dateCreated;

    public String getAssessmentId() {
        return assessmentId;
    }

    public void setAssessmentId(String assessmentId) {
        this.assessmentId = assessmentId;
    }

    public String getChildId() {
        return childId;
    }

    public void setChildId(String childId) {
        this.childId = childId;
    }

    public Double getOldReadingLevel() {
        return oldReadingLevel;
    }

    public void setOldReadingLevel(Double oldReadingLevel) {
        this.oldReadingLevel = oldReadingLevel;
    }

    public Double getNewReadingLevel() {
        return newReadingLevel;
    }

    public void setNewReadingLevel(Double newReadingLevel) {
        this.newReadingLevel = newReadingLevel;
    }

    public Integer getTotalQuestions() {
        return totalQuestions;
    }

    public void setTotalQuestions(Integer totalQuestions) {
        this.totalQuestions = totalQuestions;
    }

    public Integer getCorrectAnswers() {
        return correctAnswers;
    }

    public void setCorrectAnswers(Integer correctAnswers) {
        this.correctAnswers = correctAnswers;
    }

    public Integer getTotalPoints() {
        return totalPoints;
    }

    public void setTotalPoints(Integer totalPoints) {
        this.totalPoints = totalPoints;
    }

    public Integer getPointsGained() {
        return pointsGained;
    }

    public void setPointsGained(Integer pointsGained) {
        this.pointsGained = pointsGained;
    }

    /**
     * The accessor names keep the key's spelling while the field uses the corrected one, so
     * callers use getDateCreted and setDateCreted.
     */
    public String getDateCreted() {
        return dateCreated;
    }

    public void setDateCreted(String dateCreted) {
        this.dateCreated = dateCreted;
    }

}
