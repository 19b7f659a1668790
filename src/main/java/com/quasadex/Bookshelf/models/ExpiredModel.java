/*
 * Pairs a list of SubscriptionModel entries with one expired flag for the whole set. The list
 * starts null and the flag false.
 */
package com.quasadex.Bookshelf.models;

import java.util.List;

public class ExpiredModel {
    private List<SubscriptionModel> list;
    private boolean isExpired;

    public List<SubscriptionModel> getList() {
        return list;
    }

    public void setList(List<SubscriptionModel> list) {
        this.list = list;
    }

    public boolean isExpired() {
        return isExpired;
    }

    public void setExpired(boolean expired) {
        isExpired = expired;
    }
}
