/*
 * Drives OthersHomeActivity through Robolectric lifecycles to check what resume, back presses, the
 * group-anchors broadcast and an active call do to a screen. Small helpers read the next started
 * activity, drain the main looper and count reLocation broadcasts. The tests change static state
 * before building a screen: MyApplication.isBackstage, Receiver.newsServiceRunning,
 * CallStateFlags.busy and AgoraCallManager's fields. Each test therefore sets the flags it relies
 * on rather than trusting their starting values.
 */
package com.almetec.kdxpefb;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.almetec.kdxpefb.module.agoracall.manager.AgoraCallManager;
import com.almetec.kdxpefb.module.base.view.CallStateFlags;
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

    /**
     * Gives the next started activity's class name, or its data string when the intent has no
     * component, or null when nothing was started. Each call consumes one started intent, so a
     * stale intent must be read off before the one under test.
     */
    private String next() {
        Intent i = shadowOf(app).getNextStartedActivity();
        return i == null ? null : i.getComponent() == null ? i.getDataString() : i.getComponent().getClassName();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Counts every reLocation broadcast sent so far in the test, not only new ones.
     */
    private long reLocations() {
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> "reLocation".equals(i.getAction())).count();
    }

    /**
     * Drains the main looper after the broadcast so that any activity the receiver starts is
     * recorded before next() is checked.
     */
    private void anchors() {
        app.sendBroadcast(new Intent("action_get_group_anchors_not_null"));
        idle();
    }

    // Resume: daily date only logged in, evaluation prompt and back-from-background work once each.
    @Test
    public void resumeRules() throws Exception {
        // The report endpoint gets its answer before the back-from-background path runs. The count
        // taken here lets the test look only at requests made from now on.
        TestApp.data(REPORT, "{\"ret\":0}");
        int reports = TestApp.server.requests(REPORT).size();
        MyApplication.isBackstage = false;
        Receiver.newsServiceRunning = false;
        MyApplication.dataConfig.commentFlag = 0;
        PrefsUtil.putBoolean("NeedComment1001", true);
        ActivityController<OthersHomeActivity> c = Robolectric.buildActivity(OthersHomeActivity.class).setup();
        assertTrue((c.get().getWindow().getAttributes().flags & FLAG_SECURE) != 0);
        // Before login the daily date stays empty; after login, a resume stores today's date as
        // yyyy-MM-dd.
        assertEquals("", PrefsUtil.getString("userLoginDate"));
        TestApp.login(false);
        c.pause().resume();
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), PrefsUtil.getString("userLoginDate"));
        // commentFlag is 0, so no evaluation screen opens even though NeedComment1001 is set.
        assertNull(next());
        MyApplication.dataConfig.commentFlag = 1;
        c.pause();
        // isBackstage is set before resume, which makes this resume a return from background. With
        // commentFlag now 1 it opens EvaluateActivity, starts the news service and sends one
        // report with type 2.
        MyApplication.isBackstage = true;
        c.resume();
        idle();
        assertEquals(EvaluateActivity.class.getName(), next());
        assertTrue(Receiver.newsServiceRunning);
        TestApp.waitFor(() -> TestApp.server.requests(REPORT).size() == reports + 1);
        assertEquals("2", TestApp.server.requests(REPORT).get(reports).get("type"));
        // A further resume must repeat none of that work. No screen opens, there is still a single
        // reLocation broadcast, and the report count stays at reports + 1.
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
        // The first press only shows the exit toast; the second press falls inside the 3 s window.
        a.handleBackPress();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.handleBackPress();
        assertTrue(a.isFinishing());
    }

    // Group anchors open the greeting screen once, but not over a listed screen, in a busy call or with the host disabled.
    @Test
    public void groupAnchorsOpenGreeting() throws Exception {
        PluginManager pm = PluginManager.getInstance();
        // The plugin is disabled first, so the later isEnabled check shows that a successful open
        // turns it back on.
        pm.setEnabled(false);
        Robolectric.buildActivity(OthersHomeActivity.class).setup();
        // While RechargeVoiceActivity is alive the broadcast opens nothing; destroying it lifts
        // that block.
        ActivityController<RechargeVoiceActivity> r = Robolectric.buildActivity(RechargeVoiceActivity.class).setup();
        anchors();
        assertNull(next());
        r.pause().stop().destroy();
        CallStateFlags.busy = true;
        anchors();
        assertNull(next());
        CallStateFlags.busy = false;
        // The host's enable field is cleared by reflection, and setEnable below turns it back on.
        Field f = HostCommUtils.class.getDeclaredField("enable");
        f.setAccessible(true);
        f.setBoolean(HostCommUtils.getInstance(), false);
        anchors();
        assertNull(next());
        HostCommUtils.getInstance().setEnable();
        anchors();
        // Only with no blocking screen, no busy call and the host enabled does the broadcast open
        // GroupCallActivity.
        assertEquals(GroupCallActivity.class.getName(), next());
        assertTrue(pm.isEnabled());
        // A repeat broadcast opens nothing, so the greeting screen is shown once.
        anchors();
        assertNull(next());
    }

    // A live call is attached on create and reattached on every resume; a system font scale does not reach the screen.
    @Test
    public void callStateAndFontScale() {
        // calls records each call-manager action with its name first. Clearing it keeps entries
        // from earlier tests out of the comparison.
        AgoraCallManager.calls.clear();
        AgoraCallManager.active = true;
        ActivityController<OthersHomeActivity> c = Robolectric.buildActivity(OthersHomeActivity.class).setup();
        c.pause().resume();
        AgoraCallManager.active = false;
        // One attach from create, then one reattach for setup's own resume and one for the
        // explicit resume.
        assertEquals("[attach, reattach, reattach]", AgoraCallManager.calls.stream().map(l -> l.get(0)).collect(Collectors.toList()).toString());
        // The app's configuration is set to 1.3, yet the activity's resources must still report
        // 1.0.
        app.getResources().getConfiguration().fontScale = 1.3f;
        assertEquals(1.0f, c.get().getResources().getConfiguration().fontScale, 0);
    }
}
