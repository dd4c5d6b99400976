// Stand-in for the live plug-in's host SDK (not served by any registry): named SharedPreferences files
package com.boblive.host.utils.common;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils {

    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    private static SharedPreferences sp(String file) {
        return context.getSharedPreferences(file.isEmpty() ? "host_sp" : file, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String def, String file) {
        return sp(file).getString(key, def);
    }
}
