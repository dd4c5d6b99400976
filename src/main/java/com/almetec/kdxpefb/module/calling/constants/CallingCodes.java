/*
 * Hands out consecutive int codes from one shared counter in the order the fields are declared,
 * because static initializers run top to bottom. CODE_A to CODE_N get 0 to 13, and
 * API_GREET_SWITCH_STATUS to API_BANNER_LIST get 14 to 26.
 */
package com.almetec.kdxpefb.module.calling.constants;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 自增编号常量，从0开始
 */
public class CallingCodes {

    /**
     * Holds 27 once the class is initialized. Later calls on it change no constant, but inserting,
     * removing or reordering a field shifts every value below it.
     */
    public static AtomicInteger counter = new AtomicInteger(0);

    /**
     * These values come from a method call, so they are not compile-time constants and cannot be
     * used as switch case labels.
     */
    public static final int CODE_A = counter.getAndIncrement();

    public static final int CODE_B = counter.getAndIncrement();

    public static final int CODE_C = counter.getAndIncrement();

    public static final int CODE_D = counter.getAndIncrement();

    public static final int CODE_E = counter.getAndIncrement();

    public static final int CODE_F = counter.getAndIncrement();

    public static final int CODE_G = counter.getAndIncrement();

    public static final int CODE_H = counter.getAndIncrement();

    public static final int CODE_I = counter.getAndIncrement();

    public static final int CODE_J = counter.getAndIncrement();


    public static final int CODE_K = counter.getAndIncrement();


    public static final int CODE_L = counter.getAndIncrement();


    public static final int CODE_M = counter.getAndIncrement();


    public static final int CODE_N = counter.getAndIncrement();

    /**
     * In the current order API_ROOM_LIST is 21, API_GO_ROOM is 22 and API_BROADCAST_COST is 24.
     */
    public static final int API_GREET_SWITCH_STATUS = counter.getAndIncrement();

    public static final int API_GET_GIFTS = counter.getAndIncrement();

    public static final int API_SEND_GIFT = counter.getAndIncrement();

    public static final int API_GET_GIFT_INFO = counter.getAndIncrement();

    public static final int API_GET_NEW_BATCH = counter.getAndIncrement();

    public static final int API_GET_BACK_PIC = counter.getAndIncrement();

    public static final int API_ADD_GREET_LOG = counter.getAndIncrement();

    public static final int API_ROOM_LIST = counter.getAndIncrement();

    public static final int API_GO_ROOM = counter.getAndIncrement();

    public static final int API_SHIELD_STATE = counter.getAndIncrement();

    public static final int API_BROADCAST_COST = counter.getAndIncrement();

    public static final int API_ANCHOR_LIST = counter.getAndIncrement();

    public static final int API_BANNER_LIST = counter.getAndIncrement();

}
