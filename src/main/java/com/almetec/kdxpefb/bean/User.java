/*
 * User data built from a JSON object; missing keys fall back to org.json defaults, so a new object
 * holds no nulls.
 */
package com.almetec.kdxpefb.bean;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * The logged-in user. getUserId() and getId() are the same id. coin and coins are the two
 * balances (coins is the one the plug-in reads and spends).
 */
public class User implements Serializable {
    private Long userId;
    private String nickname;
    private String headUrl;
    private double coin;
    private double coins;
    private Integer maritalStatus;
    private boolean vip;

    /** Reads id, nickname, headUrl, coin, coins, maritalStatus and vip. */
    public User(JSONObject json) {
        // optLong gives 0 when "id" is missing, so userId is a boxed 0 and never null after this
        // constructor.
        userId = json.optLong("id");
        // optString gives "" for a missing key.
        nickname = json.optString("nickname");
        headUrl = json.optString("headUrl");
        // Both balances default to 0 when absent.
        coin = json.optDouble("coin", 0);
        coins = json.optDouble("coins", 0);
        // optInt gives 0 when missing, so maritalStatus is never null here.
        maritalStatus = json.optInt("maritalStatus");
        // false when missing.
        vip = json.optBoolean("vip");
    }

    public Long getUserId() {
        return userId;
    }

    public Long getId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setCoin(double coin) {
        this.coin = coin;
    }

    public double getCoins() {
        return coins;
    }

    public void setCoins(double coins) {
        this.coins = coins;
    }

    public Integer getMaritalStatus() {
        return maritalStatus;
    }

    public boolean isVip() {
        return vip;
    }
}
