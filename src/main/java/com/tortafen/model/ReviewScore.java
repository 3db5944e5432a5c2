/*
 * Gson-mapped holder for a review score, minimum rate, review count, score text and booking URL,
 * filled through the JSON names given in @SerializedName.
 */
package com.tortafen.model;

import com.google.gson.annotations.SerializedName;

public class ReviewScore {

    @SerializedName("score")
    private double score;

    /**
     * Gson matches the JSON key minirate through the annotation, so the field name can differ from
     * it.
     */
    @SerializedName("minirate")
    private int minRate;

    @SerializedName("reviewcount")
    private int reviewCount;

    @SerializedName("score_text")
    private String scoreText;

    @SerializedName("bookingurl")
    private String bookingUrl;

    public int getMinRate() {
        return minRate;
    }

    public double getScore() {
        return score;
    }

    public String getScoreText() {
        return scoreText;
    }

    public String getBookingUrl() {
        return bookingUrl;
    }
}
