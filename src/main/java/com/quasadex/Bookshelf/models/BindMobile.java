package com.quasadex.Bookshelf.models;

/**
 * Reply of the register, bind and password calls of the login server: {"code": 200, "msg": "..."}.
 * A code of 200 means success; msg says why otherwise.
 */
public class BindMobile {

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
