/*
 * Robolectric tests of the HostCallback side of PluginManager, the calls the plug-in makes into
 * the host app. run() optionally builds a screen, runs the main looper for the given emulated
 * milliseconds, then drains every Intent started so far. Each call therefore returns only what
 * started since the previous call. Several checks read recording lists on SignalingService,
 * AgoraCallManager and ImManager, so those lists are cleared before each scenario.
 */
package com.almetec.kdxpefb;

import android.app.Activity;
import android.content.Intent;
import android.os.*;
import com.almetec.kdxpefb.activity.BaseActivity;
import com.almetec.kdxpefb.module.agoracall.manager.AgoraCallManager;
import com.almetec.kdxpefb.module.agoracall.service.SignalingService;
import com.almetec.kdxpefb.module.pay.activity.RechargeVoiceActivity;
import com.almetec.kdxpefb.module.user.activity.OthersHomeActivity;
import com.almetec.kdxpefb.utils.*;
import com.boblive.host.utils.*;
import frame.storage.PrefsUtil;
import io.rong.imkit.RongIM;
import io.rong.message.TextMessage;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.*;
import java.util.stream.Collectors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static io.rong.imlib.model.Conversation.ConversationType.PRIVATE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PluginHostTest {
    private final HostCallback cb = PluginManager.getInstance();

    private List<Intent> run(boolean screen, long ms) {
        if (screen) Robolectric.buildActivity(OthersHomeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        List<Intent> l = new ArrayList<>();
        // The loop stops at the first null, leaving the application's queue of started activities
        // empty.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) l.add(i);
        return l;
    }

    // openConversationWindow goes through the screen's handler to the IM conversation; when a screen above
    // it is closed, the screen below takes the handler back.
    @Test
    public void openConversationWindow() throws Exception {
        // The first screen is paused, and a second one is built and destroyed. After the first
        // resumes, PluginManager's eventHandler must be the first screen's messageHandler again.
        ActivityController<OthersHomeActivity> a = Robolectric.buildActivity(OthersHomeActivity.class).setup().pause();
        Robolectric.buildActivity(OthersHomeActivity.class).setup().pause().stop().destroy();
        run(false, 0);
        a.resume();
        Field f = PluginManager.class.getDeclaredField("eventHandler"), h = BaseActivity.class.getDeclaredField("messageHandler");
        f.setAccessible(true);
        h.setAccessible(true);
        assertSame(h.get(a.get()), f.get(cb));
        Bundle b = new Bundle();
        // The target id travels under the empty key and becomes targetId=u2 in the conversation
        // URI.
        b.putString("", "u2");
        b.putString("title", "Bob");
        cb.openConversationWindow(b);
        assertEquals("rong://com.almetec.kdxpefb/conversation/private?targetId=u2&title=Bob", run(false, 0).get(0).getDataString());
    }

    // sendSignature 0 invites as the logged-in user, 2 refuses with isBusy.
    @Test
    public void sendSignature() throws Exception {
        TestApp.login(false);
        List<List<Object>> sent = SignalingService.instance.sent;
        sent.clear();
        Map<String, Object> m = new HashMap<>();
        // Each value is the key's first two letters, e.g. callId gives "ca" and channel gives
        // "ch".
        for (String k : "callId channel userId strategyId city".split(" ")) m.put(k, k.substring(0, 2));
        cb.sendSignature(0, m);
        m.put("isBusy", "1");
        cb.sendSignature(2, m);
        // Type 0 becomes channelInviteUser2 to the channel and user, with a JSON body holding the
        // signed-in user 1001, the call id, strategy, city and needWait 1.
        assertEquals(Arrays.asList("channelInviteUser2", "ch", "us", "{\"user_id\":\"1001\",\"nickname\":\"Tester\","
                + "\"head_url\":\"\",\"call_id\":\"ca\",\"strategyId\":\"st\",\"needWait\":\"1\",\"city\":\"ci\"}"), sent.get(0));
        // Type 2 becomes channelInviteRefuse with 0 and a body holding only isBusy.
        assertEquals(Arrays.asList("channelInviteRefuse", "ch", "us", 0, "{\"isBusy\":\"1\"}"), sent.get(1));
    }

    // sendErrorMsg: user mode cleared, one log-out after 2 s (IM handlers, LoadingActivity, toast 98).
    @Test
    public void sendErrorMsgLogsOut() throws Exception {
        TestApp.login(false);
        cb.connectRongIM(null);
        ImManager.instance.handlers().clear();
        List<Integer> got = new ArrayList<>();
        cb.addEventHandler(new Handler(Looper.getMainLooper(), msg -> got.add(msg.what)));
        run(true, 0);
        // The error is sent twice, but only one log-out follows: one LoadingActivity start and one
        // -110 message.
        cb.sendErrorMsg();
        cb.sendErrorMsg();
        assertNull(HostCommUtils.getInstance().getmUserMode());
        // Nothing starts within 1900 ms, and the start arrives within the next 200 ms, so the
        // log-out waits about 2 s.
        assertTrue(run(false, 1900).isEmpty());
        List<Intent> l = run(false, 200);
        assertTrue(l.size() == 1 && l.get(0).getComponent().getClassName().endsWith("LoadingActivity"));
        assertEquals(Arrays.asList(-110), got);
        assertNull(MyApplication.user);
        assertEquals("该账户在别的地方登陆，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    // Login results 19/20 broadcast; 19 with sp_group_call 1 fetches greeting anchors after 60 s and opens the greeting.
    @Test
    public void pluginLoginResult() throws Exception {
        TestApp.login(false);
        run(true, 0);
        PluginManager.getInstance().setEnabled(false);
        PluginManager.getInstance().getConfig().put("sp_group_call", 1);
        String path = "spectator/getNewBatch.do";
        TestApp.data(path, "{\"ret\":0,\"result\":{\"batchInfo\":[{\"anchorId\":\"1\"}]}}");
        int n = TestApp.server.requests(path).size();
        // Result 19 broadcasts pluginLoginSuccess and result 20 broadcasts pluginLoginFail.
        cb.sendPluginLoginResult(19, 123L);
        cb.sendPluginLoginResult(20, 0L);
        String b = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().toString();
        assertTrue(b.contains("pluginLoginSuccess") && b.contains("pluginLoginFail"));
        // After 59 s no batch request has been made yet. It comes in the following second, 60 s in
        // all, and then the anchors are saved and GroupCallActivity is started.
        run(false, 59000);
        TestApp.settle();
        assertEquals(n, TestApp.server.requests(path).size());
        List<Intent> started = run(false, 1000);
        TestApp.waitFor(() -> !PluginManager.getInstance().getConfig().getString("sp_group_call_anchors", "").isEmpty());
        started.addAll(run(false, 0));
        assertTrue(started.toString().contains("GroupCallActivity"));
        assertEquals(n + 1, TestApp.server.requests(path).size());
    }

    // Recharge flag read once, coins set or spent, IM message to the extra's targetId.
    @Test
    public void rechargeCoinsAndMessages() throws Exception {
        PrefsUtil.put("TalkBuyCoinSuccess", true);
        // The recharge flag reads true once, and the next read gives false.
        assertTrue(cb.isRechargeSuccess());
        assertFalse(cb.isRechargeSuccess());
        TestApp.login(false);
        cb.setUserCoins(25);
        cb.setUserCoins(-5);
        // 25 then -5 leaves 20, so a negative value is subtracted from the coins.
        assertEquals(20, cb.getUserCoins(), 0);
        TextMessage t = TextMessage.obtain("hi");
        t.setExtra("{\"targetId\":\"ph9\"}");
        // The message goes to the private conversation named by targetId in its extra, here ph9.
        HostCommUtils.getInstance().sendMessage(t);
        assertSame(t, RongIM.getInstance().getMessages(PRIVATE, "ph9").get(0).getContent());
    }

    // Signaling only while the call service runs (0 connect, 1 keep alive), type 5 apply, inserted call record, recharge screen.
    @Test
    public void signalingInsertAndRecharge() throws Exception {
        AgoraCallManager.calls.clear();
        // While the call service is not running, the check records nothing. With it running, 0
        // records connect and 1 records keepAlive.
        cb.checkSignalingAlive(0);
        AgoraCallManager.instance.running = true;
        cb.checkSignalingAlive(0);
        cb.checkSignalingAlive(1);
        AgoraCallManager.instance.running = false;
        assertEquals("[connect, keepAlive]", AgoraCallManager.calls.stream().map(c -> c.get(0)).collect(Collectors.toList()).toString());
        Map<String, Object> m = new HashMap<>();
        for (String k : "callId channel userId key recordId nickname destId avatar".split(" ")) m.put(k, k);
        SignalingService.instance.sent.clear();
        cb.sendSignature(5, m);
        // Type 5 sends messageInstantSend to destId, and the map's "key" value becomes the body's
        // type field.
        assertEquals(Arrays.asList("messageInstantSend", "destId", 0, "{\"type\":\"key\",\"recordId\":\"recordId\","
                + "\"userId\":\"userId\",\"avatar\":\"avatar\",\"nickname\":\"nickname\"}", ""), SignalingService.instance.sent.get(0));
        cb.insertRongMessage("missed", TextMessage.obtain("call"), "p5", "c5");
        // The inserted message's extra is replaced by {"extracall":"missed"} in conversation p5.
        assertEquals("{\"extracall\":\"missed\"}", ((TextMessage) RongIM.getInstance().getMessages(PRIVATE, "p5").get(0).getContent()).getExtra());
        Activity a = Robolectric.buildActivity(OthersHomeActivity.class).setup().get();
        cb.openRechargeActivity(a, 1);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(RechargeVoiceActivity.class.getName(), i.getComponent().getClassName());
        // Opening the recharge screen with 1 sets int_jump_class_after_buy_coin_success to 3.
        assertEquals(3, i.getIntExtra("int_jump_class_after_buy_coin_success", 0));
    }
}
