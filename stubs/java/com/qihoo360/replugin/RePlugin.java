// Stand-in for the plug-in loader (a host program, not served by any registry): records installs, starts intents
package com.qihoo360.replugin;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.qihoo360.replugin.model.PluginInfo;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * A plug-in file here is a java.util.Properties text with name, version, high and low.
 */
public class RePlugin {

    /** Recorded for tests: installed plug-ins by name, and every path given to install(). */
    public static final Map<String, PluginInfo> plugins = new HashMap<>();
    public static final List<String> installPaths = new ArrayList<>();

    public static synchronized boolean isPluginInstalled(String name) {
        return plugins.containsKey(name);
    }

    public static Intent createIntent(String plugin, String cls) {
        return new Intent().setComponent(new ComponentName(plugin, cls));
    }

    public static boolean startActivity(Context context, Intent intent) {
        // Starts the intent through the given context without checking that the plug-in is
        // installed and always returns true, whereas RePlugin returns false when the plug-in or
        // its activity can't be found.
        context.startActivity(intent);
        return true;
    }

    public static synchronized PluginInfo getPluginInfo(String name) {
        return plugins.get(name);
    }

    /** Returns null when the file can't be read or names no plug-in. */
    public static synchronized PluginInfo install(String path) {
        installPaths.add(path);
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(path)) {
            p.load(in);
            String name = p.getProperty("name");
            if (name == null || name.isEmpty()) {
                return null;
            }
            PluginInfo info = new PluginInfo(number(p, "version"), number(p, "high"), number(p, "low"));
            plugins.put(name, info);
            return info;
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    private static int number(Properties p, String key) {
        return Integer.parseInt(p.getProperty(key, "0").trim());
    }
}
