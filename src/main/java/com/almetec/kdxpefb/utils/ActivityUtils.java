/*
 * Starts an activity by class from another activity, with no extra or with one String or boolean
 * extra under the given key; the overloads differ only in the extra's type.
 */
package com.almetec.kdxpefb.utils;

import android.app.Activity;
import android.content.Intent;

public class ActivityUtils {

    public static void startActivity(Activity activity, Class<?> cls) {
        activity.startActivity(new Intent(activity, cls));
    }

    public static void startActivity(Activity activity, Class<?> cls, String key, String value) {
        activity.startActivity(new Intent(activity, cls).putExtra(key, value));
    }

    public static void startActivity(Activity activity, Class<?> cls, String key, boolean value) {
        activity.startActivity(new Intent(activity, cls).putExtra(key, value));
    }
}
