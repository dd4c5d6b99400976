/*
 * Process-wide app state. onCreate fills in device info, the build channel and defaults, then
 * starts plug-in setup and a greeting-switch fetch. Static fields hold the logged-in user and
 * flags that screens share. A list of live activities backs topActivity and closing the app, and
 * the session token and city are read through PrefsUtil.
 */
package com.almetec.kdxpefb.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.almetec.kdxpefb.AppConfig;
import com.almetec.kdxpefb.bean.DataConfig;
import com.almetec.kdxpefb.bean.PhoneInfo;
import com.almetec.kdxpefb.bean.User;
import com.almetec.kdxpefb.module.calling.model.ChannelStateModel;
import com.almetec.kdxpefb.module.mall.bean.JumpMall;

import frame.storage.PrefsUtil;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {
    private static MyApplication instance;
    /** Activities created and not yet destroyed, oldest first. */
    private static final List<Activity> activities = new ArrayList<>();

    /** The logged-in user, null when logged out. */
    public static User user;
    public static DataConfig dataConfig;
    public static PhoneInfo phoneInfo;
    public static boolean isBackstage;
    public static boolean isReset;
    public static boolean mAppDidBecomeActive;
    public static boolean isNewUser;
    public static Class<?> returnClassAfterPay;
    /** The mall item a screen asked to open. */
    public static JumpMall jumpMall;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first because ObjectCache, PluginUpdater and the analytics classes get their Context
        // through getInstance.
        instance = this;
        activities.clear();
        // Must come before any PrefsUtil read, such as getToken, which would otherwise use a
        // preferences field that is not set yet.
        PrefsUtil.init(this);
        phoneInfo = new PhoneInfo();
        // The field named imei holds Settings.Secure.ANDROID_ID.
        phoneInfo.imei = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            // Reads the channel from the manifest's application meta-data. If the package lookup
            // fails, only the stack trace is printed and channel keeps its earlier value.
            AppConfig.instance.channel = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        DisplayMetrics real = new DisplayMetrics();
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(real);
        phoneInfo.screenWidth = metrics.widthPixels;
        phoneInfo.screenHeight = metrics.heightPixels;
        phoneInfo.density = metrics.density;
        // The height the system bars take beyond the usable area: a real height of 2340 and a
        // usable height of 2214 give 126 px.
        phoneInfo.bottomSpacing = real.heightPixels - metrics.heightPixels;
        dataConfig = new DataConfig();
        PluginManager.getInstance().init(this);
        new ChannelStateModel().fetchGreetSwitchStatus();
    }

    public static void add(Activity activity) {
        activities.add(activity);
    }

    public static void remove(Activity activity) {
        activities.remove(activity);
    }

    /** The last added activity that is not removed yet, or null. */
    public static Activity topActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /** Finishes every added activity, which closes the app. */
    public static void doClose(Activity activity) {
        // Loops over a copy, since an activity that finishes may remove itself from activities
        // while the loop runs.
        for (Activity a : new ArrayList<>(activities)) {
            a.finish();
        }
    }

    public static String getCity() {
        return PrefsUtil.getString("city");
    }

    /** The user's id, 0 when no user is logged in. */
    public static Long getCurrentUserId() {
        // A logged-out state gives 0, so getUserIdString returns "0".
        return user == null ? Long.valueOf(0L) : user.getUserId();
    }

    public static Long getUserIdValue() {
        return getCurrentUserId();
    }

    public static String getUserIdString() {
        return String.valueOf(getCurrentUserId());
    }

    public static String getToken() {
        return PrefsUtil.getString("token");
    }

    public static boolean isActualVip() {
        return user != null && user.isVip();
    }

    public static boolean isPrivilegeVip() {
        return isActualVip();
    }

    /** Forgets the user and the saved session token. */
    public static void loginOut() {
        user = null;
        // An empty token is also what getToken returns when none was ever saved, so the two cases
        // read the same.
        PrefsUtil.putString("token", "");
    }

    /** Sets the balances that are not null; spent is taken off coins. Nothing without a user. */
    public static void refreshCurrentBalance(Double coin, Double coins, Double spent) {
        if (user == null) {
            return;
        }
        // A null argument leaves that balance as it was.
        if (coin != null) {
            user.setCoin(coin);
        }
        if (coins != null) {
            user.setCoins(coins);
        }
        if (spent != null) {
            // Runs after coins is set, so coins 10.0 with spent 3.0 leaves coins at 7.0.
            user.setCoins(user.getCoins() - spent);
        }
    }

    public static void refreshCurrentBalance(double coin, double fcoin) {
        // Boxes both values and passes null for spent, so nothing is subtracted.
        refreshCurrentBalance(coin, fcoin, null);
    }

    public static void setJumpMall(JumpMall jump) {
        jumpMall = jump;
    }
}
