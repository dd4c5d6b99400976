/*
 * Keeps the last start or stop broadcast in a static flag and logs every action; any other action
 * leaves the flag unchanged.
 */
package com.almetec.kdxpefb.recevier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.almetec.kdxpefb.utils.Logger;

/**
 * Starts and stops the news service as the app comes to the foreground ("startNewsService") and
 * goes to the background ("stopNewsService"). newsServiceRunning tells which came last.
 */
public class Receiver extends BroadcastReceiver {
    /**
     * Static, so every instance and caller in the process sees one value; it is false until the
     * first start arrives.
     */
    public static boolean newsServiceRunning;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("startNewsService".equals(action)) {
            newsServiceRunning = true;
        } else if ("stopNewsService".equals(action)) {
            newsServiceRunning = false;
        }
        Logger.d("Receiver", action + " running=" + newsServiceRunning);
    }
}
