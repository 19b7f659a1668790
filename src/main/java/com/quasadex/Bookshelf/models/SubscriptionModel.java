/*
 * A serializable subscription record read from JSON by Gson. id, subscriptionType and
 * subscriptionId take the keys "_id", "subscription" and "subscriptionID". Under Gson's default
 * naming, every other field uses its own name as the key.
 */
package com.quasadex.Bookshelf.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class SubscriptionModel implements Serializable {

    @SerializedName("_id")
    private String id;

    @SerializedName("subscription")
    private SubscriptionType subscriptionType;

    @SerializedName("subscriptionID")
    private String subscriptionId;

    private String language;
    /**
     * With that default naming the key is the capitalized field name, as with ButtonText and
     * ExpiryDate. Renaming these fields therefore changes which JSON keys are read.
     */
    private String State;
    /**
     * Boxed Booleans stay null when the key is absent, and their getters return that null, so
     * callers must check before unboxing.
     */
    private Boolean isRecursive;
    private Boolean isCombinded;
    private String ButtonText;
    private Date ExpiryDate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Boolean getRecursive() {
        return isRecursive;
    }

    public void setRecursive(Boolean recursive) {
        isRecursive = recursive;
    }

    public String getSubscriptionId() {
        return subscriptionId;
    }

    public void setSubscriptionId(String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public Boolean getCombinded() {
        return isCombinded;
    }

    public void setCombinded(Boolean combinded) {
        isCombinded = combinded;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getState() {
        return State;
    }

    public void setState(String state) {
        State = state;
    }

    public String getButtonText() {
        return ButtonText;
    }

    public void setButtonText(String buttonText) {
        ButtonText = buttonText;
    }

    public Date getExpiryDate() {
        return ExpiryDate;
    }

    public void setExpiryDate(Date expiryDate) {
        ExpiryDate = expiryDate;
    }

    public SubscriptionType getSubscriptionType() {
        return subscriptionType;
    }

    public void setSubscriptionType(SubscriptionType subscriptionType) {
        this.subscriptionType = subscriptionType;
    }
}
