/*
 * A Lexile range option holding its two bounds, a display label and whether the user has selected
 * it. It has no Gson annotations. Whether the bounds are inclusive is left to whatever compares
 * against them.
 */
package com.quasadex.Bookshelf.models;

public class LexileGroup {
    private double fromValue;
    private double toValue;
    private String display;
    private boolean clicked;

    /**
     * Nothing checks that fromValue is at most toValue; the values are stored as given.
     */
    public LexileGroup(double fromValue, double toValue, String display, boolean clicked) {
        this.fromValue = fromValue;
        this.toValue = toValue;
        this.display = display;
        this.clicked = clicked;
    }

    public double getFromValue() {
        return fromValue;
    }

    public void setFromValue(double fromValue) {
        this.fromValue = fromValue;
    }

    public double getToValue() {
        return toValue;
    }

    public void setToValue(double toValue) {
        this.toValue = toValue;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public boolean isClicked() {
        return clicked;
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }
}
