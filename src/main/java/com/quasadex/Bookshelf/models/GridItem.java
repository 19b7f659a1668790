/*
 * One book in the catalogue grid, used both as a Gson model and as a Room entity. The key is
 * reference plus language, so one book in two languages makes two rows. Four URL setters rewrite
 * their input. Gson fills fields directly without calling setters, so values read from JSON are
 * stored unchanged. compareTo sorts by descending priority, then by descending reference.
 */
package com.quasadex.Bookshelf.models;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

@Entity(primaryKeys = {"reference", "language"})
public class GridItem implements Serializable, Comparable<GridItem> {

    // @Ignore keeps videos out of the table, so only JSON and the full constructor supply them.
    @Expose
    @Ignore
    @SerializedName("videos")
    private List<VideoData> videos = null;

    // With no annotations, the JSON key and the column name are both "reference", which matches
    // the primaryKeys entry.
    private int reference;

    @SerializedName("book_name")
    @ColumnInfo(name = "title")
    private String title;

    @SerializedName("url_cover_img")
    @ColumnInfo(name = "url_cover_img")
    private String image;

    @SerializedName("url_flat_cover_img")
    @ColumnInfo(name = "url_flat_cover_img")
    private String flatImage;

    // priority and freebook have no @SerializedName, so Gson reads them from the keys "priority"
    // and "freebook".
    @ColumnInfo(name = "priority")
    private int priority;

    @ColumnInfo(name = "freebook")
    private int freebook;

    @SerializedName("url_language_file")
    @ColumnInfo(name = "url_language_file")
    private String urlLanguageFile;

    @SerializedName("url_commun_file")
    @ColumnInfo(name = "url_commun_file")
    private String urlCommunFile;

    @SerializedName("description_short")
    @ColumnInfo(name = "description_short")
    private String description;

    @SerializedName("description")
    @ColumnInfo(name = "description")
    private String descriptionLong;

    // Read from the JSON key "country_code" but stored in column "language", which is part of the
    // primary key.
    @SerializedName("country_code")
    @ColumnInfo(name="language")
    private String language;

    // categories has no @ColumnInfo, so its column takes the field name.
    @SerializedName("categories")
    private String[] categories;

    @SerializedName("date_update")
    @ColumnInfo(name="date_update")
    private String dateUpdated;

    @SerializedName("atos")
    @ColumnInfo(name="atos")
    private double atos;

    @SerializedName("lexile")
    @ColumnInfo(name="lexile")
    private String lexile;

    // Read from the JSON key "ignore" and stored in column "age"; the full constructor does not
    // set it.
    @SerializedName("ignore")
    @ColumnInfo(name="age")
    private String[] age;

    // partner has no @SerializedName, so its JSON key is "partner".
    @ColumnInfo(name="partner")
    private String partner;

    public GridItem(){}

    // Assigns every argument directly, so unlike the setters it applies no URL rewriting.
    public GridItem(
            int reference,
            String title,
            String image,
            String flatImage,
            int priority,
            int freebook,
            String urlLanguageFile,
            String urlCommunFile,
            String description,
            String descriptionLong,
            String language,
            String[] categories,
            String dateUpdated,
            double atos,
            String lexile,
            String partner,
            List<VideoData> videos) {
        this.reference = reference;
        this.title = title;
        this.image = image;
        this.flatImage = flatImage;
        this.priority = priority;
        this.freebook = freebook;
        this.urlLanguageFile = urlLanguageFile;
        this.urlCommunFile = urlCommunFile;
        this.description = description;
        this.descriptionLong = descriptionLong;
        this.language = language;
        this.categories = categories;
        this.dateUpdated = dateUpdated;
        this.atos = atos;
        this.lexile = lexile;
        this.partner = partner;
        this.videos = videos;
    }

    public List<VideoData> getVideos() {
        return videos;
    }

    public void setVideos(List<VideoData> videos) {
        this.videos = videos;
    }

    public int getReference() {
        return reference;
    }

    public void setReference(int reference) {
        this.reference = reference;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String url) {
        this.image = url.contains("https") ? url.replace("https", "http") : url;
    }

    public String getFlatImage() {
        return flatImage;
    }

    public void setFlatImage(String url) {
        this.flatImage = url.contains("https") ? url.replace("https", "http") : url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getFreebook() {
        return freebook;
    }

    public void setFreebook(int freebook) {
        this.freebook = freebook;
    }

    public String getUrlLanguageFile() {
        return urlLanguageFile;
    }

    public void setUrlLanguageFile(String url) {
        this.urlLanguageFile = url.contains("cdn.storyapp.example") ? url.replaceFirst("cdn.storyapp.example", "mirror.cdnhost.example") : url;
    }

    public String getUrlCommunFile() {
        return urlCommunFile;
    }

    public void setUrlCommunFile(String url) {
        this.urlCommunFile = url.contains("cdn.storyapp.example") ? url.replaceFirst("cdn.storyapp.example", "mirror.cdnhost.example") : url;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescriptionLong() {
        return descriptionLong;
    }

    public void setDescriptionLong(String description) {
        this.descriptionLong = description;
    }

    public String[] getCategories() {
        return categories;
    }

    public void setCategories(String[] categories) {
        this.categories = categories;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getDateUpdated() {
        return dateUpdated;
    }

    public void setDateUpdated(String dateUpdated) {
        this.dateUpdated = dateUpdated;
    }

    public double getAtos() {
        return atos;
    }

    public void setAtos(double atos) {
        this.atos = atos;
    }

    public String getLexile() {
        return lexile;
    }

    public void setLexile(String lexile) {
        this.lexile = lexile;
    }

    public String getPartner() {
        return partner;
    }

    public void setPartner(String partner) {
        this.partner = partner;
    }

    @Override
    public int compareTo(@NonNull GridItem gridItem) {
        // Higher priority sorts first: priorities 5 and 2 give -1 for the 5. On equal priority the
        // arguments are swapped, so references 10 and 7 give Integer(7).compareTo(10) = -1 and 10
        // comes first.
        return priority != gridItem.priority
                ? priority < gridItem.priority ? 1 : -1
                : ((Integer)gridItem.getReference()).compareTo(reference);
    }

    public String[] getAge() {
        return age;
    }

    public void setAge(String[] age) {
        this.age = age;
    }
}
