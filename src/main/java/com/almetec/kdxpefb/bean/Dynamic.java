/*
 * Serializable item that carries only a long id.
 */
package com.almetec.kdxpefb.bean;

import java.io.Serializable;

public class Dynamic implements Serializable {
    private long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
