/*
 * Finds the class name of the foreground activity. It asks the system first and falls back to the
 * app's own activity list.
 */
package com.almetec.kdxpefb.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class TopActivityResolver {

    /**
     * Class name of the activity on top of the app's task, or, when the system tells no task,
     * of the app's last created and not yet destroyed activity; null when there is none.
     */
    public static String getTopActivity(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // On newer Android versions this reports only the caller's own tasks, so at best the
        // answer is the app's own top activity.
        List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
        if (tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null) {
            return tasks.get(0).topActivity.getClassName();
        }
        // The fallback is only as good as the MyApplication.add and remove calls made for each
        // activity.
        Activity top = MyApplication.topActivity();
        return top == null ? null : top.getClass().getName();
    }
}
