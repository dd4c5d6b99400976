// Stand-in for the live plug-in's host SDK (not served by any registry): shared host state and server address
package com.boblive.host.utils;

import android.app.Application;
import android.content.Context;

import io.rong.imlib.model.MessageContent;

public class HostCommUtils {

    private static final HostCommUtils INSTANCE = new HostCommUtils();

    private Application app;
    private String host;
    private Config spConfig;
    private HostCallback hostCallback;
    private UserMode mUserMode;
    private boolean enable;

    public static HostCommUtils getInstance() {
        return INSTANCE;
    }

    /**
     * The version argument is ignored in this stub.
     */
    public void init(Application app, String host, String version, String netConfig) {
        this.app = app;
        this.spConfig = new Config(app);
        if (netConfig != null && !netConfig.isEmpty()) {
            this.host = netConfig.endsWith("/") ? netConfig : netConfig + "/";
        } else {
            this.host = "http://" + host + "/";
        }
    }

    public void setHostCallback(HostCallback hostCallback) {
        this.hostCallback = hostCallback;
    }

    public Config getSpConfig() {
        return spConfig;
    }

    public Context getContext() {
        return app;
    }

    public String getHost() {
        return host;
    }

    public String getSession() {
        if (mUserMode == null || mUserMode.getSs() == null) {
            return "";
        }
        return mUserMode.getSs();
    }

    public UserMode getmUserMode() {
        return mUserMode;
    }

    public void setmUserMode(UserMode userMode) {
        this.mUserMode = userMode;
    }

    public void setEnable() {
        enable = true;
    }

    public boolean getEnable() {
        return enable;
    }

    /**
     * The user id is dropped: this stub keeps no last caller, so the call has no effect.
     */
    public void setLastCallingUserId(String userId) {
    }

    public void sendMessage(MessageContent content) {
        hostCallback.sendMessage(content);
    }

    public void logout() {
        hostCallback.LogOut();
    }
}
