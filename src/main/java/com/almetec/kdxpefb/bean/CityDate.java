/*
 * One page of city dates: the entries, whether more exist, and the id to ask for the next page
 * from.
 */
package com.almetec.kdxpefb.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CityDate implements Serializable {
    /**
     * Starts empty and has no setter; callers fill and read this same list.
     */
    private List<AppointmentMessage> list = new ArrayList<>();
    private boolean hasMore;
    private long lastId;

    public List<AppointmentMessage> getList() {
        return list;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public long getLastId() {
        return lastId;
    }

    public void setLastId(long lastId) {
        this.lastId = lastId;
    }
}
