/*
 * Describes a partner by id, two names, an icon and an optional promotion, plus a clicked flag
 * that the constructor does not take. Only id and name carry Gson annotations mapping the JSON
 * keys "id" and "name". The other fields are filled through the constructor or the setters.
 */
package com.quasadex.Bookshelf.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Partner {
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("name")
    @Expose
    private String name;
    private String chineseName;
    /**
     * Not a constructor argument, so every new Partner starts with clicked false until setClicked
     * is called.
     */
    private boolean clicked;
    private boolean isPartner;
    /**
     * Nothing here ties hasPromo to promotionModel. Either may be set without the other, so code
     * reading the promotion has to check it for null itself.
     */
    private boolean hasPromo;
    private PromotionModel promotionModel;
    private String icon;

    public Partner(String id,
                   String name,
                   String chineseName,
                   boolean isPartner,
                   boolean hasPromo,
                   PromotionModel promotionModel,
                   String icon) {

        this.id = id;
        this.name = name;
        this.chineseName = chineseName;
        this.isPartner = isPartner;
        this.hasPromo = hasPromo;
        this.promotionModel = promotionModel;
        this.icon = icon;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getChineseName() {
        return chineseName;
    }

    public void setChineseName(String chineseName) {
        this.chineseName = chineseName;
    }

    public boolean isClicked() {
        return clicked;
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }

    public boolean isPartner() {
        return isPartner;
    }

    public void setPartner(boolean partner) {
        isPartner = partner;
    }

    public boolean isHasPromo() {
        return hasPromo;
    }

    public void setHasPromo(boolean hasPromo) {
        this.hasPromo = hasPromo;
    }

    public PromotionModel getPromotionModel() {
        return promotionModel;
    }

    public void setPromotionModel(PromotionModel promotionModel) {
        this.promotionModel = promotionModel;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
