// Stand-in for the plug-in loader (a host program, not served by any registry): the host's package name
package com.qihoo360.replugin.a;

import android.app.Application;

public class b {

    /** The package name of the running host application. */
    public static String g() {
        try {
            Application app = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return app.getPackageName();
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
