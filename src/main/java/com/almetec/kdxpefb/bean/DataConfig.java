/*
 * Plain holder for server settings; the two text settings start as empty strings, so their getters
 * give "" until set.
 */
package com.almetec.kdxpefb.bean;

/** Settings from the server; the fields are public so whoever loads them can set them. */
public class DataConfig {
    public String callConfig = "";
    public String signalingConfig = "";
    /**
     * The numbers and the flag stay 0 and false until loaded.
     */
    public int commentFlag;
    public int replyCount;
    public boolean bannerHidden;

    public String getCallConfig() {
        return callConfig;
    }

    public String getSignalingConfig() {
        return signalingConfig;
    }

    public int getCommentFlag() {
        return commentFlag;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public boolean isBannerHidden() {
        return bannerHidden;
    }
}
