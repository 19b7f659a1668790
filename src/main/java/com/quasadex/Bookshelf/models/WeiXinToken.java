/*
 * Field names keep the reply's snake_case keys, so Gson binds them without SerializedName and
 * ignores the other keys.
 */
package com.quasadex.Bookshelf.models;

/**
 * Reply of WeChat's sns/oauth2/access_token: {"access_token": "...", "openid": "...", ...}.
 */
public class WeiXinToken {

    private String access_token;
    private String openid;

    public String getAccess_token() {
        return access_token;
    }

    public String getOpenid() {
        return openid;
    }
}
