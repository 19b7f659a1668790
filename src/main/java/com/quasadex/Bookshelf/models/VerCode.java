package com.quasadex.Bookshelf.models;

/**
 * Reply of GetValidateCode: {"code": 200} when the SMS code was sent.
 */
public class VerCode {

    private int code;

    public int getCode() {
        return code;
    }
}
