// Stand-in for the live plug-in's host SDK (not served by any registry): settings over SharedPreferences
package com.boblive.host.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Config {

    private final SharedPreferences sp;

    public Config(Context context) {
        sp = context.getSharedPreferences("host_config", Context.MODE_PRIVATE);
    }

    public void put(String key, Object value) {
        SharedPreferences.Editor editor = sp.edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, (String) value);
        }
        editor.apply();
    }

    public String getString(String key, String def) {
        return sp.getString(key, def);
    }

    public int getInt(String key, int def) {
        return sp.getInt(key, def);
    }

    public boolean getBoolean(String key, boolean def) {
        return sp.getBoolean(key, def);
    }
}
