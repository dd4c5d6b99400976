/*
 * Holds one anchor's ids, nickname and pictures, filled from a JSON object or through setters; the
 * getters expose the two ids as getUserId and getTargetId.
 */
package com.almetec.kdxpefb.module.calling.data;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * One anchor. anchorId is the user id, ryAnchorId the IM id (target id), and the head image is the
 * mini avatar, else the avatar.
 */
public class AnchorData {
    private String anchorId = "";
    private String ryAnchorId = "";
    private String nickname = "";
    private String miniAvatar = "";
    private String avatar = "";

    public AnchorData() {
    }

    /**
     * optString returns an empty string for a missing key, so no field is null after this
     * constructor.
     */
    public AnchorData(JSONObject json) {
        anchorId = json.optString("anchorId");
        ryAnchorId = json.optString("ryAnchorId");
        nickname = json.optString("nickname");
        miniAvatar = json.optString("miniAvatar");
        avatar = json.optString("avatar");
    }

    public void setAnchorId(String anchorId) {
        this.anchorId = anchorId;
    }

    public void setRyAnchorId(String ryAnchorId) {
        this.ryAnchorId = ryAnchorId;
    }

    public void setMiniAvatar(String miniAvatar) {
        this.miniAvatar = miniAvatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getUserId() {
        return anchorId;
    }

    public String getTargetId() {
        return ryAnchorId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeadImage() {
        // With miniAvatar "m.jpg" and avatar "a.jpg" the result is "m.jpg"; with miniAvatar null
        // or empty it is "a.jpg".
        return TextUtils.isEmpty(miniAvatar) ? avatar : miniAvatar;
    }
}
