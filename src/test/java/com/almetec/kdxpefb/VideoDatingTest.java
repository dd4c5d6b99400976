/*
 * Robolectric tests of the video-dating tab in CallingMainActivity, covering the room list's
 * paging and empty view and entering a room through the plug-in, all against canned server answers
 * set with TestApp.data. start() sets the answers, logs in, opens the tab and returns its list.
 * tap() builds on start() to register the plug-in, set the cost and enter answers and click the
 * second row, and entered() then checks the launched Intent. TestApp.server keeps a log of
 * requests, so each test counts them before acting and asserts on the difference.
 */
package com.almetec.kdxpefb;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.almetec.kdxpefb.module.calling.activity.CallingMainActivity;
import com.almetec.kdxpefb.utils.EnterRoomDialog;
import com.almetec.kdxpefb.utils.PluginManager;
import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.model.PluginInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import frame.view.RefreshListView;

import static com.almetec.kdxpefb.CallingHallTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoDatingTest {
    /**
     * ROOMS and GO are used both to set answers and to count requests; the result id "in-1" in OK
     * is what entered() expects as enterId.
     */
    private static final String ROOMS = "broadcast/spectator/allOpenBroadcastRoomList", GO = "broadcast/spectator/goBroadcastRoom",
            OK = "{\"ret\":0,\"result\":{\"id\":\"in-1\"}}";
    /**
     * Set by start() to the tab's no-data layout, so a test can wait for it to show and click it
     * to reload.
     */
    private View empty;

    /**
     * entered() expects roomId 501 for the row tapped at position 1, which is the broadcastRoomId
     * this template is relied on to give that row.
     */
    private static String rooms(int n) {
        return list(n, "{\"broadcastRoomId\":50#,\"anchorId\":\"#\",\"anchorNickname\":\"A#\"}");
    }

    private static int count(String path) {
        return TestApp.server.requests(path).size();
    }

    /**
     * The answers are set before the activity is built because the tab requests the list as soon
     * as it opens; the fragment is found by its tag only after the tab click shows it.
     */
    private RefreshListView start(String answer) throws Exception {
        TestApp.data(ROOMS, answer);
        TestApp.data("spectator/getIsShieldbroadcast.do", "{\"ret\":0,\"result\":{\"isShield\":\"0\"}}");
        TestApp.login(false);
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        CallingMainActivity act = Robolectric.buildActivity(CallingMainActivity.class).setup().get();
        act.findViewById(R.id.tv_video_dating).performClick();
        View v = act.getSupportFragmentManager().findFragmentByTag("videodatingfgt").getView();
        empty = v.findViewById(R.id.plugin_fgt_no_data_layout);
        return v.findViewById(R.id.plugin_fgt_refresh_lv);
    }

    /**
     * A plain cost such as "10" is wrapped into {"ret":0,"result":{"broadcastCost":"10"}}, while
     * an answer starting with "{" is used as is, so a test can send an error such as ret 6001.
     */
    private void tap(String cost, String go) throws Exception {
        RePlugin.plugins.put(PluginManager.PLUGINAME, new PluginInfo(1, 1, 1));
        TestApp.data("spectator/getBroadcastCost.do", cost.startsWith("{") ? cost : "{\"ret\":0,\"result\":{\"broadcastCost\":\"" + cost + "\"}}");
        TestApp.data(GO, go);
        RefreshListView l = start(rooms(2));
        // Child 1 exists only once both rows are in the list.
        TestApp.waitFor(() -> rows(l) == 2);
        l.performItemClick(l.getChildAt(1), 1, 0);
    }

    /**
     * The default of -1 for mCost makes a missing extra fail even when cost 0 is expected.
     */
    private static void entered(int cost) throws Exception {
        TestApp.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent i = next();
        assertEquals("com.boblive.plugin.body.ui.videodating.VideoDatingActivity", i.getComponent().getClassName());
        assertEquals(501L, i.getLongExtra("roomId", 0));
        assertEquals("in-1", i.getStringExtra("enterId"));
        assertEquals(cost, i.getIntExtra("mCost", -1));
    }

    @Test // empty first page, tap reloads; pull to refresh; a failed load more asks for page 2 again; an empty page ends it
    public void pagesAndEmptyView() throws Exception {
        RefreshListView l = start(rooms(0));
        // The first answer has no rooms, so the empty view must show.
        TestApp.waitFor(() -> empty.isShown());
        TestApp.data(ROOMS, rooms(40));
        // Clicking the empty view reloads with the 40-room answer; 20 rows are expected, with the
        // empty view gone.
        empty.performClick();
        TestApp.waitFor(() -> rows(l) == 20 && !empty.isShown());
        // n is taken once the first page is loaded, so pull and each end(l) can be checked as one
        // more request each.
        int n = count(ROOMS);
        pull(l);
        TestApp.waitFor(() -> count(ROOMS) == n + 1);
        // settle comes before each data() swap so that the earlier request is done before its
        // answer changes.
        TestApp.settle();
        // A ret 1 answer makes this load-more fail; the retry below must ask for page 2 again,
        // which the pageNum check proves.
        TestApp.data(ROOMS, "{\"ret\":1,\"errmsg\":\"down\"}");
        end(l);
        TestApp.waitFor(() -> count(ROOMS) == n + 2);
        TestApp.settle();
        TestApp.data(ROOMS, rooms(40));
        end(l);
        TestApp.waitFor(() -> rows(l) == 40);
        List<Map<String, String>> r = TestApp.server.requests(ROOMS);
        assertEquals("2", r.get(r.size() - 1).get("pageNum"));
        // n + 4 is the next page's request, and its answer ends paging, so the final end(l) must
        // add no request, checked after settle.
        end(l);
        TestApp.waitFor(() -> count(ROOMS) == n + 4);
        TestApp.settle();
        end(l);
        TestApp.settle();
        assertEquals(n + 4, count(ROOMS));
    }

    @Test // a room with a cost asks first, confirm enters the plug-in's room (loading dialog meanwhile)
    public void paidRoom() throws Exception {
        // A baseline of enter requests lets the assert below prove that the cost dialog alone
        // sends none.
        int n = count(GO);
        tap("10", OK);
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof EnterRoomDialog);
        TestApp.settle();
        assertEquals(n, count(GO));
        // Confirming replaces the cost dialog with another one, which must be showing while the
        // room is entered.
        ShadowDialog.getLatestDialog().findViewById(R.id.enter_room_confirm).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing() && !(d instanceof EnterRoomDialog));
        entered(10);
        // Index n is the request this tap sent, and it must carry the room and the logged-in
        // user's id and token.
        Map<String, String> p = TestApp.server.requests(GO).get(n);
        assertEquals("501", p.get("broadcastRoomId"));
        assertEquals("1001 session-1001", p.get("spectatorId") + " " + p.get("token"));
        // Two seconds on the main looper must be enough for the loading dialog to be dismissed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(d.isShowing());
    }

    @Test // cost 0 enters at once; 9500 toasts and reloads; other errors toast; 6001 on the cost toasts
    public void freeRoomAndErrors() throws Exception {
        // With cost 0 no EnterRoomDialog is expected, and the room is entered at once with mCost
        // 0.
        tap("0", OK);
        entered(0);
        assertFalse(ShadowDialog.getLatestDialog() instanceof EnterRoomDialog);
        // Each tap() builds a new activity; ret 9500 on entering must toast its errmsg and request
        // the room list again, hence a count above n taken after this tap.
        tap("0", "{\"ret\":9500,\"errmsg\":\"closed\"}");
        int n = count(ROOMS);
        TestApp.waitFor(() -> "closed".equals(ShadowToast.getTextOfLatestToast()) && count(ROOMS) > n);
        // Any other non-zero ret on entering only toasts its errmsg.
        tap("0", "{\"ret\":9,\"errmsg\":\"busy\"}");
        TestApp.waitFor(() -> "busy".equals(ShadowToast.getTextOfLatestToast()));
        // Here the cost answer itself fails with ret 6001, and its errmsg must be toasted.
        tap("{\"ret\":6001,\"errmsg\":\"m\"}", OK);
        TestApp.waitFor(() -> "m".equals(ShadowToast.getTextOfLatestToast()));
    }
}
