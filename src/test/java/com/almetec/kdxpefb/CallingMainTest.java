/*
 * Checks CallingMainActivity itself: the balance refresh, switching between the hall and dating
 * tabs, the shield switch, the bottom date tab, the login check and double back to exit. start()
 * seeds the answers for anchors, open rooms, shield and balance, logs in and builds the activity.
 * It reuses CallingHallTest's helpers for the JSON lists, row counts and started intents.
 */
package com.almetec.kdxpefb;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.almetec.kdxpefb.module.base.activity.HomeActivity;
import com.almetec.kdxpefb.module.calling.activity.CallingMainActivity;
import com.almetec.kdxpefb.module.date.activity.DateListActivity;
import com.almetec.kdxpefb.utils.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import frame.view.RefreshListView;

import static com.almetec.kdxpefb.CallingHallTest.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class CallingMainTest {
    private CallingMainActivity act;

    private void start(String shield) throws Exception {
        TestApp.data("spectator/getAnchorList.do", anchors(3));
        // Two rooms, with broadcastRoomId 1 and 2, fill the dating tab's list.
        TestApp.data("broadcast/spectator/allOpenBroadcastRoomList", list(2, "{\"broadcastRoomId\":#}"));
        TestApp.data("spectator/getIsShieldbroadcast.do", "{\"ret\":0,\"result\":{\"isShield\":\"" + shield + "\"}}");
        // The balance answer has coin 120 and fcoin 30, and the test waits for getCoins() to read
        // 30.
        TestApp.data("user/getBalance.do", "{\"ret\":0,\"coin\":120,\"fcoin\":30}");
        TestApp.login(false);
        act = Robolectric.buildActivity(CallingMainActivity.class).setup().get();
    }

    /**
     * The hall and dating fragments are found by tag, and both use the same list id.
     */
    private RefreshListView lv(String tag) {
        return act.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.plugin_fgt_refresh_lv);
    }

    private int color(int id) {
        return ((TextView) act.findViewById(id)).getCurrentTextColor();
    }

    @Test // balance refresh; the hall shows its anchors on start; dating tab shows the rooms and takes the bright
    // colour; the nearby-dates bottom tab opens DateListActivity
    public void tabsAndBalance() throws Exception {
        start("0");
        TestApp.waitFor(() -> MyApplication.user.getCoins() == 30);
        TestApp.waitFor(() -> rows(lv("hallfgt")) == 3);
        act.findViewById(R.id.tv_video_dating).performClick();
        TestApp.waitFor(() -> rows(lv("videodatingfgt")) == 2);
        assertTrue(lv("videodatingfgt").isShown() && !lv("hallfgt").isShown());
        // After the switch the dating tab text is white and the hall tab text is the dimmer
        // 99FFFFFF colour.
        assertEquals(act.getResources().getColor(R.color.color_white), color(R.id.tv_video_dating));
        assertEquals(act.getResources().getColor(R.color.color_99FFFFFF), color(R.id.tv_video_chat));
        assertEquals(View.VISIBLE, act.findViewById(R.id.tv_video_dating).getVisibility());
        act.findViewById(R.id.bottom_tab_date).performClick();
        assertEquals(DateListActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test // shield "1" hides the dating tab and loads the hall
    public void shield() throws Exception {
        start("1");
        // The hall loads on start too, so the shield answer may come after its rows.
        TestApp.waitFor(() -> rows(lv("hallfgt")) == 3 && act.findViewById(R.id.tv_video_dating).getVisibility() != View.VISIBLE);
        // The wait above only shows the tab is no longer visible; this checks it is GONE rather
        // than INVISIBLE.
        assertEquals(View.GONE, act.findViewById(R.id.tv_video_dating).getVisibility());
    }

    @Test // logged out -> HomeActivity; logged in, a second back press within 3 s closes (the first toasts)
    public void loggedOutAndBack() throws Exception {
        // Without login the activity starts HomeActivity and finishes itself.
        act = Robolectric.buildActivity(CallingMainActivity.class).setup().get();
        assertEquals(HomeActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(act.isFinishing());
        start("0");
        // Back arrives as a key event through dispatchKeyEvent, so the key handling path is
        // covered as well as the 3 s rule.
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(act.isFinishing());
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(act.isFinishing());
    }
}
