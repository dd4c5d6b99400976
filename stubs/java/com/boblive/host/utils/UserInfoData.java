// Stand-in for the live plug-in's host SDK (not served by any registry): the user's profile fields
package com.boblive.host.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoData {

    private String userId;
    private String nickName;
    private long birth;
    private String sign;
    private int relationship;
    private String personality;
    private int height;
    private int weight;
    private String hobby;
    private String place;
    private String job;
    private Avatar avatar = new Avatar();

    public UserInfoData(JSONObject json) {
        userId = json.optString("userId");
        nickName = json.optString("nickName");
        birth = json.optLong("birth");
        sign = json.optString("sign");
        relationship = json.optInt("relationship");
        personality = json.optString("personality");
        height = json.optInt("height");
        weight = json.optInt("weight");
        hobby = json.optString("hobby");
        place = json.optString("place");
        job = json.optString("job");
        avatar.picUrl = json.optString("avatar");
    }

    public String getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    public long getBirth() {
        return birth;
    }

    public String getSign() {
        return sign;
    }

    public int getRelationship() {
        return relationship;
    }

    public String getPersonality() {
        return personality;
    }

    public int getHeight() {
        return height;
    }

    public int getWeight() {
        return weight;
    }

    public String getHobby() {
        return hobby;
    }

    public String getPlace() {
        return place;
    }

    public String getJob() {
        return job;
    }

    public Avatar getAvatar() {
        return avatar;
    }

    public JSONObject getJsonObjectFromData() throws JSONException {
        return new JSONObject()
                .put("userId", userId)
                .put("nickName", nickName)
                .put("birth", birth)
                .put("sign", sign)
                .put("relationship", relationship)
                .put("personality", personality)
                .put("height", height)
                .put("weight", weight)
                .put("hobby", hobby)
                .put("place", place)
                .put("job", job)
                .put("avatar", avatar.picUrl);
    }

    public static class Avatar {
        private String picUrl;

        public String getPicUrl() {
            return picUrl;
        }
    }
}
