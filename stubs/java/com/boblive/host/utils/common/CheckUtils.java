// Stand-in for the live plug-in's host SDK (not served by any registry): string checks
package com.boblive.host.utils.common;

public class CheckUtils {

    public static boolean stringIsEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
