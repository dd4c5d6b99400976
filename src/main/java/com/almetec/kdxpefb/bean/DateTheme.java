/*
 * Serializable theme of a date: id, type, whether it is single, and title. AppointmentMessage and
 * DateThemePush hold it, so it must stay Serializable for them to serialize.
 */
package com.almetec.kdxpefb.bean;

import java.io.Serializable;

public class DateTheme implements Serializable {
    private long id;
    private int type;
    private boolean single;
    private String title;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isSingle() {
        return single;
    }

    public void setSingle(boolean single) {
        this.single = single;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
