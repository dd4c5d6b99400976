/*
 * Holds app-wide settings in one shared instance; channel starts as an empty string.
 */
package com.almetec.kdxpefb;

public class AppConfig {
    public static final AppConfig instance = new AppConfig();

    /** The distribution channel reported to the plug-in. */
    public String channel = "";
}
