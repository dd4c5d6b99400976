/*
 * Plain holder of three public string fields: an icon URL and two ids, with no behavior.
 */
package com.almetec.kdxpefb.module.calling.model;

public class CallingArgs {
    public String iconUrl;
    public String roomId;
    public String anchorId;
}
