/*
 * Static helpers for other apps. They check whether a package is installed, launch it through its
 * launch intent and send analytics events for launches and installs. They also cover downloading
 * and installing an APK. download hands the file to the system DownloadManager and returns at
 * once; a caller can then check exists and isApkComplete before install opens the system
 * installer.
 */
package com.almetec.kdxpefb.utils;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import com.umeng.analytics.MobclickAgent;

import java.io.File;

/** Other apps advertised in the banner: check, launch, download and install them. */
public class ApkUtils {

    public static boolean isInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed,
            // which becomes false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void launch(Activity activity, String packageName) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        // A package with no launcher entry gives a null intent, and nothing is started.
        if (intent != null) {
            activity.startActivity(intent);
        }
    }

    public static void recordLaunch(String packageName) {
        MobclickAgent.onEvent(MyApplication.getInstance(), "apk_launch", packageName);
    }

    public static void recordInstall(String packageName) {
        MobclickAgent.onEvent(MyApplication.getInstance(), "apk_install", packageName);
    }

    public static boolean exists(File file) {
        return file.exists();
    }

    /** True when the package manager can read the file as an APK. */
    public static boolean isApkComplete(Context context, String path) {
        return context.getPackageManager().getPackageArchiveInfo(path, 0) != null;
    }

    /** Opens the system installer on the APK. */
    public static void install(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        // Needed because the Context passed in may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Hands the download to the system DownloadManager, into the public Downloads dir as fileName. */
    public static void download(Context context, String url, String fileName) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        // The notification stays visible after the download completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }
}
