/*
 * A pushed date theme and the place it goes in the list, chosen by positionId; Serializable, so it
 * can pass whole through an Intent or Bundle.
 */
package com.almetec.kdxpefb.bean;

import java.io.Serializable;

public class DateThemePush implements Serializable {
    private DateTheme theme;
    // null: append at the end; -1: put first; else insert after the date with this id.
    private Long positionId;

    public DateTheme getTheme() {
        return theme;
    }

    public void setTheme(DateTheme theme) {
        this.theme = theme;
    }

    public Long getPositionId() {
        return positionId;
    }

    public void setPositionId(Long positionId) {
        this.positionId = positionId;
    }
}
