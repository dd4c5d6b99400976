/*
 * Returns the host NetworkUtil's isNetworkAvaliable answer unchanged, so callers need only a
 * Context.
 */
package com.almetec.kdxpefb.network;

import android.content.Context;

import com.boblive.host.utils.common.NetworkUtil;

/** The app's name for the host SDK's network check. */
public class NetworkUtils {

    public static boolean isConnected(Context context) {
        return NetworkUtil.isNetworkAvaliable(context);
    }
}
