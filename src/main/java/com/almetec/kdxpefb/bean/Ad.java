/*
 * Serializable data of one banner ad: type, content, name, image address, sort order and show
 * state, read and written through plain getters and setters. Being Serializable it can travel in
 * an Intent or Bundle; BannerPagerAdapter shows imageUrl and sends the whole Ad on a tap.
 */
package com.almetec.kdxpefb.bean;

import java.io.Serializable;

public class Ad implements Serializable {
    private int type;
    private String content;
    private String name;
    private String imageUrl;
    private int sort;
    private int showState;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getShowState() {
        return showState;
    }

    public void setShowState(int showState) {
        this.showState = showState;
    }
}
