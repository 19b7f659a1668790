/*
 * One age-group option: age and display come from JSON, and clicked holds whether the user has
 * selected it.
 */
package com.quasadex.Bookshelf.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AgeGroup {

    @SerializedName("age")
    @Expose
    private String age;

    @SerializedName("display")
    @Expose
    private String display;
    private boolean clicked;

    public AgeGroup(String age, String display, boolean clicked) {
        this.age = age;
        this.display = display;
        this.clicked = clicked;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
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
