package com.almetec.kdxpefb;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.almetec.kdxpefb.module.agoracall.manager.AgoraCallManager;
import com.almetec.kdxpefb.module.base.activity.LoadingActivity;
import com.almetec.kdxpefb.module.base.view.CallStateFlags;
import com.almetec.kdxpefb.module.base.view.popup.host.PopupDialogHost;
import com.almetec.kdxpefb.module.base.view.popup.manager.DialogManager;
import com.almetec.kdxpefb.module.calling.activity.GroupCallActivity;
import com.almetec.kdxpefb.module.pay.activity.EvaluateActivity;
import com.almetec.kdxpefb.module.pay.activity.RechargeVoiceActivity;
import com.almetec.kdxpefb.module.user.activity.OthersHomeActivity;
import com.almetec.kdxpefb.recevier.Receiver;
import com.almetec.kdxpefb.utils.MyApplication;
import com.almetec.kdxpefb.utils.PluginManager;
import com.boblive.host.utils.HostCommUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.stream.Collectors;

import frame.storage.PrefsUtil;

import static android.view.WindowManager.LayoutParams.FLAG_SECURE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private static final String REPORT = "spectator/appDidBecomeActive.do";

    private String next() {
        Intent i = shadowOf(app).getNextStartedActivity();
        return i == null ? null : i.getComponent() == null ? i.getDataString() : i.getComponent().getClassName();
    }

    private void idle(int s) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s));
    }

    private long reLocations() {
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> "reLocation".equals(i.getAction())).count();
    }

    private void anchors() {
        app.sendBroadcast(new Intent("action_get_group_anchors_not_null"));
        idle(0);
    }

    // Resume: daily date only logged in, evaluation prompt and back-from-background work once each.
    @Test
    public void resumeRules() throws Exception {
        TestApp.data(REPORT, "{\"ret\":0}");
        int reports = TestApp.server.requests(REPORT).size();
        MyApplication.isBackstage = false;
        Receiver.newsServiceRunning = false;
        MyApplication.dataConfig.commentFlag = 0;
        PrefsUtil.putBoolean("NeedComment1001", true);
        ActivityController<OthersHomeActivity> c = Robolectric.buildActivity(OthersHomeActivity.class).setup();
        assertTrue((c.get().getWindow().getAttributes().flags & FLAG_SECURE) != 0);
        assertEquals("", PrefsUtil.getString("userLoginDate"));
        TestApp.login(false);
        c.pause().resume();
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), PrefsUtil.getString("userLoginDate"));
        assertNull(next());
        MyApplication.dataConfig.commentFlag = 1;
        c.pause();
        MyApplication.isBackstage = true;
        c.resume();
        idle(0);
        assertEquals(EvaluateActivity.class.getName(), next());
        assertTrue(Receiver.newsServiceRunning);
        TestApp.waitFor(() -> TestApp.server.requests(REPORT).size() == reports + 1);
        assertEquals("2", TestApp.server.requests(REPORT).get(reports).get("type"));
        c.pause().resume();
        TestApp.settle();
        assertNull(next());
        assertEquals(1, reLocations());
        assertEquals(reports + 1, TestApp.server.requests(REPORT).size());
    }

    // Two back presses: the first toasts, the second (within 3 s) closes.
    @Test
    public void backTwiceCloses() {
        OthersHomeActivity a = Robolectric.buildActivity(OthersHomeActivity.class).setup().get();
        a.handleBackPress();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.handleBackPress();
        assertTrue(a.isFinishing());
    }

    // Plug-in messages 102 (conversation) and 104 after 2 s (log out, then 98 toast).
    @Test
    public void pluginMessages() throws Exception {
        TestApp.login(false);
        Robolectric.buildActivity(OthersHomeActivity.class).setup();
        PluginManager pm = PluginManager.getInstance();
        Bundle b = new Bundle();
        b.putString("", "u7");
        pm.openConversationWindow(b);
        idle(0);
        assertTrue(next().contains("conversation/private?targetId=u7"));
        pm.connectRongIM(app);
        pm.sendErrorMsg();
        idle(1);
        assertNull(next());
        idle(1);
        assertEquals(LoadingActivity.class.getName(), next());
        assertNull(MyApplication.user);
        assertEquals("该账户在别的地方登陆，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    // Group anchors: not over a listed screen, busy call or disabled host; message 99 fetches and opens once.
    @Test
    public void groupAnchorsOpenGreeting() throws Exception {
        PluginManager pm = PluginManager.getInstance();
        pm.setEnabled(false);
        Robolectric.buildActivity(OthersHomeActivity.class).setup();
        ActivityController<RechargeVoiceActivity> r = Robolectric.buildActivity(RechargeVoiceActivity.class).setup();
        anchors();
        assertNull(next());
        r.pause().stop().destroy();
        CallStateFlags.busy = true;
        anchors();
        assertNull(next());
        CallStateFlags.busy = false;
        Field f = HostCommUtils.class.getDeclaredField("enable");
        f.setAccessible(true);
        f.setBoolean(HostCommUtils.getInstance(), false);
        anchors();
        assertNull(next());
        HostCommUtils.getInstance().setEnable();
        TestApp.data("spectator/getNewBatch.do", "{\"ret\":0,\"result\":{\"batchInfo\":[{\"anchorId\":\"1\"}]}}");
        pm.onPluginLoadSuccess(5L);
        idle(60);
        TestApp.waitFor(() -> !pm.getConfig().getString("sp_group_call_anchors", "").isEmpty());
        idle(0);
        assertEquals(GroupCallActivity.class.getName(), next());
        assertTrue(pm.isEnabled());
        anchors();
        assertNull(next());
    }

    // A live call is attached on create and reattached on every resume; the dialog host follows the
    // resumed screen and is released with it; a system font scale does not reach the screen.
    @Test
    public void callStateDialogHostAndFontScale() {
        AgoraCallManager.calls.clear();
        AgoraCallManager.active = true;
        ActivityController<OthersHomeActivity> c = Robolectric.buildActivity(OthersHomeActivity.class).setup();
        c.pause().resume();
        AgoraCallManager.active = false;
        assertEquals("[attach, reattach, reattach]", AgoraCallManager.calls.stream().map(l -> l.get(0)).collect(Collectors.toList()).toString());
        PopupDialogHost host = DialogManager.currentHost;
        assertSame(c.get(), host.activity);
        assertTrue(host.resumed);
        c.pause();
        assertFalse(host.resumed);
        app.getResources().getConfiguration().fontScale = 1.3f;
        assertEquals(1.0f, c.get().getResources().getConfiguration().fontScale, 0);
        c.destroy();
        assertNull(DialogManager.currentHost);
    }
}
