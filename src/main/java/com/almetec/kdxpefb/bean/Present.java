/*
 * Gift data for the gift grid; unlike the other beans it is not Serializable, so it cannot go into
 * an Intent extra as it is.
 */
package com.almetec.kdxpefb.bean;

/**
 * A gift. Its price is the gift value; the number is how many are sent at once.
 */
public class Present {
    private int giftValue;
    private String giftId;
    private String url;
    private String giftName;
    private int giftType;
    /**
     * Defaults to 1; VideoGiftActivity overwrites it from the number spinner right before sending.
     */
    private int giftNumber = 1;
    /**
     * Selection lives on the gift itself; GiftAdapter keeps at most one gift selected.
     */
    private boolean selected;

    public void setGiftValue(int giftValue) {
        this.giftValue = giftValue;
    }

    /**
     * Returns giftValue, the price of one gift.
     */
    public int getGiftPrice() {
        return giftValue;
    }

    public void setGiftId(String giftId) {
        this.giftId = giftId;
    }

    public String getGiftId() {
        return giftId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public String getGiftName() {
        return giftName;
    }

    public int getGiftType() {
        return giftType;
    }

    public void setGiftNumber(int giftNumber) {
        this.giftNumber = giftNumber;
    }

    public int getGiftNumber() {
        return giftNumber;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }
}
