package com.quasadex.Bookshelf.models;

/**
 * Body of sms/request-verify: {"phone": "+" country code and number, "locale": "en"|"cn"}.
 */
public class RequestVerify {

    private String phone;
    private String locale;

    public RequestVerify(String phone, String locale) {
        this.phone = phone;
        this.locale = locale;
    }
}
