/*
 * One static flag shared by the whole process, not kept per screen.
 */
package com.almetec.kdxpefb.module.base.view;

public class CallStateFlags {
    /** True while a call is going on. */
    public static boolean busy;
}
