/*
 * Robolectric tests of GroupCallActivity, the greet-many screen. open(n) stores n anchors as a
 * JSON array under sp_group_call_anchors in the plug-in config, enables the plug-in and builds the
 * screen, which reads that list into a grid of nine cells. id() reads each cell's user id from the
 * adapter, and padded cells give "". click() moves the emulated clock one second before each tap.
 * toast() compares the latest toast with a fixed prefix followed by the given ending.
 */
package com.almetec.kdxpefb;

import android.widget.GridView;
import android.widget.TextView;

import com.almetec.kdxpefb.module.calling.activity.GroupCallActivity;
import com.almetec.kdxpefb.module.calling.data.AnchorData;
import com.almetec.kdxpefb.utils.PluginManager;
import com.facebook.drawee.view.SimpleDraweeView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class GroupCallTest {
    private static final String GREET = "spectator/chat/addGreetLog.do";
    private ActivityController<GroupCallActivity> c;

    private void open(int n) throws Exception {
        JSONArray a = new JSONArray();
        for (int i = 0; i < n; i++) {
            // For example, n = 2 stores
            // [{"anchorId":"0","ryAnchorId":"r0"},{"anchorId":"1","ryAnchorId":"r1"}].
            a.put(new JSONObject().put("anchorId", "" + i).put("ryAnchorId", "r" + i));
        }
        PluginManager.getInstance().getConfig().put("sp_group_call_anchors", a.toString());
        PluginManager.getInstance().setEnabled(true);
        c = Robolectric.buildActivity(GroupCallActivity.class).setup();
    }

    private GridView grid() {
        return c.get().findViewById(R.id.group_call_gridview);
    }

    private String id(int i) {
        return ((AnchorData) grid().getAdapter().getItem(i)).getUserId();
    }

    private String phrase() {
        return ((TextView) c.get().findViewById(R.id.group_call_greetings)).getText().toString();
    }

    private void click(int id) {
        // Each tap happens one second after the previous one on the emulated clock. The screen
        // refuses some quick taps with a toast, so the tests control the spacing.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        c.get().findViewById(id).performClick();
    }

    private boolean toast(String s) {
        return ("给所有美女打招呼" + s).equals(ShadowToast.getTextOfLatestToast());
    }

    // Phrase and images from the server, greeting a batch of nine, the next (padded) batch, then a new batch.
    @Test
    public void greetsBatches() throws Exception {
        TestApp.data("spectator/getBackPic.do", "{\"ret\":0,\"result\":{\"bgImg\":\"http://127.0.0.1/bg.jpg\","
                + "\"button\":\"http://127.0.0.1/b.png\",\"language\":[\"Hi A\",\"Hi B\"]}}");
        TestApp.data(GREET, "{\"ret\":0}");
        TestApp.data("spectator/getNewBatch.do", "{\"ret\":0,\"result\":{\"batchInfo\":[{\"anchorId\":\"x\"}]}}");
        // Ten anchors: the first batch shows anchors 0 to 8, and anchor 9 is left for the next
        // batch.
        open(10);
        TestApp.waitFor(() -> phrase().startsWith("Hi "));
        assertTrue(((SimpleDraweeView) c.get().findViewById(R.id.group_call_bg)).getController().toString().contains("bg.jpg"));
        assertEquals("8", id(8));
        int n = TestApp.server.requests(GREET).size();
        click(R.id.group_call_send);
        TestApp.waitFor(() -> toast("成功"));
        Map<String, String> p = TestApp.server.requests(GREET).get(n);
        // A greeting sends the ry ids of all nine shown anchors, joined by commas, together with
        // the phrase that is shown.
        assertEquals("r0,r1,r2,r3,r4,r5,r6,r7,r8", p.get("anchorRyIds"));
        assertEquals(phrase(), p.get("sendContent"));
        // After a successful greeting the grid holds the leftover anchor 9 followed by eight empty
        // cells, keeping the count at nine.
        assertEquals(9, grid().getCount());
        assertEquals("9", id(0));
        assertEquals("", id(1));
        TestApp.data(GREET, "{\"ret\":1}");
        click(R.id.group_call_send);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        c.get().findViewById(R.id.group_call_send).performClick();
        // This tap is refused with a toast and sends nothing, which is why only two greetings
        // reach the server below.
        assertEquals("您打招呼速度太快，请稍后再试", ShadowToast.getTextOfLatestToast());
        TestApp.waitFor(() -> toast("失败"));
        // After the failed greeting the grid is refilled from the getNewBatch answer, so anchor x
        // comes first.
        TestApp.waitFor(() -> "x".equals(id(0)));
        assertEquals(n + 2, TestApp.server.requests(GREET).size());
    }

    // No phrases from the server: default phrase, fewer anchors padded to nine; close finishes and releases.
    @Test
    public void defaultPhraseAndClose() throws Exception {
        // No getBackPic answer is written here, so the screen falls back to its default phrase,
        // and two anchors are padded to nine cells.
        open(2);
        TestApp.waitFor(() -> grid().getCount() == 9);
        assertEquals("你好，你哪里人？", phrase());
        assertEquals("1", id(1));
        assertEquals("", id(2));
        click(R.id.group_call_close);
        assertTrue(c.get().isFinishing());
        c.pause().stop().destroy();
        // Destroying the screen must switch off the plug-in flag that open() switched on.
        assertFalse(PluginManager.getInstance().isEnabled());
    }
}
