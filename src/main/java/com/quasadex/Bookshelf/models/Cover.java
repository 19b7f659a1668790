/*
 * Gson model of a book's cover page: orientation, image and audio URLs, font, menu and back-home
 * settings, and one list for each reading mode. The three mode lists are read through
 * ListTypeAdapterFactory instead of Gson's default handling. toString flattens every field, nested
 * objects included, for logging.
 */
package com.quasadex.Bookshelf.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.quasadex.Bookshelf.utils.gson.ListTypeAdapterFactory;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization of a Cover also serializes menuPage, backHome and the list contents, so those
 * types must be Serializable too or writing fails.
 */
public class Cover implements Serializable {

    @SerializedName("orientation")
    @Expose
    private String orientation;
    @SerializedName("imgUrl")
    @Expose
    private String imgUrl;
    @SerializedName("mp3Url")
    @Expose
    private String mp3Url;

    /**
     * The mode lists start null, and Gson leaves them null when the key is missing, so callers
     * must check for null before iterating.
     */
    @JsonAdapter(ListTypeAdapterFactory.class)
    @SerializedName("readmyself")
    @Expose
    private List<ReadMyself> readmyself = null;
    @JsonAdapter(ListTypeAdapterFactory.class)
    @SerializedName("autoplay")
    @Expose
    private List<AutoPlay> autoPlay = null;
    @JsonAdapter(ListTypeAdapterFactory.class)
    @SerializedName("readtome")
    @Expose
    private List<ReadToMe> readtome = null;

    @SerializedName("font")
    @Expose
    private String font;

    /**
     * menuPage and backHome are plain nested objects and use Gson's default mapping.
     */
    @SerializedName("menuPage")
    @Expose
    private MenuPage menuPage;

    @SerializedName("backHome")
    @Expose
    private BackHome backHome;


    public String getOrientation() {
        return orientation;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getMp3Url() {
        return mp3Url;
    }

    public void setMp3Url(String mp3Url) {
        this.mp3Url = mp3Url;
    }

    public List<ReadMyself> getReadmyself() {
        return readmyself;
    }

    public void setReadmyself(List<ReadMyself> readmyself) {
        this.readmyself = readmyself;
    }

    public List<AutoPlay> getAutoPlay() {
        return autoPlay;
    }

    public void setAutoPlay(List<AutoPlay> autoPlay) {
        this.autoPlay = autoPlay;
    }

    public List<ReadToMe> getReadtome() {
        return readtome;
    }

    public void setReadtome(List<ReadToMe> readtome) {
        this.readtome = readtome;
    }

    public String getFont() {
        return font;
    }

    public void setFont(String font) {
        this.font = font;
    }

    public MenuPage getMenuPage() {
        return menuPage;
    }

    public void setMenuPage(MenuPage menuPage) {
        this.menuPage = menuPage;
    }

    public BackHome getBackHome() {
        return backHome;
    }

    public void setBackHome(BackHome backHome) {
        this.backHome = backHome;
    }

    @Override
    public String toString() {
        return "Cover{" +
                "orientation='" + orientation + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", mp3Url='" + mp3Url + '\'' +
                ", readmyself=" + readmyself +
                ", autoPlay=" + autoPlay +
                ", readtome=" + readtome +
                ", font='" + font + '\'' +
                ", menuPage=" + menuPage +
                ", backHome=" + backHome +
                '}';
    }
}
