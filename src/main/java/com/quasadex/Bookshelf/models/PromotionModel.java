/*
 * A serializable promotion entry holding two image strings, a link, validity strings, a group and
 * a position, plus a base image URL. compareTo sorts by group rank first and by order within a
 * rank. A sorted list therefore runs "section 1" through "section 4" and then every other group.
 */
package com.quasadex.Bookshelf.models;

import android.support.annotation.NonNull;
import android.util.Log;

import java.io.Serializable;

public class PromotionModel implements Serializable, Comparable<PromotionModel> {

    /**
     * All kept as raw strings, so validFrom, validTo and dateCreated are never parsed or compared
     * here.
     */
    private String dateCreated,
            group,
            imageLarge,
            imageSmall,
            language,
            name,
            status,
            url,
            validFrom,
            validTo,
            id;

    /**
     * Tie-breaker in compareTo when two promotions share a group rank; lower values sort first.
     */
    private int order;

    private String baseImageUrl;

    public PromotionModel() {

    }

    /**
     * Assigns fields directly, so values given here skip the host rewrite in setBaseImageUrl and
     * the debug logging in the image setters.
     */
    public PromotionModel(String dateCreated,
                          String group,
                          String imageLarge,
                          String imageSmall,
                          String language,
                          String name,
                          String status,
                          String url,
                          String validFrom,
                          String validTo,
                          String id,
                          String baseImageUrl,
                          int order) {
        this.dateCreated = dateCreated;
        this.group = group;
        this.imageLarge = imageLarge;
        this.imageSmall = imageSmall;
        this.language = language;
        this.name = name;
        this.status = status;
        this.url = url;
        this.validFrom = validFrom;
        this.validTo = validTo;
        this.id = id;
        this.baseImageUrl = baseImageUrl;
        this.order = order;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getImageLarge() {
        return imageLarge;
    }

    public void setImageLarge(String imageLarge) {
        // Logs each assigned value at debug level under the tag shown; setImageSmall does the
        // same.
        Log.d("gagakj", "imageLarge = " + imageLarge);
        this.imageLarge = imageLarge;
    }

    public String getImageSmall() {
        return imageSmall;
    }

    public void setImageSmall(String imageSmall) {
        Log.d("gagakj", "imageSmall = " + imageSmall);
        this.imageSmall = imageSmall;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getValidFrom() {
        return validFrom;
    }

    public void setValidFrom(String validFrom) {
        this.validFrom = validFrom;
    }

    public String getValidTo() {
        return validTo;
    }

    public void setValidTo(String validTo) {
        this.validTo = validTo;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBaseImageUrl() {
        return baseImageUrl;
    }

    public void setBaseImageUrl(String baseImageUrl) {
        // Point the thumbnail host at the mirror host
        if (baseImageUrl.contains("thumbnail.storyapp.example")) {
            baseImageUrl = baseImageUrl.replace("thumbnail.storyapp.example", "1thumbnail.mirrorhost.example");
        }
        this.baseImageUrl = baseImageUrl;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    @Override
    public int compareTo(@NonNull PromotionModel promotionModel) {
        // Maps a group to a rank: "section 1" to "section 4" give 1 to 4, and any other group
        // keeps 5, so it sorts last. The switch on a String needs group to be non-null for both
        // promotions.
        int currentGroup = 5;
        switch (this.group) {
            case "section 1":
                currentGroup = 1;
                break;
            case "section 2":
                currentGroup = 2;
                break;
            case "section 3":
                currentGroup = 3;
                break;
            case "section 4":
                currentGroup = 4;
                break;
            default:
                break;
        }
        int externalGroup = 5;
        switch (promotionModel.group) {
            case "section 1":
                externalGroup = 1;
                break;
            case "section 2":
                externalGroup = 2;
                break;
            case "section 3":
                externalGroup = 3;
                break;
            case "section 4":
                externalGroup = 4;
                break;
            default:
                break;
        }
        // Differing ranks decide the result alone and order is ignored. This promotion in "section
        // 3" (rank 3) against one in "section 1" (rank 1) returns 1, so this one sorts after it.
        if (currentGroup != externalGroup) {
            if (externalGroup < currentGroup)
                return 1;
            else {
                return -1;
            }

        }

        Integer otherOrder = promotionModel.getOrder();

        // An equal rank falls back to ascending order, so orders 2 and 7 give a negative result.
        // Two unknown groups both rank 5 and so also compare by order.
        return Integer.valueOf(order).compareTo(otherOrder);
    }
}
