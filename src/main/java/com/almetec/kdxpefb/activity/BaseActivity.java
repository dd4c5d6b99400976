/*
 * Shared base for the app's screens, adding lifecycle work on top of FrameActivity: page
 * statistics, foreground and background detection, a daily login record, dialog-host switching and
 * call-manager attachment. onStop sets MyApplication.isBackstage when no foreground process of the
 * package remains, and the next onResume reads that flag to rebroadcast the service start and
 * location requests and report the return to the foreground. A Handler passed to PluginManager
 * turns numbered plug-in messages into actions on whichever screen last took it in onCreate or
 * onResume. A receiver registered in onCreate and unregistered in onDestroy opens the group call
 * screen unless a payment, call or other excluded screen is on top. Subclasses override
 * onRequestResult for parsed network replies and onKeyDownDefault for the back key.
 */
package com.almetec.kdxpefb.activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.alipay.sdk.app.H5PayActivity;
import com.boblive.host.utils.HostCommUtils;
import com.boblive.host.utils.common.DpSpPxSwitch;
import com.boblive.host.utils.common.OtherUtilities;
import com.umeng.analytics.MobclickAgent;
import com.almetec.kdxpefb.R;
import com.almetec.kdxpefb.module.agoracall.manager.AgoraCallManager;
import com.almetec.kdxpefb.module.agoracall.activity.ChatSingleCallActivity;
import com.almetec.kdxpefb.module.base.activity.LoadingActivity;
import com.almetec.kdxpefb.module.base.view.CallStateFlags;
import com.almetec.kdxpefb.module.base.view.popup.manager.DialogManager;
import com.almetec.kdxpefb.module.base.view.popup.host.PopupDialogHost;
import com.almetec.kdxpefb.module.calling.activity.GroupCallActivity;
import com.almetec.kdxpefb.module.calling.model.AppDidBecomeActive;
import com.almetec.kdxpefb.module.calling.model.GroupCallModel;
import com.almetec.kdxpefb.module.message.activity.VideoCallActivity;
import com.almetec.kdxpefb.module.pay.activity.EvaluateActivity;
import com.almetec.kdxpefb.module.pay.activity.EventDetailsActivity;
import com.almetec.kdxpefb.module.pay.activity.GainCouponActivity;
import com.almetec.kdxpefb.module.pay.activity.PayActivity1;
import com.almetec.kdxpefb.module.pay.activity.QuickPayFcoinActivity;
import com.almetec.kdxpefb.module.pay.activity.RechargeStampActivity;
import com.almetec.kdxpefb.module.pay.activity.RechargeVoiceActivity;
import com.almetec.kdxpefb.module.pay.activity.TermsServiceActivity;
import com.almetec.kdxpefb.module.pay.activity.VipActivity;
import com.almetec.kdxpefb.module.pay.activity.VipRenewActivity;
import com.almetec.kdxpefb.module.user.activity.GiftActivity;
import com.almetec.kdxpefb.module.user.activity.PhoneBoundActivity;
import com.almetec.kdxpefb.recevier.Receiver;
import com.almetec.kdxpefb.utils.DailyLoginTracker;
import com.almetec.kdxpefb.utils.Logger;
import com.almetec.kdxpefb.utils.MyApplication;
import com.almetec.kdxpefb.utils.PluginManager;
import com.almetec.kdxpefb.utils.TopActivityResolver;

import frame.analytics.AnalyticsTracker;
import frame.base.FrameActivity;
import frame.net.response.ResponseData;
import frame.storage.PrefsUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class BaseActivity extends FrameActivity {
    /**
     * Set from the runtime class name, so log lines name the concrete subclass rather than this
     * base.
     */
    private final String logTag;
    private PopupDialogHost dialogHelper;
    private GroupAnchorsReceiver groupAnchorsReceiver;

    /**
     * Updated in both onCreate and onResume, so it holds the screen most recently created or
     * resumed; the handler uses it to show toasts.
     */
    public static Context appContext;

    public BaseActivity() {
        this.logTag = this.getClass().getName();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set again here because onCreate only covers the first showing, and a screen returning to
        // the front must become the current context.
        appContext = this;
        MobclickAgent.onResume(this);// 友盟--页面统计
        // isReset is cleared together with isBackstage, so this block runs once per return to the
        // foreground.
        if (MyApplication.isBackstage || MyApplication.isReset) {
            Logger.d("resetreset", MyApplication.isReset + "");
            MyApplication.isReset = false;
            MyApplication.isBackstage = false;
            Logger.d("见面", "从后台进入前台");
            //启动某个服务
            Intent startIntent = new Intent(this, Receiver.class);
            startIntent.setAction("startNewsService");
            sendBroadcast(startIntent);

            sendBroadcast(new Intent("reLocation"));
            // 获取后台转前台行为
            if (MyApplication.mAppDidBecomeActive&& HostCommUtils.getInstance().getmUserMode()!=null) {
                new AppDidBecomeActive()
                        .reportAppActive(2);
                MyApplication.mAppDidBecomeActive = false;
            }
        }
        updateLoginDate();
        Logger.d(logTag, "onResume");
        // The screen in front takes the plug-in's event handler back, so a closed screen above it
        // no longer holds it.
        PluginManager.getInstance().setEventHandler(messageHandler);
        // Makes this screen's dialog host the shared current host before resuming it, so queued
        // dialogs appear on the screen now in front.
        DialogManager.resume(DialogManager.currentHost = dialogHelper);
        if (AgoraCallManager.isActive()) {
            // onCreate uses attach; here reattach is used because the screen may have lost the
            // call view while it was in the background.
            AgoraCallManager.reattach(this, MyApplication.dataConfig.getCallConfig());
        }


        // The key holds the user id, so each account has its own flag; contains is checked first
        // so a missing key is not read as a value.
        if (MyApplication.dataConfig.getCommentFlag() != 0&& PrefsUtil.contains("NeedComment" + MyApplication.getUserIdString())&&PrefsUtil.getBoolean("NeedComment" + MyApplication.getUserIdString())) {
            // Cleared before the screen opens so the evaluation screen appears once, not on every
            // later resume.
            PrefsUtil.putBoolean("NeedComment" + MyApplication.getUserIdString(), false);
            openActivity(EvaluateActivity.class);
        }
        checkHostEnable();
        // Records that the host, not the plug-in, is in front again.
        PluginManager.getInstance().getConfig().put("is_in_plugin",false);
    }
    /**
     * Re-enables the host unless the top activity is the Alipay H5 page or the WeChat pay entry
     * screen, so the host stays hidden while either payment page is showing.
     */
    protected void checkHostEnable() {
        String top = TopActivityResolver.getTopActivity(MyApplication.getInstance());
        if (!TextUtils.equals(top, H5PayActivity.class.getCanonicalName()) &&
                !TextUtils.equals(top, MyApplication.getInstance().getPackageName() + ".wxapi.WXPayEntryActivity")) {
            //不需要继续隐藏界面
            HostCommUtils.getInstance().setEnable();
        }
    }
    /**
     * Compares yyyy-MM-dd strings in the default locale. isNewUser is true only on the calendar
     * day stored as the registration date. The daily login is tracked at most once per day, and
     * only for a logged-in user: the first resume of a day stores the date, and later resumes that
     * day return early.
     */
    private void updateLoginDate() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String today = format.format(new Date());
        MyApplication.isNewUser = today.equals(PrefsUtil.getString("userRegistDate"));

        if (today.equals(PrefsUtil.getString("userLoginDate")) || MyApplication.user == null)
            return;
        PrefsUtil.putString("userLoginDate", today);
        //每日登录
        DailyLoginTracker.track();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);// 友盟--页面统计
        // 此时应用隐藏，再次恢复时，记录恢复情况
        MyApplication.mAppDidBecomeActive = true;
        Logger.d(logTag, "onPause");
        DialogManager.pause(dialogHelper);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so code run by the parent's onCreate already sees this
        // screen as the context.
        appContext = this;// 初始化appContext
        super.onCreate(savedInstanceState);
        PluginManager.getInstance().setEventHandler(messageHandler);
        MyApplication.add(this);
        // FLAG_SECURE blocks screenshots and keeps the window content out of the recent-apps
        // preview and non-secure displays.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        Logger.d(logTag, "onCreate");
        dialogHelper = DialogManager.create(this);

        if (AgoraCallManager.isActive()) {
            AgoraCallManager.attach(this, MyApplication.dataConfig.getCallConfig());
        }
        groupAnchorsReceiver=new GroupAnchorsReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_get_group_anchors_not_null");
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the screen.
        registerReceiver(groupAnchorsReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        // Removed from the application's screen list before the parent tears the screen down.
        MyApplication.remove(this);
        super.onDestroy();
        Logger.d(logTag, "onDestroy");

        unregisterReceiver(groupAnchorsReceiver);

        DialogManager.release(dialogHelper);
        // Nulled after release so the released host is not handed to DialogManager again.
        dialogHelper = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back presses go through onKeyDownDefault so subclasses can replace only the back
            // behaviour; other keys go straight to the parent.
            case KeyEvent.KEYCODE_BACK:
                return onKeyDownDefault(keyCode, event);

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Calls the parent's onKeyDown directly, skipping this class's switch, so an override can fall
     * back to it without recursion.
     */
    public boolean onKeyDownDefault(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 固定3s内点击2次返回键退出
     */
    private long lastBackPressTime = 0;

    /**
     * Presses at 10000 ms and 12000 ms differ by 2000, which is within 3000, so the app closes; a
     * second press at 14000 ms instead (4000 later) shows the toast again and starts a new window.
     */
    public void handleBackPress() {
        long currTime = System.currentTimeMillis();
        if (currTime - lastBackPressTime > 3000) {
            lastBackPressTime = currTime;
            showToast("再按一次退出程序");
        } else {
            MyApplication.doClose(getActivity());
        }
    }

    @Override
    public void onResponse(ResponseData response, int requestCode) {
        // Responses without a JSON body are dropped and never reach onRequestResult.
        JSONObject json = response.getJson();
        if (json != null) {
            // optInt gives 0 when "ret" is missing, so subclasses cannot tell a missing code from
            // an explicit 0.
            onRequestResult(json, json.optInt("ret"), requestCode);
        }
    }

    /**
     * Empty hook; subclasses override it to handle a parsed reply by request code.
     */
    public void onRequestResult(JSONObject json, int ret, int requestCode) {
    }

    @Override
    protected void onStop() {
        super.onStop();
        // 后台 对见面的处理
        if (!isAppInForeground()) {
            MyApplication.isBackstage = true;
            Logger.d("见面", "从前台进入后台");
            Intent stopIntent = new Intent(this, Receiver.class);
            stopIntent.setAction("stopNewsService");
            sendBroadcast(stopIntent);

            // 若用户已登录
            if (MyApplication.user != null)
                AnalyticsTracker.track(MyApplication.user, MyApplication.isNewUser);
        }
    }

    /**
     * Returns true only if a running process named after the package has foreground importance; a
     * null process list counts as background.
     */
    public boolean isAppInForeground() {
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * Guards against stacking the dialog; it is cleared only by the dismiss listener.
     */
    protected boolean rechargeDialogShowing = false;

    protected void showRechargeDialog() {
        if (rechargeDialogShowing)
            return;
        rechargeDialogShowing = true;
        // The dialog is built with the custom style, and the inflated layout is set on the window
        // later.
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.RechargeDialog).create();
        View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_recharge, null);
        view.findViewById(R.id.recharge_accept).setOnClickListener(v -> onRechargeAccept(dialog, v));
        view.findViewById(R.id.recharge_cancel).setOnClickListener(v -> onRechargeCancel(dialog, v));
        dialog.setOnDismissListener(this::onRechargeDialogDismiss);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // 300 by 230 dp, converted to pixels for this screen's density.
        lp.width = DpSpPxSwitch.dp2px(this, 300);
        lp.height = DpSpPxSwitch.dp2px(this, 230);
        dialog.getWindow().setAttributes(lp);
        dialog.setCanceledOnTouchOutside(false);
        // The dialog is skipped when the screen is finishing, because showing a window for a
        // screen that is going away fails.
        if (!isFinishing()) { //Do not show dialog after Activity onDestroy
            dialog.show();
            // The view is set after show(), because the dialog installs its own layout when first
            // shown and that would replace it otherwise.
            dialog.getWindow().setContentView(view);
            dialog.getWindow().setGravity(Gravity.CENTER);
        }
    }

    private void onRechargeAccept(AlertDialog dialog, View v) {
        dialog.dismiss();
        Intent intent = new Intent(this, RechargeVoiceActivity.class);
        // Tells the recharge screen, through this extra, where to go after a successful purchase;
        // returnClassAfterPay is cleared so an older return target is not used.
        intent.putExtra("int_jump_class_after_buy_coin_success", 3);
        MyApplication.returnClassAfterPay = null;
        startActivity(intent);
    }

    private static void onRechargeCancel(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    private void onRechargeDialogDismiss(DialogInterface dialog) {
        rechargeDialogShowing = false;
    }

    /**
     * Takes message codes from the plug-in: 102 opens a conversation with the message's Bundle, 98
     * shows a login-elsewhere toast, 104 logs out, and 99 fetches a new group call batch. Other
     * codes go to the default handler.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 102:
                    PluginManager.getInstance().openRongConversation(BaseActivity.this,msg.getData());
                    break;
                case 98:
                    OtherUtilities.showToastText(BaseActivity.appContext, "该账户在别的地方登陆，请重新登录");
                    break;
                case 104:
                    PluginManager.getInstance().LogOut();
                    break;
                case 99:
                    // msg.obj must be a Long for code 99, or the cast throws.
                    Logger.d("xiaolin"," ...启动群打招呼对话框... "+((Long) msg.obj).longValue());
                    new GroupCallModel().fetchNewBatch();
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    @Override
    public Resources getResources() {
        // setToDefaults sets fontScale to 1, so the system font-size setting does not scale this
        // app's text; this runs on every getResources call.
        Resources resources = super.getResources();
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }

    private class GroupAnchorsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "action_get_group_anchors_not_null":
                    // The group call screen is not shown over any screen listed below, while the
                    // plug-in is already enabled, while the host is disabled, or during a busy
                    // call. The phone binding and gift screens block it only for an actual VIP.
                    String mCurrentTop = TopActivityResolver.getTopActivity(MyApplication.getInstance());
                    if (PluginManager.getInstance().isEnabled()
                            || TextUtils.equals(mCurrentTop, H5PayActivity.class.getCanonicalName())
                            || TextUtils.equals(mCurrentTop, MyApplication.getInstance().getPackageName() + ".wxapi.WXPayEntryActivity")
                            || TextUtils.equals(mCurrentTop, QuickPayFcoinActivity.class.getCanonicalName())
                            || TextUtils.equals(mCurrentTop, RechargeVoiceActivity.class.getCanonicalName())
                            || TextUtils.equals(mCurrentTop, RechargeStampActivity.class.getCanonicalName())
                            || TextUtils.equals(mCurrentTop, VipActivity.class.getCanonicalName())
                            || TextUtils.equals(mCurrentTop, VipRenewActivity.class.getCanonicalName())
                            || TextUtils.equals(mCurrentTop, PayActivity1.class.getCanonicalName())
                            || TextUtils.equals(mCurrentTop, EventDetailsActivity.class.getCanonicalName())
                            || TextUtils.equals(mCurrentTop, TermsServiceActivity.class.getCanonicalName())
                            || TextUtils.equals(mCurrentTop, VideoCallActivity.class.getCanonicalName())
                            || TextUtils.equals(mCurrentTop, ChatSingleCallActivity.class.getCanonicalName())
                            || TextUtils.equals(mCurrentTop, LoadingActivity.class.getCanonicalName())
                            || (TextUtils.equals(mCurrentTop, GainCouponActivity.class.getCanonicalName()))
                            || (TextUtils.equals(mCurrentTop, PhoneBoundActivity.class.getCanonicalName()) && MyApplication.isActualVip())
                            || (TextUtils.equals(mCurrentTop, GiftActivity.class.getCanonicalName()) && MyApplication.isActualVip())
                            || !HostCommUtils.getInstance().getEnable()
                            || CallStateFlags.busy) {
                        return;
                    }
                    // The plug-in is enabled before the screen starts, so another broadcast
                    // arriving meanwhile hits the isEnabled check and returns early.
                    PluginManager.getInstance().setEnabled(true);
                    GroupCallActivity.start(BaseActivity.this);
                    break;
            }
        }
    }
}
