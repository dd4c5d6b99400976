/*
 * Serializable picture record holding an id and two addresses, set through setters, so it can be
 * passed whole in an Intent or Bundle.
 */
package com.almetec.kdxpefb.bean;

import java.io.Serializable;

/**
 * A picture for the photo viewer: its id, thumbnail address and full-size address.
 */
public class Pic implements Serializable {
    private long id;
    private String thumbUrl;
    private String url;

    public void setId(long id) {
        this.id = id;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
