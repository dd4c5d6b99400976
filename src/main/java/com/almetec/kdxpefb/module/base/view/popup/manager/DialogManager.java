/*
 * Static helpers for dialog hosts: create gives a host that starts not resumed, resume and pause
 * flip its flag, and release ends it.
 */
package com.almetec.kdxpefb.module.base.view.popup.manager;

import android.app.Activity;

import com.almetec.kdxpefb.module.base.view.popup.host.PopupDialogHost;

/** Keeps each screen's dialog host; currentHost is the host of the screen last resumed. */
public class DialogManager {
    public static PopupDialogHost currentHost;

    public static PopupDialogHost create(Activity activity) {
        return new PopupDialogHost(activity);
    }

    public static void resume(PopupDialogHost host) {
        host.resumed = true;
    }

    public static void pause(PopupDialogHost host) {
        host.resumed = false;
    }

    /** The host forgets its activity; it is no longer the current host. */
    public static void release(PopupDialogHost host) {
        host.resumed = false;
        // Drops the activity reference so the host no longer keeps the screen in memory.
        host.activity = null;
        if (currentHost == host) {
            currentHost = null;
        }
    }
}
