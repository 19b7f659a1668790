/*
 * Carries one child profile to and from the club server. The no-argument constructor serves Gson;
 * the six-argument one builds a new profile before the server has given it an id, so id stays null
 * until setId or a server reply fills it.
 */
package com.quasadex.Bookshelf.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * A child profile of the club server. Gson keys are the field names: id, name, avatar, birthday,
 * gender ("MALE"/"FEMALE"), categoriesPreference, readLevelMethodology, school and points.
 */
public class ChildModel implements Serializable {

    private String id;
    private String name;
    private String avatar;
    /**
     * A Date, so its JSON form depends on the date format the Gson instance is set up with.
     */
    private Date birthday;
    private Gender gender;
    private ArrayList<Integer> categoriesPreference;
    /**
     * Has a setter but no getter, and the six-argument constructor leaves it null; school is the
     * same.
     */
    private ReadLevelMethodology readLevelMethodology;
    private String school;
    /**
     * No setter: points comes only from server JSON and is 0 in any profile built with either
     * constructor.
     */
    private int points;

    public ChildModel() {

    }

    public ChildModel(String name,
                      String avatar,
                      Date birthday,
                      Gender gender,
                      String school,
                      ArrayList<Integer> categoriesPreference) {
        this.name = name;
        this.avatar = avatar;
        this.birthday = birthday;
        this.gender = gender;
        this.school = school;
        this.categoriesPreference = categoriesPreference;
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

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public Date getBirthday() {
        return birthday;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public Gender getGender() {
        return gender;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public ArrayList<Integer> getCategoriesPreference() {
        return categoriesPreference;
    }

    public void setCategoriesPreference(ArrayList<Integer> categoriesPreference) {
        this.categoriesPreference = categoriesPreference;
    }

    public void setReadLevelMethodology(ReadLevelMethodology readLevelMethodology) {
        this.readLevelMethodology = readLevelMethodology;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public int getPoints() {
        return points;
    }
}
