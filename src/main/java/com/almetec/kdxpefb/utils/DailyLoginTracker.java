/*
 * Sends one daily_login analytics event, labeled with the current user id string, on every call.
 */
package com.almetec.kdxpefb.utils;

import com.umeng.analytics.MobclickAgent;

/** Records a daily-login event for the logged-in user. */
public class DailyLoginTracker {
    public static void track() {
        MobclickAgent.onEvent(MyApplication.getInstance(), "daily_login", MyApplication.getUserIdString());
    }
}
