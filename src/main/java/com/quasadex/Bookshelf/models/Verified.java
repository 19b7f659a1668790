package com.quasadex.Bookshelf.models;

/**
 * Reply of sms/check-verification-code: {"verified": true}.
 */
public class Verified {

    private boolean verified;

    public boolean isVerified() {
        return verified;
    }
}
