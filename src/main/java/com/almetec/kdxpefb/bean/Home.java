/*
 * Home-page data: the ad list, which starts empty so a new object never gives null from getAds,
 * and a show state.
 */
package com.almetec.kdxpefb.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Home implements Serializable {
    private List<Ad> ads = new ArrayList<>();
    private int showState;

    public List<Ad> getAds() {
        return ads;
    }

    public int getShowState() {
        return showState;
    }

    public void setShowState(int showState) {
        this.showState = showState;
    }
}
