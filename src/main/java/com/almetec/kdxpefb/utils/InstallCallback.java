/*
 * Reports how a plug-in install ended: the installed plug-in's info on success, nothing on
 * failure.
 */
package com.almetec.kdxpefb.utils;

import com.qihoo360.replugin.model.PluginInfo;

/** Outcome of a plug-in install. */
public interface InstallCallback {
    void onInstalled(PluginInfo pluginInfo);

    void onFailed();
}
