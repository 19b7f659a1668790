/*
 * Holds the app configuration: partners, age groups, several base URLs, categories, filters,
 * payment gateways and languages. Only partners and ageGroups carry @Expose. A Gson instance that
 * requires the annotation fills just those two lists; otherwise every field is matched by its
 * field name. The lists start empty, so their getters return a usable list until a setter replaces
 * it, while the two arrays start null.
 */
package com.quasadex.Bookshelf.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ConfigurationModel {
    @Expose
    @SerializedName("partners")
    private List<Partner> partners = new ArrayList<>();
    @Expose
    @SerializedName("ageGroups")
    private List<AgeGroup> ageGroups = new ArrayList<>();

    private String clubUrl;
    private String apiUrl;
    private String partnerUrl;
    private String cdnUrl;
    private String thumbsUrl;
    private List<Category> categories = new ArrayList<>();
    private List<Filters> filters = new ArrayList<>();

    private String[] paymentGateways;
    /**
     * languages has no setter, so it can only be filled by deserialization.
     */
    private String[] languages;

    public String getClubUrl() {
        return clubUrl;
    }

    public void setClubUrl(String clubUrl) {
        this.clubUrl = clubUrl;
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public void setApiUrl(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    public String getPartnerUrl() {
        return partnerUrl;
    }

    public void setPartnerUrl(String partnerUrl) {
        this.partnerUrl = partnerUrl;
    }

    public String getCdnUrl() {
        return cdnUrl;
    }

    public void setCdnUrl(String cdnUrl) {
        this.cdnUrl = cdnUrl;
    }

    public String getThumbsUrl() {
        return thumbsUrl;
    }

    public void setThumbsUrl(String thumbsUrl) {
        this.thumbsUrl = thumbsUrl;
    }

    public String[] getPaymentGateways() {
        return paymentGateways;
    }

    public String[] getLanguages() {
        return languages;
    }

    public void setPaymentGateways(String[] paymentGateways) {
        this.paymentGateways = paymentGateways;
    }

    /**
     * Getters return the stored list itself, so changes by a caller are seen by every holder of
     * this model.
     */
    public List<Partner> getPartners() {
        return partners;
    }

    public void setPartners(List<Partner> partners) {
        this.partners = partners;
    }

    /**
     * Returns the ageGroups list despite the singular name; the setter likewise replaces the whole
     * list.
     */
    public List<AgeGroup> getAgeGroup() {
        return ageGroups;
    }

    public void setAgeGroup(List<AgeGroup> age) {
        this.ageGroups = age;
    }
    public List<Category> getCategories() {
        return categories;
    }

    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }

    public List<Filters> getFilters() {
        return filters;
    }

    public void setFilters(List<Filters> filters) {
        this.filters = filters;
    }
}
