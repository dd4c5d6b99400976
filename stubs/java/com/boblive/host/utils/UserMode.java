// Stand-in for the live plug-in's host SDK (not served by any registry): the logged-in user as the plug-in sees it
package com.boblive.host.utils;

import org.json.JSONObject;

public class UserMode {

    private String id;
    private String rcId;
    private String nickname;
    private String avatar;
    private String ss;

    public UserMode(JSONObject json) {
        id = json.optString("id");
        rcId = json.optString("rcId");
        nickname = json.optString("nickname");
        avatar = json.optString("avatar");
        ss = json.optString("ss");
    }

    public String getId() {
        return id;
    }

    public String getRcId() {
        return rcId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getSs() {
        return ss;
    }

    public void setSs(String ss) {
        this.ss = ss;
    }
}
