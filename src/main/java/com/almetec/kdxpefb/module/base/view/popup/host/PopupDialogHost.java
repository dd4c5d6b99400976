/*
 * Holds a screen's activity and resumed flag; DialogManager sets both, and release empties the
 * activity.
 */
package com.almetec.kdxpefb.module.base.view.popup.host;

import android.app.Activity;

/** The activity that pop-up dialogs are shown over, and whether it is resumed. */
public class PopupDialogHost {
    public Activity activity;
    public boolean resumed;

    public PopupDialogHost(Activity activity) {
        this.activity = activity;
    }
}
