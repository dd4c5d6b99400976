// Stand-in for the live plug-in's host SDK (not served by any registry): request kinds
package com.boblive.host.utils.mode;

public class HttpType {
    public static final int UPDATE_USER_INFO = 1;
    public static final int CHECK_UPDATE = 2;
    public static final int UPDATE_THUMB = 3;
}
