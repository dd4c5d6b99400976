// Stand-in for the live plug-in's host SDK (not served by any registry): guards against double taps
package com.boblive.host.utils;

import android.os.SystemClock;

public class ClickControlUtil {

    private long lastClickTime = -1;

    /**
     * Returns true (locked) when called again within 500 ms of the last accepted click.
     */
    public boolean checkClickLock() {
        long now = SystemClock.uptimeMillis();
        if (lastClickTime >= 0 && now - lastClickTime < 500) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
