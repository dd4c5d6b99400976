/*
 * Holds a type, name and id fixed at construction; being Serializable, it can travel as an Intent
 * extra.
 */
package com.almetec.kdxpefb.module.mall.bean;

import java.io.Serializable;

public class JumpMall implements Serializable {
    private int type;
    private String name;
    private long id;

    public JumpMall(int type, String name, long id) {
        this.type = type;
        this.name = name;
        this.id = id;
    }
}
