/*
 * Reports plug-in lifecycle steps as analytics events. Fixed steps go through event with a
 * constant id and no attributes, while onEvent sends the plug-in's own event type and arguments as
 * an attribute map.
 */
package frame.analytics;

import com.almetec.kdxpefb.utils.MyApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/** Plug-in download, install, login and page events. */
public class PluginAnalytics {

    private static void event(String eventId) {
        // Needs MyApplication.onCreate to have run, since the context comes from getInstance.
        MobclickAgent.onEvent(MyApplication.getInstance(), eventId);
    }

    public static void trackDownloadBegin() {
        event("plugin_download_begin");
    }

    public static void trackInstallStart() {
        event("plugin_install_start");
    }

    public static void trackInstallProgress() {
        event("plugin_install_progress");
    }

    public static void trackInstallSuccess() {
        event("plugin_install_success");
    }

    public static void trackInstallFailure() {
        event("plugin_install_failure");
    }

    public static void trackLoginSuccess() {
        event("plugin_login_success");
    }

    public static void trackLoginFail() {
        event("plugin_login_fail");
    }

    public static void trackUserSpaceOpen() {
        event("plugin_user_space_open");
    }

    /** An event the plug-in reports: "plugin_event" with "type" and its arguments as "arg0", "arg1", ... */
    public static void onEvent(int eventType, String... args) {
        Map<String, String> map = new HashMap<>();
        map.put("type", String.valueOf(eventType));
        // Arguments are numbered by position, so onEvent(3, "a", "b") sends type "3", arg0 "a" and
        // arg1 "b". With no arguments, only type is sent.
        for (int i = 0; i < args.length; i++) {
            map.put("arg" + i, args[i]);
        }
        MobclickAgent.onEvent(MyApplication.getInstance(), "plugin_event", map);
    }
}
