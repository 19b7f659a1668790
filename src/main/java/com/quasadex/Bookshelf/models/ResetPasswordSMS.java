/*
 * Request body with no getters, so its private fields are read only by serialization after the
 * constructor sets them once.
 */
package com.quasadex.Bookshelf.models;

/**
 * Body of reset-password-by-sms: {"phone": "...", "code": "...", "language": "en"|"cn"}.
 */
public class ResetPasswordSMS {

    private String phone;
    private String code;
    private String language;

    public ResetPasswordSMS(String phone, String code, String language) {
        this.phone = phone;
        this.code = code;
        this.language = language;
    }
}
