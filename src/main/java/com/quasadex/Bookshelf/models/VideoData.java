package com.quasadex.Bookshelf.models;

import java.io.Serializable;

/**
 * One entry of a GridItem's "videos" list: {"url": "..."}, the address VideoPlayActivity plays.
 */
public class VideoData implements Serializable {

    private String url;

    public String getUrl() {
        return url;
    }
}
