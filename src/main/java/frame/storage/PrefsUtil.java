/*
 * Typed getters and setters over one static SharedPreferences. The setters use apply, so readers
 * see a value at once while the disk write happens later.
 */
package frame.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own settings, in the SharedPreferences file "app_prefs". init must run first
 * (MyApplication.onCreate does it).
 */
public class PrefsUtil {
    /**
     * Null until init, and every method dereferences it, so a call before init throws
     * NullPointerException.
     */
    private static SharedPreferences prefs;

    public static void init(Context context) {
        prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    public static boolean contains(String key) {
        return prefs.contains(key);
    }

    public static boolean getBoolean(String key) {
        // A missing key gives false.
        return getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public static int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    public static String getString(String key) {
        // A missing key gives "", the same as a saved empty string.
        return getString(key, "");
    }

    public static String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    /** Stores a Boolean, Integer, Long or String under its own type; anything else as text. */
    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        // Types are tested in order. A Float or Double falls through to text, so 1.5 is stored as
        // "1.5", and null is stored as the text "null".
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        // apply updates memory at once and writes to disk in the background.
        editor.apply();
    }

    public static void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public static void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
