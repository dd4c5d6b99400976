// Stand-in for the plug-in loader (a host program, not served by any registry): file helper
package com.qihoo360.replugin.utils;

import java.io.File;

public class c {

    /** Deletes the file; true when it is gone. */
    public static boolean h(File file) {
        return file.delete() || !file.exists();
    }
}
