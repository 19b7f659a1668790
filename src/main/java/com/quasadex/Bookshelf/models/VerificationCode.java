/*
 * Request body for checking an SMS code; Verified is the matching reply, and there are no getters.
 */
package com.quasadex.Bookshelf.models;

/**
 * Body of sms/check-verification-code: {"phone": "...", "code": "..."}.
 */
public class VerificationCode {

    private String phone;
    private String code;

    public VerificationCode(String phone, String code) {
        this.phone = phone;
        this.code = code;
    }
}
