/*
 * Acts as the host side of a RePlugin-based live plugin: registered in init as the HostCallback,
 * it receives calls from the plugin and turns most of them into numbered messages on an injected
 * Handler, into IM calls through RongIM and ImManager, or into signaling calls through
 * AgoraCallManager and SignalingService. It also starts plugin activities by class name once
 * RePlugin reports com.boblive.plugin as installed. It checks, downloads and installs the plugin
 * on a worker thread, which reports each stage to a main-thread Handler that broadcasts progress
 * and updates a ProgressDialog. init must run first, and setEventHandler must be called before the
 * message-based callbacks do anything.
 */
package com.almetec.kdxpefb.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import app.core.MessageDispatcher;
import app.core.SdkInitializer;

import com.boblive.host.utils.Config;
import com.boblive.host.utils.HostCallback;
import com.boblive.host.utils.HostCommUtils;
import com.boblive.host.utils.HotBean;
import com.boblive.host.utils.UpdateInfoModelImpl;
import com.boblive.host.utils.UserInfoData;
import com.boblive.host.utils.UserMode;
import com.boblive.host.utils.common.CheckUtils;
import com.boblive.host.utils.common.FileUtil;
import com.boblive.host.utils.common.ILiveCloseListener;
import com.boblive.host.utils.common.MessageUtils;
import com.boblive.host.utils.common.OtherUtilities;
import com.boblive.host.utils.common.SharedPreferencesUtils;
import com.boblive.host.utils.mode.HttpType;
import com.google.gson.JsonObject;
import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.model.PluginInfo;
import com.almetec.kdxpefb.AppConfig;
import com.almetec.kdxpefb.activity.BaseActivity;
import com.almetec.kdxpefb.bean.User;
import com.almetec.kdxpefb.module.agoracall.manager.AgoraCallManager;
import com.almetec.kdxpefb.module.agoracall.service.SignalingService;
import com.almetec.kdxpefb.module.base.activity.LoadingActivity;
import com.almetec.kdxpefb.module.base.request.ApiRequest;
import com.almetec.kdxpefb.module.calling.activity.VideoGiftActivity;
import com.almetec.kdxpefb.module.calling.model.CallingArgs;
import com.almetec.kdxpefb.module.pay.activity.RechargeVoiceActivity;
import com.almetec.kdxpefb.module.user.activity.OthersHomeActivity;

import frame.analytics.AnalyticsTracker;
import frame.analytics.PluginAnalytics;
import frame.storage.PrefsUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class PluginManager implements HostCallback {

    /**
     * Plugin name passed to every RePlugin lookup, install check and createIntent call in this
     * class.
     */
    public static final String PLUGINAME = "com.boblive.plugin";
    /**
     * Package prefix joined with a relative path such as ".ui.welcome.WelcomeActivity" to build
     * the plugin activity class names given to RePlugin.createIntent.
     */
    public static final String BASE_PACKAGE_4_PLUGIN = "com.boblive.plugin.body";

    private PluginManager() {
    }


    private static class InstanceHolder {
        // 类只有在被使用时才被加载，而类加载是线程安全的
        private static PluginManager INSTANCE = new PluginManager();
    }

    public static PluginManager getInstance() {
        // Reading INSTANCE here is what first loads the holder class, so the single instance is
        // built on the first call and never rebuilt.
        return InstanceHolder.INSTANCE;
    }

    public static int sessionCount = 0;
    public static int stateFlag = 1;

    /**
     * Dialog shown while the plugin installs; it is set to null both by dismissProgress and by the
     * dialog's own cancel listener, so each use checks it for null.
     */
    private ProgressDialog progressDialog;
    /**
     * Main-thread Handler that receives the install stage messages (codes 1 to 5, matching
     * installState) from the worker thread; it is created once and reused by later
     * startPluginInstall calls.
     */
    private Handler downloadHandler;
    /**
     * Copied from the last startPluginInstall call; decides whether the handler shows toasts for
     * the finished and failed stages.
     */
    private boolean showProgress;
    /**
     * Latch set by sendErrorMsg and cleared by connectRongIM, so only one delayed retry message
     * 104 is queued until a login succeeds.
     */
    private boolean retryPending = false;
    private LoginCallback loginCallback;
    /**
     * True from the first download progress message until the handler processes stage 4, so the
     * "beginDownload" broadcast is sent once per download and the "pluginInstalled" broadcast plus
     * version toast in stage 4 happen only after a real download.
     */
    private boolean downloading = false;
    private boolean enabled = false;
    private long endTime = 0;
    private long startTime = 0;
    private boolean isInPlugin = false;

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isInPlugin() {
        return isInPlugin;
    }

    public void setInPlugin(boolean inPlugin) {
        isInPlugin = inPlugin;
    }

    public void startPluginInstallSimple(Context context) {
        // Starts the check-and-install flow without a progress dialog or status toasts.
        startPluginInstall(context, false);
    }

    public interface LoginCallback {
        void onLoginSuccess();
    }

    // 获取Context
    public Context getContext() {
        // All context access in this class goes through HostCommUtils, so it returns whatever
        // context was handed to HostCommUtils.init in init.
        return HostCommUtils.getInstance().getContext();
    }

    public Config getConfig() {
        // Key-value store shared with the plugin; init writes host_version and the other plugin
        // settings here, and later methods read city, sp_group_call and is_in_plugin from it.
        return HostCommUtils.getInstance().getSpConfig();
    }

    public void setEventHandler(Handler eventHandler) {
        // Without this call eventHandler stays null and the search, live, conversation, user info,
        // retry and load-success callbacks silently do nothing.
        this.eventHandler = eventHandler;
    }

    /**
     * Receives the codes this class posts: 101 open live (Bundle key "hotBean" holds HotBean
     * JSON), 102 open conversation, 103 open search, 104 retry after an error, 105 open user info,
     * 98 after logout and 99 one minute after a plugin login success.
     */
    private Handler eventHandler;

    @Override
    public void startSearchActivity() {
        // Message 103 carries no data; the owner of eventHandler decides what to open.
        if (eventHandler != null) {
            Message msg = new Message();
            msg.what = 103;
            eventHandler.sendMessage(msg);
        }
    }

    @Override
    public void startLiveActivity(HotBean hb) {
        if (eventHandler != null) {
            Message msg = new Message();
            msg.what = 101;

            Bundle b = new Bundle();
            // The HotBean is serialized to a JSON string because a Message Bundle cannot carry the
            // object itself.
            b.putString("hotBean", HotBean.getJsonString(hb));
            msg.setData(b);

            eventHandler.sendMessage(msg);
        }
    }

    public void openInvitePluginActivity(Context context, String jsonParam) {
        // When the plugin is not installed nothing happens and the caller is not told.
        if (RePlugin.isPluginInstalled(PLUGINAME)) {
            Intent i = RePlugin.createIntent(PLUGINAME, BASE_PACKAGE_4_PLUGIN + ".ui.videodating.InviteJoinRoomActivity");
            // The caller's JSON text is passed unparsed under the extra "message".
            i.putExtra("message", jsonParam);
            RePlugin.startActivity(context, i);
        }
    }

    @Override
    public void doPay(String s, int i, Handler handler, Activity activity) {

    }

    @Override
    public String getProductId() {
        // Fixed product id reported to the plugin.
        return "7";
    }

    @Override
    public int getUnreadMsgCount() {
        // Always reports zero unread messages to the plugin.
        return 0;
    }

    @Override
    public void openConversationWindow(Bundle bundle) {
        // The plugin's bundle is forwarded as-is as message 102's data.
        if (eventHandler != null) {
            Message msg = new Message();
            msg.what = 102;
            msg.setData(bundle);
            eventHandler.sendMessage(msg);
        }
    }

    @Override
    public void openUserInfoActivity(Bundle bundle) {
        // Same forwarding as openConversationWindow, with code 105.
        if (eventHandler != null) {
            Message msg = new Message();
            msg.what = 105;
            msg.setData(bundle);
            eventHandler.sendMessage(msg);
        }
    }

    public void openRongConversation(Context context, Bundle bundle) {
        RongIM.getInstance().startConversation(context, Conversation.ConversationType.PRIVATE, bundle.getString(""), bundle.getString("title"), bundle);
    }

    public void openOthersHome(BaseActivity context, Bundle bundle) {
        try {
            // A non-empty meetId opens the host's own profile screen; without one the plugin's
            // user space screen is used.
            String meetId = bundle.getString("meetId");
            if (!TextUtils.isEmpty(meetId)) {
                // The id is handed to OthersHomeActivity through preferences rather than the
                // intent; a meetId that is not a number throws here, is caught below, and no
                // screen opens.
                PrefsUtil.put("othersHome_userId", Long.parseLong(meetId));
                context.openActivity(OthersHomeActivity.class);
            } else {

                if (RePlugin.isPluginInstalled(PLUGINAME)) {
                    // Marks in the shared config that the user is entering the plugin before it
                    // starts.
                    getConfig().put("is_in_plugin", true);
                    Intent intent = RePlugin.createIntent(PLUGINAME, "com.boblive.plugin.body.ui.mine.UserSpaceActivity");
                    // Adds the host's current city to the caller's bundle, which is then passed
                    // whole under the "data" extra.
                    bundle.putString("city", MyApplication.getCity());
                    intent.putExtra("data", bundle);
                    RePlugin.startActivity(context, intent);
                    PluginAnalytics.trackUserSpaceOpen();
                } else {
                    Toast.makeText(context, "", Toast.LENGTH_LONG).show();
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * For resource i18n.
     *
     * @param resid String resource id.
     * @return the string, or null without a context.
     */
    @Override
    public String getString(int resid) {
        String result = null;
        if (getContext() != null) {
            result = getContext().getResources().getString(resid);
        }
        return result;
    }

    @Override
    public void sendErrorMsg() {
        // Clearing the user model first means the retry that message 104 triggers starts without
        // the old session data.
        HostCommUtils.getInstance().setmUserMode(null);
        if (eventHandler != null && !retryPending) {
            // Set before posting so repeated error calls within the two-second window, or until
            // connectRongIM runs, queue only one retry.
            retryPending = true;
            // Message 104 is delivered after 2 * 1000 = 2000 ms.
            eventHandler.sendEmptyMessageDelayed(104, 2 * 1000);
        }
    }

    @Override
    public void connectRongIM(Context context) {
        Logger.d("BaseManager", "自动登录成功");
        // A successful login reopens the latch so a later error can schedule a new retry.
        retryPending = false;
        if (loginCallback != null) {
            loginCallback.onLoginSuccess();
        }
    }


    @Override
    public void registerMessageType(Class<? extends MessageContent> aClass) {
        // The IM registration and chat-room calls below all delegate directly to the shared
        // ImManager instance.
        ImManager.instance.registerMessageType(aClass);
    }

    @Override
    public void addEventHandler(Handler eventHandler) {
        ImManager.instance.addEventHandler(eventHandler);
    }

    @Override
    public void removeEventHandler(Handler eventHandler) {
        ImManager.instance.removeEventHandler(eventHandler);
    }

    @Override
    public void joinChatRoom(String targetId, int messageCount, RongIMClient.OperationCallback callback) {
        ImManager.instance.joinChatRoom(targetId, messageCount, callback);
    }

    @Override
    public void quitChatRoom(RongIMClient.OperationCallback callback) {
        ImManager.instance.quitChatRoom(callback);
    }

    @Override
    public void sendMessage(MessageContent messageContent) {
        try {
            // Only TextMessage content is supported; any other type throws ClassCastException
            // here, which the catch below prints.
            TextMessage textMessage = (TextMessage) messageContent;
            // The target id is read from the message's extra, which must be JSON with a "targetId"
            // key; a missing or non-JSON extra throws JSONException and the message is not sent.
            String targetId = new JSONObject(textMessage.getExtra()).getString("targetId");
            final io.rong.imlib.model.Message message = io.rong.imlib.model.Message.obtain(targetId, Conversation.ConversationType.PRIVATE, textMessage);
            message.setContent(textMessage);
            // The send callbacks are empty, so send success and failure are not reported back to
            // the plugin.
            RongIM.getInstance().sendMessage(message, null, null, new IRongCallback.ISendMessageCallback() {
                @Override
                public void onAttached(io.rong.imlib.model.Message message) {
                }

                @Override
                public void onSuccess(io.rong.imlib.model.Message message) {
                }

                @Override
                public void onError(io.rong.imlib.model.Message message, RongIMClient.ErrorCode errorCode) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendUserModel(UserMode userModel) {
        // Stores the plugin's user model where openVideoChat and LogOut read it back.
        HostCommUtils.getInstance().setmUserMode(userModel);
    }

    @Override
    public String getAPKChannel() {
        // The channel comes from AppConfig and is the value the plugin receives as the APK
        // channel.
        return AppConfig.instance.channel;
    }

    @Override
    public int getPayCode(int type) {

        // Default used when no branch below assigns another value.
        int payCode = 1;

        // Each branch of this chain maps type 2 to one code and every other type to a second code;
        // the first branch whose contains test is true wins, and the final else gives 2 for type 2
        // and 1 otherwise.
        if ("".contains("skinPeeler")) {
            if (type == 2) {
                payCode = 5;
            } else {
                payCode = 1;
            }
        }
        else if ("".contains("cimob_offolive")) {
            if (type == 2) {
                payCode = 6;
            } else {
                payCode = 1;
            }
        }
        else if ("".contains("cimob_xmviolet")) {
            if (type == 2) {
                payCode = 7;
            } else {
                payCode = 1;
            }
        }
        else if ("".contains("legion_xmoptimus")) {
            if (type == 2) {
                payCode = 8;
            } else {
                payCode = 101;
            }
        }
        else if ("".contains("legion_cutleek")) {
            if (type == 2) {
                payCode = 9;
            } else {
                payCode = 102;
            }
        }
        else if ("".contains("bjmeet_pretty")) {
            if (type == 2) {
                payCode = 10;
            } else {
                payCode = 201;
            }
        }
        else if ("".contains("sgbrand_culture")) {
            if (type == 2) {
                payCode = 1211500;
            } else {
                payCode = 1111500;
            }
        }
        else if ("".contains("")) {
            if (type == 2) {
                payCode = 12;
            } else {
                payCode = 301;
            }
        }
        else if ("".contains("meimei_yulove")) {
            if (type == 2) {
                payCode = 13;
            } else {
                payCode = 302;
            }
        }
        else if ("".contains("lingai_gaybar")) {
            if (type == 2) {
                payCode = 14;
            } else {
                payCode = 303;
            }
        }
        else if ("".contains("kindsay_lovely")) {
            if (type == 2) {
                payCode = 1211400;
            } else {
                payCode = 1111400;
            }
        }
        else if ("".contains("heystone_cardpro")) {
            if (type == 2) {
                payCode = 1211600;
            } else {
                payCode = 1111600;
            }
        }
        else if ("".contains("juewo_nobody")) {
            if (type == 2) {
                payCode = 48;
            } else {
                payCode = 313;
            }
        }
        else if ("".contains("juewo_sakura")) {
            if (type == 2) {
                payCode = 1211200;
            } else {
                payCode = 1111200;
            }
        }
        else if ("".contains("jiuda_sunshine")) {
            if (type == 2) {
                payCode = 49;
            } else {
                payCode = 314;
            }
        }
        else if ("".contains("")) {
            if (type == 2) {
                payCode = 50;
            } else {
                payCode = 315;
            }
        }

        else if ("".contains("gaogu_butterfly")) {
            if (type == 2) {
                payCode = 1211300;
            } else {
                payCode = 1111300;
            }
        }
        else if ("".contains("yixiang_asshole")) {
            if (type == 2) {
                payCode = 1211100;
            } else {
                payCode = 1111100;
            }
        }
        else if ("".contains("infoflow_winter")) {
            if (type == 2) {
                payCode = 15;
            } else {
                payCode = 304;
            }
        }
        else if ("".contains("infoflow_summer")) {
            if (type == 2) {
                payCode = 19;
            } else {
                payCode = 309;
            }
        }
        else if ("".contains("infoflow_spring")) {
            if (type == 2) {
                payCode = 22;
            } else {
                payCode = 312;
            }
        }
        else if ("".contains("infoflow_autumn")) {
            if (type == 2) {
                payCode = 1220400;
            } else {
                payCode = 1120400;
            }
        }

        else if ("".contains("selfoperate_bdifeast")) {
            if (type == 2) {
                payCode = 1220500;
            } else {
                payCode = 1120500;
            }
        }
        else if ("".contains("selfoperate_bdifwest")) {
            if (type == 2) {
                payCode = 1220600;
            } else {
                payCode = 1120600;
            }
        }
        else if ("".contains("selfoperate_otherifin")) {
            if (type == 2) {
                payCode = 1220700;
            } else {
                payCode = 1120700;
            }
        }
        else if ("".contains("selfoperate_maybexx")) {
            if (type == 2) {
                payCode = 1221200;
            } else {
                payCode = 1121200;
            }
        }
        else if ("".contains("")) {
            if (type == 2) {
                payCode = 1220800;
            } else {
                payCode = 1120800;
            }
        }
        else if ("".contains("")) {
            if (type == 2) {
                payCode = 1221100;
            } else {
                payCode = 1121100;
            }
        }
        else if ("".contains("if_moreif_jungle")) {
            if (type == 2) {
                payCode = 1220900;
            } else {
                payCode = 1120900;
            }
        }
        else if ("".contains("if_moreif_nshape")) {
            if (type == 2) {
                payCode = 1221000;
            } else {
                payCode = 1121000;
            }
        }

        else if ("".contains("legion_highrisk")) {
            if (type == 2) {
                payCode = 17;
            } else {
                payCode = 307;
            }
        }
        else if ("".contains("legion_bumblebee")) {
            if (type == 2) {
                payCode = 18;
            } else {
                payCode = 308;
            }
        }

        else if ("".contains("legion_rodimus")) {
            if (type == 2) {
                payCode = 20;
            } else {
                payCode = 310;
            }
        }
        else if ("".contains("legion_optimus")) {
            if (type == 2) {
                payCode = 21;
            } else {
                payCode = 311;
            }
        }

        else if ("".contains("xx_maxxx_nitpick")) {
            if (type == 2) {
                payCode = 1230100;
            } else {
                payCode = 1130100;
            }
        }

        else if ("".contains("xx_maxxx_vagitus")) {
            if (type == 2) {
                payCode = 1230800;
            } else {
                payCode = 1130800;
            }
        }
        else if ("".contains("")) {
            if (type == 2) {
                payCode = 1230200;
            } else {
                payCode = 1130200;
            }
        }
        else if ("".contains("")) {
            if (type == 2) {
                payCode = 1230700;
            } else {
                payCode = 1130700;
            }
        }
        else if ("".contains("")) {
            if (type == 2) {
                payCode = 1230300;
            } else {
                payCode = 1130300;
            }
        }
        else if ("".contains("")) {
            if (type == 2) {
                payCode = 1230400;
            } else {
                payCode = 1130400;
            }
        }
        else if ("".contains("")) {
            if (type == 2) {
                payCode = 1230500;
            } else {
                payCode = 1130500;
            }
        }
        else if ("".contains("")) {
            if (type == 2) {
                payCode = 1230600;
            } else {
                payCode = 1130600;
            }
        }
        else if ("".contains("xx_otherxx_forest")) {
            if (type == 2) {
                payCode = 1230900;
            } else {
                payCode = 1130900;
            }
        }
        else if ("".contains("xx_otherxx_infinite")) {
            if (type == 2) {
                payCode = 1231000;
            } else {
                payCode = 1131000;
            }
        }

        else if ("".contains("wisdom_lasbar")) {
            if (type == 2) {
                payCode = 16;
            } else {
                payCode = 306;
            }
        }
        else if ("".contains("wisdom_tuodbar")) {
            if (type == 2) {
                payCode = 40;
            } else {
                payCode = 306;
            }
        }

        else if ("".contains("")) {
            if (type == 2) {
                payCode = 1250100;
            } else {
                payCode = 1150100;
            }
        }
        else if ("".contains("")) {
            if (type == 2) {
                payCode = 1250200;
            } else {
                payCode = 1150200;
            }
        }
        else if ("".contains("")) {
            if (type == 2) {
                payCode = 1250300;
            } else {
                payCode = 1150300;
            }
        }
        else if ("".contains("")) {
            if (type == 2) {
                payCode = 1250400;
            } else {
                payCode = 1150400;
            }
        }

        else {
            if (type == 2) {
                payCode = 2;
            } else {
                payCode = 1;
            }
        }
        return payCode;
    }

    @Override
    public void checkSignalingAlive(int mode) {
        // Nothing is done when the signaling manager is not running; mode 0 reconnects, mode 1
        // sends a keep-alive, and any other mode is ignored.
        if (AgoraCallManager.instance.isRunning()) {
            if (mode == 0) {
                AgoraCallManager.instance.connect(getContext(), MyApplication.dataConfig.getSignalingConfig());
            } else if (mode == 1) {
                AgoraCallManager.instance.keepAlive(getContext(), MyApplication.dataConfig.getSignalingConfig());
            }
        }
    }

    @Override
    public boolean isRechargeSuccess() {
        // Read-and-clear flag: a true value is reset to false before returning, so one successful
        // purchase is reported to the plugin only once.
        boolean b = PrefsUtil.getBoolean("TalkBuyCoinSuccess", false);
        if (b) {
            PrefsUtil.put("TalkBuyCoinSuccess", false);
        }
        return b;
    }

    @Override
    public void openPresentDialog(Activity context, Bundle data) {
        // The gift screen takes its four arguments from the plugin's Bundle keys targetId, url,
        // nickname and callId.
        VideoGiftActivity.start(context, data.getString("targetId"), data.getString("url"), data.getString("nickname"), data.getString("callId"));
    }

    @Override
    public double getUserCoins() {
        return MyApplication.user.getCoins();
    }

    @Override
    public void setUserCoins(double coins) {
        // The sign picks the argument slot: a non-negative value goes in the second slot, a
        // negative one goes as its absolute value in the third, for example -30 passes 30 in the
        // third slot.
        if (coins >= 0) {
            MyApplication.refreshCurrentBalance(null, coins, null);
        } else {
            MyApplication.refreshCurrentBalance(null, null, Math.abs(coins));
        }
    }

    @Override
    public void onEvent(int eventType, String... args) {
        // Plugin events are forwarded unchanged to the host's analytics.
        PluginAnalytics.onEvent(eventType, args);
    }

    @Override
    public void LogOut() {
        // Dispatches an empty message with object name "loginOut" and code -110 so host listeners
        // learn of the logout before the IM connection is closed.
        io.rong.imlib.model.Message message = new io.rong.imlib.model.Message();
        message.setObjectName("loginOut");
        MessageDispatcher.getInstance().dispatch(message, -110);
        AnalyticsTracker.track(MyApplication.user, MyApplication.isNewUser);
        // A failed disconnect is only logged, so the rest of the logout still runs.
        try {
            Logger.d("RongIM.getInstance().disconnect();", "RongIM.getInstance().disconnect();:");
            RongIM.getInstance().disconnect();
            Logger.d("RongIM.getInstance().disconnect();", "RongIM.getInstance().disconnect():成功");
        } catch (Exception e) {
            Logger.d("RongIM.getInstance().disconnect();", "RongIM.getInstance().disconnect():异常");
        }
        // The logout flag and the cleared user model are written even when no activity context is
        // available.
        PrefsUtil.put("loginOut", true);
        HostCommUtils.getInstance().setmUserMode(null);
        // The app-level cleanup, the restart at LoadingActivity and message 98 happen only when
        // BaseActivity holds a context to start the activity from.
        if (BaseActivity.appContext != null) {
            MyApplication.loginOut();
            PrefsUtil.put("News_clear", true);
            Intent intent = new Intent(getContext(), LoadingActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing LoadingActivity
            // instance in the task.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            BaseActivity.appContext.startActivity(intent);
            PrefsUtil.put("is_regist_new", false);
            if (HostCommUtils.getInstance().getmUserMode() != null) {
                HostCommUtils.getInstance().getmUserMode().setSs("");
            }
            eventHandler.sendEmptyMessage(98);
        }
    }

    @Override
    public boolean isVip() {
        return MyApplication.isActualVip();
    }

    @Override
    public void insertRongMessage(String str, TextMessage textMessage, String currentPhoneNumber, String childTargetId) {
        JSONObject extra = null;
        String sextra = null;
        try {
            // The call text is wrapped as {"extracall": str}; if building the JSON fails, the
            // message's extra is set to null.
            extra = new JSONObject();
            extra.put("extracall", str);
            sextra = extra.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        textMessage.setExtra(sextra);
        // 插入数据库消息表
        RongIM.getInstance().insertMessage(Conversation.ConversationType.PRIVATE, currentPhoneNumber, childTargetId, textMessage);
    }

    /******************************************************************************************
     *                         ---------------插件方法开始----------------
     ******************************************************************************************/

    public void openVideoChat(final Context context, String roomId, JSONObject message) {
        if (RePlugin.isPluginInstalled(PLUGINAME)) {
            // The plugin must have sent a user model first; a null model here throws before the
            // activity starts.
            UserMode userMode = HostCommUtils.getInstance().getmUserMode();
            // Sets the current RongIM user from the user model so the plugin's chat shows the
            // right name and avatar.
            RongIM.getInstance().setCurrentUserInfo(
                    new UserInfo(userMode.getRcId(), userMode.getNickname(), Uri.parse(
                            userMode.getAvatar())));
            Intent i = RePlugin.createIntent(PLUGINAME, BASE_PACKAGE_4_PLUGIN + ".ui.video1to1.VideoChatViewActivity");
            // NEW_TASK lets this start work from a non-activity context; CLEAR_TOP removes
            // anything above an existing instance of the chat screen.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("userId", message.optString("user_id"));
            i.putExtra("nickname", message.optString("nickname"));
            i.putExtra("imgUrl", message.optString("head_url"));
            i.putExtra("", message.optString(""));
            i.putExtra("roomId", roomId);
            i.putExtra("callId", message.optString("call_id"));
            // The city is read from the shared config, with an empty string when absent.
            i.putExtra("city", getConfig().getString("city", ""));

            // Call type: 0 by default, 1 when the message has an "isPlugin" key and 2 when it has
            // "isServer"; "isPlugin" is tested first, so it wins when both keys are present.
            int type = 0;
            if (message.has("isPlugin")) {
                type = 1;
            } else if (message.has("isServer")) {
                i.putExtra("policyId", message.optString("policyId")); //政策投放
                type = 2;
            }
            i.putExtra("type", type);
            RePlugin.startActivity(context, i);
        }
    }

    public void openVideoDating(Context context, Bundle bundle) {
        if (RePlugin.isPluginInstalled(PLUGINAME)) {
            Intent i = RePlugin.createIntent(PLUGINAME, BASE_PACKAGE_4_PLUGIN + ".ui.videodating.VideoDatingActivity");
            // Room id, enter id and cost come from the caller's Bundle; missing keys become 0 or
            // null by the Bundle getter defaults.
            i.putExtra("roomId", bundle.getLong("roomId"));
            i.putExtra("enterId", bundle.getString("enterId"));
            i.putExtra("mCost", bundle.getInt("mCost"));
            RePlugin.startActivity(context, i);
        } else {
            Toast.makeText(context, "", Toast.LENGTH_LONG).show();
        }
    }

    public String getPluginVersion() {
        // Builds "high.low.version" from the installed plugin info, for example interface APIs 1
        // and 2 with version 30 give "1.2.30"; without plugin info it returns "1.0.0".
        PluginInfo pluginInfo = RePlugin.getPluginInfo(PLUGINAME);
        if (pluginInfo != null) {
            return pluginInfo.getHighInterfaceApi() + "." + pluginInfo.getLowInterfaceApi() + "." + pluginInfo.getVersion();
        }else{
            return "1.0.0";
        }
    }

    public void setCurrentActivity(Activity currentActivity) {
        // Tracked so getLiveCloseListener can hand the current gift screen to the plugin.
        this.currentActivity = currentActivity;
    }

    @Override
    public ILiveCloseListener getLiveCloseListener() {
        if (currentActivity != null) {
            // Only a VideoGiftActivity is returned, cast to ILiveCloseListener; any other current
            // activity, or none, gives null.
            if (currentActivity instanceof VideoGiftActivity) {
                return (ILiveCloseListener) currentActivity;
            }
        }
        return null;
    }

    private Activity currentActivity;

    @Override
    public void sendPluginLoginResult(int resultCode, long loginEndTime) {
        // Result code 19 is handled as login success and 20 as failure; any other code is ignored.
        if (resultCode == 19) {
            // The delayed load-success message is scheduled only when the config's sp_group_call
            // value is 1.
            if (1 == getConfig().getInt("sp_group_call", 0)) {
                onPluginLoadSuccess(loginEndTime);
            }
            // Broadcast "pluginLoginSuccess" with the login end time under "endTime" for host
            // receivers.
            Intent it = new Intent();
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            it.setAction("pluginLoginSuccess");
            it.putExtra("endTime", loginEndTime);
            getContext().sendBroadcast(it);
            PluginAnalytics.trackLoginSuccess();
        } else if (resultCode == 20) {
            Intent it = new Intent();
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            it.setAction("pluginLoginFail");
            getContext().sendBroadcast(it);
            PluginAnalytics.trackLoginFail();
        }
    }

    @Override
    public void openRechargeActivity(Activity context, int payCode) {
        // The payCode argument is not read; the same recharge screen opens with jump code 3, and
        // the after-pay return class is cleared so the recharge screen has none to go back to.
        Intent intentBuyVoice = new Intent(context, RechargeVoiceActivity.class);
        intentBuyVoice.putExtra("int_jump_class_after_buy_coin_success", 3);
        MyApplication.returnClassAfterPay = null;
        context.startActivity(intentBuyVoice);
    }

    @Override
    public void openVideoPayActivity(Activity context, Bundle bundle) {
        // The Bundle argument is not read; this opens the same recharge screen as
        // openRechargeActivity.
        Intent intentBuyVoice = new Intent(context, RechargeVoiceActivity.class);
        intentBuyVoice.putExtra("int_jump_class_after_buy_coin_success", 3);
        MyApplication.returnClassAfterPay = null;
        context.startActivity(intentBuyVoice);
    }

    @Override
    public void sendSignature(int type, Map<String, Object> saveData) {
        // Reconnects the signaling client first when it is running, before any signal is sent.
        if (AgoraCallManager.instance.isRunning()) {
            AgoraCallManager.instance.connect(getContext(), MyApplication.dataConfig.getSignalingConfig());
        }

        // callId, channel and userId must be present in every call; a missing key makes toString
        // throw NullPointerException before any signal goes out.
        String cid = saveData.get("callId").toString();
        String channel = saveData.get("channel").toString();
        String userId = saveData.get("userId").toString();
        // Type 0 invites, 1 accepts, 2 refuses, 3 ends, 4 sends a message and 5 sends a connection
        // request; any other type sends nothing after the reconnect step.
        switch (type) {
            case 0:
                // The invite payload carries the caller's id, nickname, avatar, the call id, the
                // strategy id, needWait "1" and the city; strategyId and city must be in saveData.
                JsonObject jsonObj = new JsonObject();
                User user = MyApplication.user;
                jsonObj.addProperty("user_id", user.getUserId().toString());
                jsonObj.addProperty("nickname", user.getNickname());
                jsonObj.addProperty("head_url", user.getHeadUrl());
                jsonObj.addProperty("call_id", cid);
                jsonObj.addProperty("strategyId", saveData.get("strategyId").toString());
                jsonObj.addProperty("needWait", "1");
                String city = saveData.get("city").toString();
                // A city that CheckUtils treats as empty is sent as an empty string.
                jsonObj.addProperty("city", CheckUtils.stringIsEmpty(city) ? "" : city);
                SignalingService.instance.channelInviteUser2(channel, userId, jsonObj.toString());
                break;
            case 1:
                SignalingService.instance.channelInviteAccept(channel, userId, 0, "");
                break;
            case 2:
                // The refusal remark stays empty unless saveData has isBusy equal to "1", in which
                // case it becomes {"isBusy":"1"}.
                String remark = "";
                if (saveData.get("isBusy") != null && TextUtils.equals(saveData.get("isBusy").toString(), "1")) {
                    JSONObject object = new JSONObject();
                    try {
                        object.put("isBusy", "1");
                        remark = object.toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                SignalingService.instance.channelInviteRefuse(channel, userId, 0, remark);
                break;
            case 3:
                Logger.d("jdoe", "come here to send end signal");
                SignalingService.instance.channelInviteEnd(channel, userId, 0);
                break;
            case 4:
                Logger.d("jdoe", "come here to send message");
                // The message text comes from saveData's "message" key and is sent straight to
                // userId.
                SignalingService.instance.messageInstantSend(userId, 0, saveData.get("message").toString(), "");
                break;

            case 5:
                Logger.d("", "spectator apply connection");

                // These values are cast to String, so a non-String value under any of these keys
                // throws ClassCastException.
                String key = (String) saveData.get("key");
                String recordId = (String) saveData.get("recordId");
                String userName = (String) saveData.get("nickname");
                String destId = (String) saveData.get("destId");

                String avatarUrl = (String) saveData.get("avatar");
                // Builds the request payload with type, record id, requesting user id, avatar and
                // nickname; it is sent to destId, not to userId.
                JsonObject jsonAddon = new JsonObject();
                jsonAddon.addProperty("type", key);
                jsonAddon.addProperty("recordId", recordId);
                jsonAddon.addProperty("userId", userId);
                jsonAddon.addProperty("avatar", avatarUrl);
                jsonAddon.addProperty("nickname", userName);

                SignalingService.instance.messageInstantSend(destId, 0, jsonAddon.toString(), "");
                break;
        }
    }


    /******************************************************************************************
     *                         ---------------插件方法结束----------------
     ******************************************************************************************/

    //插件是否安装
    public boolean isPluginInstalled() {
        // Same check the plugin launch methods use.
        return RePlugin.isPluginInstalled(PLUGINAME);
    }


    //进入插件
    public void jumpToWelcome(final Activity context, boolean autoFinish, boolean isLogin) {

        // Passes the host login state to the plugin's welcome screen: user id, token, auto-finish
        // flag, device IMEI and login flag.
        if (RePlugin.isPluginInstalled(PLUGINAME)) {
            Intent i = RePlugin.createIntent(PLUGINAME, BASE_PACKAGE_4_PLUGIN + ".ui.welcome.WelcomeActivity");
            i.putExtra("userid", MyApplication.getUserIdValue().toString());
            i.putExtra("token", MyApplication.getToken());
            i.putExtra("AutoFinish", autoFinish);
            i.putExtra("imei", MyApplication.phoneInfo.imei);
            i.putExtra("isLogin", isLogin);
            Logger.d("info", "come here to jump");
            RePlugin.startActivity(context, i);
        } else {
            Toast.makeText(context, "com.boblive.plugin 未安装", Toast.LENGTH_LONG).show();
            // When the plugin is missing, only a VIP user triggers a background install, without a
            // dialog or status toasts.
            if (MyApplication.isActualVip()) {
                startPluginInstall(context, false);
            }

        }
    }

    public String getAppVersionName(Context context) {
        // Returns null when the package lookup fails.
        String versionName = null;
        PackageManager packageManager = context.getPackageManager();
        try {
            versionName = packageManager.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static String getRongAppKey(Context context) {
        String appKey = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(com.qihoo360.replugin.a.b.g(), PackageManager.GET_META_DATA);
            // Reads the RONG_CLOUD_APP_KEY meta-data entry; the result stays an empty string when
            // the package lookup fails.
            appKey = appInfo.metaData.getString("RONG_CLOUD_APP_KEY");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appKey;
    }

    // 宿主初始化函数
    public void init(Application application) {
        // 初始化SharedPreferences工具类，后面会从这里获取账号、token等信息
        SharedPreferencesUtils.init(application);
        String host = "www.service.example";
        String version = "1.2";
        // The saved network config is read from SharedPreferences, which is why that store is
        // initialized first.
        String netConfig = SharedPreferencesUtils.getString("netconfig", "", "");
        // HostCommUtils must be initialized before the callback and config calls below, because
        // getConfig and getContext read from it.
        HostCommUtils.getInstance().init(application, host, version, netConfig);

        // 配置回调函数
        HostCommUtils.getInstance().setHostCallback(this);

        SdkInitializer.getInstance().init(application);

        // Publishes the host's version name to the plugin through the shared config.
        getConfig().put("host_version", getAppVersionName(application));

        // Fixed plugin settings written on every start.
        getConfig().put("boblive_version", 4);
        getConfig().put("boblive_KEY", "");
        getConfig().put("isSupportLovePrice", "0");
        // 初始化最后通话用户ID
        HostCommUtils.getInstance().setLastCallingUserId("");
        HostCommUtils.getInstance().setEnable();
        // Each start resets the in-plugin flag that openOthersHome sets.
        getConfig().put("is_in_plugin", false);

    }

    private void copyFile(Context context, String pathFrom, String fileNameTo) {
        FileInputStream is = null;
        FileOutputStream os = null;

        try {
            is = new FileInputStream(pathFrom);
            // The copy goes into the app's private files directory under fileNameTo, replacing any
            // file of that name.
            os = context.openFileOutput(fileNameTo, Context.MODE_PRIVATE);
            // Copies in 1024-byte chunks until read returns -1 at end of stream.
            byte[] b = new byte[1024];
            int n;
            while ((n = is.read(b)) != -1) {
                os.write(b, 0, n);
            }
            os.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
                os.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public PluginInfo installPluginFile(Context context, String pFileFromPath, String pFileToName) {
        // The destination is the app files directory, the same place copyFile writes to.
        String filePath = context.getFilesDir().getAbsolutePath() + File.separator + pFileToName;
        File file = new File(filePath);
        if (file.exists()) {
            com.qihoo360.replugin.utils.c.h(file);
        }

        copyFile(context, pFileFromPath, pFileToName);

        // 安装前务必先确认文件存在
        PluginInfo info = null;
        // Installs only if the copy produced the file, so a failed copy returns null without
        // calling RePlugin.
        if (file.exists()) {
            info = RePlugin.install(filePath);
        }
        // The source path is acted on only after RePlugin returned plugin info.
        if (info != null) {
            File oldFile = new File(pFileFromPath);
            if (oldFile.exists()) {
                com.qihoo360.replugin.utils.c.h(oldFile);
            }
        }
        return info;
    }

    public String getBrand() {
        return Build.BRAND;
    }

    public String getModel() {
        return Build.MODEL;
    }

    public int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    public String getOsRelease() {
        return Build.VERSION.RELEASE;
    }

    public String getNetworkName(Context context) {
        String s = "";
        // Only type 1 gives "WIFI"; no network and every mobile class give an empty string.
        int networkType = getNetworkType(context);
        switch (networkType) {
            case 1:
                s = "WIFI";
                break;
            case 0:
            case 2:
            case 3:
            case 4:
            default:
                s = "";
        }
        return s;
    }

    // 0: 无网络, 1: WIFI, 2: 2G, 3: 3G, 4: 4G, 5: 其他
    private static int getNetworkType(Context context) {
        // Returns 0 when the service is missing or no active network is available.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return 0;
        }
        NetworkInfo activeNet = manager.getActiveNetworkInfo();
        if (activeNet == null || !activeNet.isAvailable()) {
            return 0;
        } else {
            // Wi-Fi counts as connected while it is CONNECTED or CONNECTING, before the mobile
            // type is checked.
            NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifiInfo != null) {
                NetworkInfo.State state = wifiInfo.getState();
                if (state != null) {
                    if (state == NetworkInfo.State.CONNECTED
                            || state == NetworkInfo.State.CONNECTING) {
                        return 1;
                    }
                }
            }
            TelephonyManager tel = (TelephonyManager) context.getSystemService(
                    Context.TELEPHONY_SERVICE);
            // Maps the telephony type to a generation class: GPRS, EDGE, CDMA, 1xRTT and IDEN give
            // 2, UMTS, HSPA variants, EVDO and EHRPD give 3, LTE gives 4 and any other type gives
            // 5.
            switch (tel.getNetworkType()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return 2;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return 3;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return 4;
                default:
                    return 5;
            }
        }
    }

    public String getAbis() {
        StringBuilder abis = new StringBuilder();
        String[] values;
        // From Lollipop on, the full ABI list is used; earlier versions give only the two legacy
        // ABI fields.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            values = Build.SUPPORTED_ABIS;
        } else {
            values = new String[]{Build.CPU_ABI, Build.CPU_ABI2};
        }
        for (String item : values) {
            // Each entry is followed by a comma, so the result ends with one, for example
            // "arm64-v8a,armeabi-v7a,".
            abis.append(item).append(',');
        }
        return abis.toString();
    }

    public boolean isUrlValid(String url) {
        // An empty or null URL gives false without calling startsWith.
        return !CheckUtils.stringIsEmpty(url) && url.startsWith("");
    }

    public void updateUserInfo(final UserInfoData oldUserData, final UserInfoData newUserData) throws JSONException {
        ApiRequest request = new ApiRequest();
        request.setUrl("spectator/updateSpectatorInfo.do");
        request.setApiType(HttpType.UPDATE_USER_INFO);

        // Set when any field differs; only changed fields are added to the request.
        boolean isDif = false;

        // String fields are compared with equals on the new data's values, so those getters must
        // not return null.
        if (!newUserData.getNickName().equals(oldUserData.getNickName())) {
            request.put("nickName", newUserData.getNickName());
            isDif = true;
        }

        // Numeric fields are compared with != and sent as strings, for example a height change
        // from 170 to 175 adds "height" = "175".
        if (newUserData.getBirth() != oldUserData.getBirth()) {
            request.put("birthday", newUserData.getBirth() + "");
            isDif = true;
        }

        if (!newUserData.getSign().equals(oldUserData.getSign())) {
            request.put("signature", newUserData.getSign());
            isDif = true;
        }

        if (newUserData.getRelationship() != oldUserData.getRelationship()) {
            request.put("emotional_state", newUserData.getRelationship() + "");
            isDif = true;
        }

        if (!newUserData.getPersonality().equals(oldUserData.getPersonality())) {
            request.put("temperament", newUserData.getPersonality());
            isDif = true;
        }

        if (newUserData.getHeight() != oldUserData.getHeight()) {
            request.put("height", newUserData.getHeight() + "");
            isDif = true;
        }

        if (newUserData.getWeight() != oldUserData.getWeight()) {
            request.put("weight", newUserData.getWeight() + "");
            isDif = true;
        }

        if (!newUserData.getHobby().equals(oldUserData.getHobby())) {
            request.put("hobby", newUserData.getHobby());
            isDif = true;
        }

        if (!newUserData.getPlace().equals(oldUserData.getPlace())) {
            request.put("places", newUserData.getPlace());
            isDif = true;
        }

        if (!newUserData.getJob().equals(oldUserData.getJob())) {
            request.put("job", newUserData.getJob());
            isDif = true;
        }

        // An avatar URL change marks the data as changed but adds no parameter, so only the saved
        // JSON and the request's other fields reflect it.
        if (!newUserData.getAvatar().getPicUrl().equals(oldUserData.getAvatar().getPicUrl())) {
            isDif = true;
        }

        if (isDif) {
            // The new data is saved to the shared config before the request is sent, whatever the
            // request's outcome.
            getConfig().put("user_info_json", newUserData.getJsonObjectFromData().toString());
            new UpdateInfoModelImpl().updateUserInfo(request);
        }
    }

    public void updateThumb(String originUrl) {
        new UpdateInfoModelImpl().updateThumb(originUrl);
    }

    public PluginListener pluginListener = null;

    public interface PluginListener {

    }

    public void onPluginLoadSuccess(long loginEndTime) {
        Logger.d("mlee", " ....BaseManager.......MSG_WHAT_PLUGIN_LOAD_SUCCESS..............." + loginEndTime);
        if (eventHandler != null) {
            // The load-success message 99 is sent 60000 ms (one minute) after the login result,
            // with loginEndTime boxed as a Long in msg.obj.
            eventHandler.postDelayed(() -> {
                Message msg = eventHandler.obtainMessage();
                msg.what = 99;
                msg.obj = loginEndTime;
                msg.sendToTarget();
            }, 60000);
        }
    }

    // 插件安装相关, 状态: 0 初始, 1 下载中, 2 下载完成正在安装, 3 安装成功, 4 已安装, 5 安装失败
    private int installState = 0;
    /**
     * Worker running installPlugin; set back to null by installPlugin when it ends, and checked
     * together with installState so only one install runs at a time.
     */
    Thread installThread = null;

    private void showProgressMessage(String message) {
        // Updates the text only while the dialog is showing, so stage messages are dropped when no
        // dialog was requested.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage(message);
        }
    }

    private void dismissProgress() {
        if ((progressDialog != null) && (progressDialog.isShowing())) {
            progressDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so the next startPluginInstall builds a
        // new one.
        progressDialog = null;
    }

    public boolean isTopActivity(Context context, String cmdName) {
        ActivityManager manager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Compares only the top activity of the first running task with the full class name in
        // cmdName.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
        if (runningTaskInfos != null && runningTaskInfos.size() > 0) {
            if (cmdName.equals(runningTaskInfos.get(0).topActivity.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public void startPluginInstall(final Context context, boolean showPro) {
        showProgress = showPro;
        if (showProgress) {
            if (progressDialog == null) {
                // The cancel listener clears the field, so a dialog the user dismissed is rebuilt
                // on the next call.
                progressDialog = ProgressDialog.show(context, "正在安装直播插件...", "", true, true,
                        (dialog) -> progressDialog = null);
            } else if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
        if (downloadHandler == null) {
            // The no-argument Handler binds to the calling thread's Looper, so the first call must
            // come from a thread that has one, normally the main thread.
            downloadHandler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // Stage 1 comes from sendProgress, with arg1 and arg2 as the current and total
                    // amounts.
                    if (msg.what == 1) {// 正在下载插件

                        if (!downloading) {// 第一次
                            downloading = true;
                            Intent it = new Intent();
                            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            it.setAction("beginDownload");
                            it.putExtra("progress", 0);
                            getContext().sendBroadcast(it);
                            PluginAnalytics.trackDownloadBegin();
                        }

                        // For example arg1 512 and arg2 2048 give 512 * 100 / 2048 = 25%.
                        showProgressMessage("正在下载直播插件：" + (msg.arg1 * 100 / msg.arg2) + "%");
                    } else if (msg.what == 2) {// 下载完成，正在安装
                        PluginAnalytics.trackInstallStart();
                        PluginAnalytics.trackInstallProgress();
                        showProgressMessage("正在安装插件...");
                    } else if (msg.what == 3) {// 安装成功
                        PluginAnalytics.trackInstallSuccess();
                        Intent it = new Intent();
                        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        it.setAction("pluginInstalled");
                        getContext().sendBroadcast(it);
                        showProgressMessage("安装成功，正在启动...");
                    } else if (msg.what == 4) {// 已安装

                        // Shown only after a real download, since the no-update path also reaches
                        // stage 4 but leaves downloading false.
                        if (downloading) { // 第一次安装成功
                            Intent it = new Intent();
                            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            it.setAction("pluginInstalled");
                            getContext().sendBroadcast(it);
                            if (showProgress) {
                                OtherUtilities.showToastText(context, "插件版本已更新到：" + msg.obj);
                            }
                            downloading = false;
                        }

                        dismissProgress();
                        // Back to state 0, which together with a null installThread allows the
                        // next startPluginInstall to start a new install.
                        installState = 0;
                    } else if (msg.what == 5) {// 安装失败
                        if (showProgress) {
                            // Stage 5 resets the state to 0 like stage 4, so a failed install can
                            // be retried.
                            OtherUtilities.showToastText(context, "");
                        }
                        dismissProgress();
                        installState = 0;
                    }
                }

            };
        }
        // A new install starts only when none is running; otherwise a progress toast is shown if
        // requested.
        if (installState == 0 && installThread == null) {
            InstallCallback installCallback = new InstallCallback() {

                @Override
                public void onInstalled(PluginInfo pluginInfo) {
                    // Stage 4 is sent with the installed plugin's version as the message object,
                    // which the handler shows in its update toast.
                    installState = 4;
                    if (downloadHandler != null) {
                        downloadHandler.sendMessage(MessageUtils.getMessage(4,
                                getPluginVersion()));
                    }
                }

                @Override
                public void onFailed() {
                    installState = 5;// 安装失败
                    if (downloadHandler != null) {
                        PluginAnalytics.trackInstallFailure();
                        downloadHandler.sendEmptyMessage(5);
                    }
                }
            };
            // Download progress reaches the handler through sendProgress, which tags each message
            // with the current installState.
            PluginUpdater.ProgressListener listener = this::sendProgress;
            // The network check, download and install run off the main thread; all UI work happens
            // in downloadHandler.
            installThread = new Thread(() -> installPlugin(context, listener, installCallback));
            installThread.start();
        } else {
            // 插件正在下载中
            if (showProgress) {
                OtherUtilities.showToastText(context, "正在下载安装直播插件...");
            }
        }
    }

    private void sendProgress(int cur, int max) {
        // Both amounts are divided by 1000 before being packed into arg1 and arg2; the message
        // code is the current installState, which is 1 while downloading.
        Message m = Message.obtain(downloadHandler, installState, cur / 1000, max / 1000);
        if (downloadHandler != null) {
            downloadHandler.sendMessage(m);
        }
    }

    private void installPlugin(Context context, PluginUpdater.ProgressListener listener,
                              InstallCallback installCallback) {
        Logger.d("info", "come here to install plugin");
        // State 1 before the update check, so progress messages sent during the download carry
        // code 1.
        installState = 1;
        String appVersion = "";
        PackageManager packageManager = context.getPackageManager();
        try {
            appVersion = packageManager.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        PluginInfo pluginInfo = RePlugin.getPluginInfo(PluginManager.PLUGINAME);
        // Both the host version name and the installed plugin version are sent in the update
        // check.
        String pluginVersion = getPluginVersion();

        Logger.d("info",
                "checkPluginNewVersion checkePluginVer v:"+appVersion+""+pluginVersion+"");

        ApiRequest request = new ApiRequest();
        request.setApiType(HttpType.CHECK_UPDATE).setUrl("noss/checkUpdate.do");
        Logger.d("url", "this is check update url : "+ request.getUrl());
        CallingArgs pluginUpdateData = PluginUpdater.checkUpdate(context, request.getUrl(), appVersion, pluginVersion, "1");
        // No update data, or an empty anchorId, counts as no new version: the installed plugin
        // info is reported as installed, which reaches stage 4 and closes the dialog.
        if (pluginUpdateData == null || TextUtils.isEmpty(pluginUpdateData.anchorId)) {
            Logger.d("info",
                    "checkPluginNewVersion 没有新版本");
            installState = 0;
            installCallback.onInstalled(pluginInfo);

            installThread = null;
        } else {

            Logger.d("info", "checkPluginNewVersion pluginUpdateData pver: " + pluginUpdateData.roomId + " purl: " + pluginUpdateData.anchorId);

            // 下载插件到本地
            PluginUpdater.download(pluginUpdateData.anchorId, listener);

            // 下载完成，开始安装
            installState = 2;
            downloadHandler.sendEmptyMessage(installState);

            String targetPath = PluginUpdater.getDownloadPath();
            File pluginFile = new File(targetPath);
            // A missing downloaded file is treated as an install failure.
            if (pluginFile.exists()) {
                PluginInfo info = RePlugin.install(pluginFile.getAbsolutePath());
                if (info != null) {
                    // Stage 3 is sent before onInstalled, so the handler shows the success text
                    // before stage 4 closes the dialog.
                    installState = 3;
                    downloadHandler.sendEmptyMessage(installState);
                    if (installCallback != null) {
                        installCallback.onInstalled(info);
                    }
                    installThread = null;
                } else {
                    if (installCallback != null) {
                        //安装失败，要删除本地插件
                        try {
                            // A file RePlugin failed to install is deleted so the next attempt
                            // downloads it again.
                            FileUtil.delFile(PluginUpdater.getDownloadPath());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // State goes to 0 before onFailed, which then sets 5 and sends stage 5.
                        installState = 0;// 安装失败
                        installCallback.onFailed();
                        installThread = null;
                    }
                }
            } else {
                installState = 0;// 安装失败
                installCallback.onFailed();
                installThread = null;
            }
        }

    }

}
