// Stand-in for the app's call-service wrapper (its vendor SDK and service can't be had): records calls
package com.almetec.kdxpefb.module.agoracall.manager;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AgoraCallManager {

    public static final AgoraCallManager instance = new AgoraCallManager();

    /** Set by tests: isActive() and isRunning() answer these. */
    public static boolean active = false;
    public boolean running = false;

    /** Every call, as [method name, arguments...]. */
    public static final List<List<Object>> calls = new ArrayList<>();

    public boolean isRunning() {
        return running;
    }

    public void connect(Context context, String signalingConfig) {
        calls.add(Arrays.<Object>asList("connect", signalingConfig));
    }

    public void keepAlive(Context context, String signalingConfig) {
        calls.add(Arrays.<Object>asList("keepAlive", signalingConfig));
    }

    public static boolean isActive() {
        return active;
    }

    public static void attach(Activity activity, String callConfig) {
        calls.add(Arrays.<Object>asList("attach", activity, callConfig));
    }

    public static void reattach(Activity activity, String callConfig) {
        calls.add(Arrays.<Object>asList("reattach", activity, callConfig));
    }
}
