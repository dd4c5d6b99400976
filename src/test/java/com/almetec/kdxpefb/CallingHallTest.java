/*
 * Exercises the hall list fragment inside CallingMainActivity against canned JSON answers from the
 * local test server. It covers the first load, the empty and failure views, pull to refresh,
 * paging, banner header taps and row taps. The static helpers build anchor lists, count data rows,
 * simulate a pull and the end-of-list scroll, and read started intents; CallingMainTest imports
 * them too. start() must run first in each test. It seeds the answers, logs in, sets the banner
 * switch and keeps the fragment's empty view for emptyShows.
 */
package com.almetec.kdxpefb;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.almetec.kdxpefb.module.base.activity.EmbedHtmlActivity;
import com.almetec.kdxpefb.module.calling.activity.CallingMainActivity;
import com.almetec.kdxpefb.module.user.activity.PhotoDetailActivity;
import com.almetec.kdxpefb.utils.PluginManager;
import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.model.PluginInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import frame.view.RefreshListView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallingHallTest {
    private static final String PATH = "spectator/getAnchorList.do";
    private ActivityController<CallingMainActivity> ctl;
    private CallingMainActivity act;
    private View empty;

    /**
     * Builds a ret 0 answer whose result array holds n copies of item, with every # replaced by
     * the 1-based index. For example, n 2 with {"id":#} gives [{"id":1},{"id":2}], and n 0 gives
     * an empty array.
     */
    static String list(int n, String item) {
        StringBuilder s = new StringBuilder("{\"ret\":0,\"result\":[");
        for (int i = 1; i <= n; i++) {
            s.append(i > 1 ? "," : "").append(item.replace("#", "" + i));
        }
        return s.append("]}").toString();
    }

    static String anchors(int n) {
        return list(n, "{\"anchorId\":\"#\",\"nickname\":\"A#\"}");
    }

    /**
     * Counts data rows only: the list's count includes header and footer views, so both are
     * subtracted.
     */
    static int rows(RefreshListView l) {
        return l.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
    }

    /**
     * Presses at y 10 px and releases at 100 dp scaled by the screen density, a downward drag the
     * list treats as a pull.
     */
    static void pull(RefreshListView l) {
        l.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        l.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 100 * l.getResources().getDisplayMetrics().density, 0));
    }

    /** Scrolls away from the end of the list and back, which asks for the next page. */
    static void end(RefreshListView l) {
        // The first call has item 0 first with 1 of 9 items visible; the second shows all 9 of 9,
        // so the last item comes into view.
        l.onScroll(l, 0, 1, 9);
        l.onScroll(l, 0, 9, 9);
    }

    static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private RefreshListView start(String answer, int banner) throws Exception {
        TestApp.data(PATH, answer);
        // The shield answer is seeded because the activity asks for it on start; isShield 0 keeps
        // the dating tab.
        TestApp.data("spectator/getIsShieldbroadcast.do", "{\"ret\":0,\"result\":{\"isShield\":\"0\"}}");
        TestApp.login(false);
        PluginManager.getInstance().getConfig().put("sp_banner", banner);
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        act = (ctl = Robolectric.buildActivity(CallingMainActivity.class).setup()).get();
        // The hall fragment is found by its hallfgt tag, and its empty view and list are looked up
        // inside its view.
        View v = act.getSupportFragmentManager().findFragmentByTag("hallfgt").getView();
        empty = v.findViewById(R.id.plugin_fgt_no_data_layout);
        return v.findViewById(R.id.plugin_fgt_refresh_lv);
    }

    /**
     * Lets 100 ms of main-looper time pass so pending UI posts run. It then checks that the empty
     * view is on screen and that its first child shows the given string.
     */
    private boolean emptyShows(int text) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return empty.isShown() && act.getString(text).equals(((TextView) ((ViewGroup) empty).getChildAt(0)).getText().toString());
    }

    /**
     * Query parameters of the most recent hall request.
     */
    private static Map<String, String> last() {
        List<Map<String, String>> r = TestApp.server.requests(PATH);
        return r.get(r.size() - 1);
    }

    @Test // the hall loads on start; empty first page, tap reloads; pull to refresh; load more sends pageNum 2
    // and the last anchor's id, again after a failed load more; the banner switch turning on later does not break pause and resume
    public void pagesAndEmptyView() throws Exception {
        // An empty first page with the banner off shows the no-data view, and a tap on that view
        // reloads.
        RefreshListView l = start(anchors(0), 0);
        TestApp.waitFor(() -> emptyShows(R.string.calling_empty_no_data));
        TestApp.data(PATH, anchors(25));
        empty.performClick();
        // The server returns 25 anchors but only 20 rows show at first; the later load more brings
        // the total to 25.
        TestApp.waitFor(() -> rows(l) == 20 && !empty.isShown());
        int n = TestApp.server.requests(PATH).size();
        pull(l);
        TestApp.waitFor(() -> TestApp.server.requests(PATH).size() == n + 1);
        // A pull asks for page 1.
        assertEquals("1", last().get("pageNum"));
        TestApp.settle();
        // A failing answer for load more. After it, 600 ms of main-looper time pass before the
        // retry.
        TestApp.data(PATH, "{\"ret\":5,\"errmsg\":\"e\"}");
        end(l);
        TestApp.waitFor(() -> TestApp.server.requests(PATH).size() == n + 2);
        TestApp.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        TestApp.data(PATH, anchors(25));
        end(l);
        TestApp.waitFor(() -> rows(l) == 25);
        // The retry still asks for page 2, with lastId 20, the id of the 20th and last anchor
        // shown. The failed attempt did not advance the page.
        assertEquals("2", last().get("pageNum"));
        assertEquals("20", last().get("lastId"));
        // With the banner off there is a single header view.
        assertEquals(1, l.getHeaderViewsCount());
        // Switching the banner on after the list was built, then cycling the lifecycle, must not
        // throw.
        PluginManager.getInstance().getConfig().put("sp_banner", 1);
        ctl.pause().stop().start().resume();
    }

    @Test // ret != 0 and HTTP 404 show the failure view
    public void failure() throws Exception {
        start("{\"ret\":5,\"errmsg\":\"e\"}", 0);
        TestApp.waitFor(() -> emptyShows(R.string.calling_empty_load_failed));
        TestApp.data(PATH, anchors(1));
        empty.performClick();
        TestApp.waitFor(() -> !empty.isShown());
        // Deleting the answer file removes the canned answer. Tapping the video-chat tab then
        // reloads into the failure view again.
        new File(TestApp.data, PATH + ".json").delete();
        act.findViewById(R.id.tv_video_chat).performClick();
        TestApp.waitFor(() -> emptyShows(R.string.calling_empty_load_failed));
    }

    @Test // banner header (sp_banner 1): jumpType 0 -> photo viewer, else web page with "http://"; row -> plug-in
    // user space, and coming back from it does not reload
    public void taps() throws Exception {
        // Registering the plugin's info lets the row tap open the plugin's user space.
        RePlugin.plugins.put(PluginManager.PLUGINAME, new PluginInfo(1, 1, 1));
        TestApp.data("noss/getBannerList.do", "{\"ret\":0,\"result\":[{\"picture\":\"p\",\"linkUrl\":\"u\",\"jumpType\":0},"
                + "{\"picture\":\"p\",\"linkUrl\":\"x.cn/e\",\"jumpType\":1,\"webTitle\":\"T\"}]}");
        RefreshListView l = start(anchors(2), 1);
        // With sp_banner 1 the list has two header views instead of one.
        TestApp.waitFor(() -> rows(l) == 2 && l.getHeaderViewsCount() == 2);
        // The banner's ViewPager is the first child of the plugin_fgt_banner container; its two
        // pages match the two banners.
        ViewPager pager = (ViewPager) ((ViewGroup) l.findViewById(R.id.plugin_fgt_banner)).getChildAt(0);
        TestApp.waitFor(() -> pager.getChildCount() == 2);
        pager.getChildAt(0).performClick();
        assertEquals(PhotoDetailActivity.class.getName(), next().getComponent().getClassName());
        pager.getChildAt(1).performClick();
        Intent i = next();
        assertEquals(EmbedHtmlActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("http://x.cn/e", i.getStringExtra("html"));
        assertEquals("T", i.getStringExtra("title"));
        // Children 0 and 1 are the headers and child 2 is anchor 1, so child 3 is anchor 2 and
        // carries userId 2.
        l.getChildAt(3).performClick();
        i = next();
        assertEquals("com.boblive.plugin.body.ui.mine.UserSpaceActivity", i.getComponent().getClassName());
        assertEquals("2", i.getBundleExtra("data").getString("userId"));
        // The request count before pause and resume. It must not grow, so coming back from the
        // plugin screen does not reload the hall.
        int n = TestApp.server.requests(PATH).size();
        ctl.pause().resume();
        TestApp.settle();
        assertEquals(n, TestApp.server.requests(PATH).size());
    }
}
