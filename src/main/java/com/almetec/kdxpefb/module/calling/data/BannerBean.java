/*
 * Holds one banner's picture, link, title, id, location and jump type, filled from a JSON object
 * with opt getters, so absent keys give empty strings and 0. The no-argument constructor leaves
 * the strings null instead.
 */
package com.almetec.kdxpefb.module.calling.data;

import java.io.Serializable;

import org.json.JSONObject;

public class BannerBean implements Serializable {
    public  String picture;
    public  String linkUrl;
    public  String webTitle;
    public  String id;
    public  int pictureLocation;
    public   int jumpType;

    public BannerBean() {
    }

    public BannerBean(JSONObject jsonObject) {
        parseJson(jsonObject);
    }

    private void parseJson(JSONObject jsonObject) {

        id=jsonObject.optString("id");
        pictureLocation=jsonObject.optInt("pictureLocation");
        linkUrl=jsonObject.optString("linkUrl");
        picture=jsonObject.optString("picture");
        jumpType=jsonObject.optInt("jumpType");
        webTitle=jsonObject.optString("webTitle");
    }
}
