package com.quasadex.Bookshelf.models;

import java.io.Serializable;
import java.util.Date;

/**
 * A bundle the user owns, inside UserModel.bundles: {"name": "...", "status": "Active"|"Expired"|
 * "Canceled", "expires": date}.
 */
public class PurchasedBundleModel implements Serializable {

    private String name;
    private Status status;
    private Date expires;

    public String getName() {
        return name;
    }

    public Status getStatus() {
        return status;
    }

    public Date getExpires() {
        return expires;
    }
}
