package com.quasadex.Bookshelf.models;

/**
 * A filter of the config (categories a child or a search can pick). Gson keys: id (a quoted
 * number reads into the int), englishTitle, chineseTitle, visible and icon. position and clicked are
 * local state.
 */
public class Filters {

    private int id;
    private String englishTitle;
    private String chineseTitle;
    private boolean visible;
    private int position;
    private boolean clicked;
    private String icon;

    public Filters(int id,
                   String englishTitle,
                   String chineseTitle,
                   boolean visible,
                   int position,
                   boolean clicked,
                   String icon) {
        this.id = id;
        this.englishTitle = englishTitle;
        this.chineseTitle = chineseTitle;
        this.visible = visible;
        this.position = position;
        this.clicked = clicked;
        this.icon = icon;
    }

    public int getId() {
        return id;
    }

    public String getEnglishTitle() {
        return englishTitle;
    }

    public String getChineseTitle() {
        return chineseTitle;
    }

    public boolean isVisible() {
        return visible;
    }

    public String getIcon() {
        return icon;
    }

    public boolean isClicked() {
        return clicked;
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }
}
