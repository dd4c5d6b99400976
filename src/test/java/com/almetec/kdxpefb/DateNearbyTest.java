/*
 * Tests the nearby-dates list in DateListActivity. It covers list rows and the theme rows mixed in
 * from pushes, the ad banner, caching, refresh, paging by lastId, applying for a date, blocking,
 * the detail result and app-ad downloads. Answers are seeded with TestApp.data before start()
 * builds the activity and finds DateNearbyFragment in its container. Rows are built straight from
 * the wrapped DateListAdapter, so clicks run the adapter's own listeners without scrolling the
 * list.
 */
package com.almetec.kdxpefb;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;

import com.almetec.kdxpefb.module.base.activity.EmbedHtmlActivity;
import com.almetec.kdxpefb.module.date.activity.DateListActivity;
import com.almetec.kdxpefb.module.date.activity.DateThemeListActivity;
import com.almetec.kdxpefb.module.date.activity.DetailTestActivitiy;
import com.almetec.kdxpefb.module.date.activity.SingleThemeActivity;
import com.almetec.kdxpefb.module.date.adapter.DateListAdapter;
import com.almetec.kdxpefb.module.date.nearby.DateNearbyFragment;
import com.almetec.kdxpefb.module.pay.activity.VipActivity;
import com.almetec.kdxpefb.utils.MyApplication;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DateNearbyTest {
    private Activity act;
    private ActivityController<DateListActivity> ctl;
    private DateNearbyFragment frag;

    /**
     * JSON for one date of type 1, titled d plus its id, with the given status, price and
     * publisher id and replyState 0.
     */
    private static String date(int id, int status, int price, int publisher) {
        return "{\"id\":" + id + ",\"type\":\"1\",\"status\":" + status + ",\"replyState\":0,\"price\":" + price
                + ",\"title\":\"d" + id + "\",\"publisher\":{\"id\":" + publisher + ",\"nickname\":\"p\"}}";
    }

    /**
     * Seeds the city date list answer. hasMore flags further pages, lastId is passed back as
     * given, and pushes holds the theme entries to insert.
     */
    private static void dates(int hasMore, int lastId, String pushes, String... list) throws Exception {
        TestApp.data("date/getCityDateList.do", "{\"ret\":0,\"hasMore\":" + hasMore + ",\"lastId\":" + lastId
                + ",\"list\":[" + String.join(",", list) + "],\"pushes\":[" + pushes + "]}");
    }

    private void start() {
        act = (ctl = Robolectric.buildActivity(DateListActivity.class).setup()).get();
        // The fragment is kept so tests can reach its listView directly.
        frag = (DateNearbyFragment) ((DateListActivity) act).getSupportFragmentManager()
                .findFragmentById(R.id.date_list_container);
    }

    private ViewPager pager() {
        return (ViewPager) act.findViewById(R.id.yh_newhome_ad_rl);
    }

    private DateListAdapter adapter() {
        // The list wraps its adapter for header views, so the DateListAdapter is taken from inside
        // the wrapper.
        return (DateListAdapter) ((HeaderViewListAdapter) frag.listView.getAdapter()).getWrappedAdapter();
    }

    /**
     * Builds a fresh view for position i with no recycled view, so it reflects the item's current
     * state.
     */
    private View row(int i) {
        return adapter().getView(i, null, frag.listView);
    }

    /**
     * Taps the row's apply button and drains the main looper so posted work runs before checks.
     */
    private void apply(int i) {
        row(i).findViewById(R.id.date_item_apply).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String applyText(int i) {
        return ((Button) row(i).findViewById(R.id.date_item_apply)).getText().toString();
    }

    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private void waitCount(int n) throws InterruptedException {
        TestApp.waitFor(() -> adapter().getCount() == n);
    }

    // The list, the banner (VIP-only ad left out) and theme rows show; the list is cached; refresh and load more (the server pages 20 by lastId);
    // the banner changes size on refresh and swipes back past its first ad; its scrolling stops when the screen is destroyed.
    @Test
    public void listBannerCacheRefreshAndLoadMore() throws Exception {
        TestApp.login(false);
        String home = "{\"ret\":0,\"showState\":0,\"ads\":["
                + "{\"type\":6,\"content\":\"http://h/x.html\",\"name\":\"a\",\"showState\":0},"
                + "{\"type\":9,\"content\":\"\",\"name\":\"b\",\"showState\":0},"
                + "{\"type\":6,\"content\":\"vip\",\"name\":\"c\",\"showState\":2}]}";
        TestApp.data("date/getHomePage.do", home);
        // 21 dates with ids 101 to 121 and publishers 2001 to 2021, plus one theme push at
        // positionId 101.
        String[] list = new String[21];
        for (int n = 0; n < 21; n++) list[n] = date(101 + n, 0, 0, 2001 + n);
        dates(1, 0, "{\"positionId\":101,\"theme\":{\"id\":7,\"type\":3,\"single\":1,\"title\":\"t\"}}", list);
        start();
        // The first page holds 21 items: 20 dates plus the theme row that sits at position 1,
        // right after d101, with type 400. Load more later adds d121 as the 22nd item.
        waitCount(21);
        assertEquals("d101", adapter().getItem(0).getTitle());
        assertEquals("400", adapter().getItem(1).getType());
        ViewPager pager = pager();
        TestApp.waitFor(() -> pager.getAdapter() != null);
        assertEquals(View.VISIBLE, pager.getVisibility());
        // Of the three ads, the one with showState 2 is left out, leaving two indicator dots. The
        // pager adapter counts 4 pages for those two ads.
        assertEquals(2, ((LinearLayout) act.findViewById(R.id.yh_newhome_aads_ly)).getChildCount());
        assertEquals(4, pager.getAdapter().getCount());
        // Consumes any intent started so far, so the next read is the banner tap's.
        next();
        ((View) pager.getAdapter().instantiateItem(new FrameLayout(act), 1)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent i = next();
        assertEquals(EmbedHtmlActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("http://h/x.html", i.getStringExtra("html"));
        ((View) pager.getAdapter().instantiateItem(new FrameLayout(act), 2)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DateThemeListActivity.class.getName(), next().getComponent().getClassName());
        // Row 1 is the theme row; with single 1 it opens SingleThemeActivity with theme id 7.
        row(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        i = next();
        assertEquals(SingleThemeActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("7", i.getStringExtra("theme_id"));

        // The scroll to the end asks for the next page with lastId 120, the last date shown, and
        // only d121 is added.
        frag.listView.onScroll(frag.listView, 0, 1, 9);
        frag.listView.onScroll(frag.listView, 0, 9, 9);
        waitCount(22);
        assertEquals("d121", adapter().getItem(21).getTitle());
        List<java.util.Map<String, String>> reqs = TestApp.server.requests("date/getCityDateList.do");
        assertEquals("120", reqs.get(reqs.size() - 1).get("lastId"));
        // A further end scroll after that page makes no new request; settle lets any stray request
        // arrive before counting.
        frag.listView.onScroll(frag.listView, 0, 1, 9);
        frag.listView.onScroll(frag.listView, 0, 9, 9);
        TestApp.settle();
        assertEquals(reqs.size(), TestApp.server.requests("date/getCityDateList.do").size());

        // The refresh answer has three dates and a home page with one ad. The refresh replaces the
        // list rather than appending to it, and its request sends an empty lastId.
        dates(0, 105, "", date(105, 0, 0, 2005), date(104, 0, 0, 2004), date(101, 0, 0, 2001));
        TestApp.data("date/getHomePage.do", "{\"ret\":0,\"showState\":0,\"ads\":[{\"type\":9,\"content\":\"\",\"name\":\"b\",\"showState\":0}]}");
        frag.listView.autoRefresh();
        TestApp.waitFor(() -> "d105".equals(adapter().getItem(0).getTitle()) && pager.getAdapter().getCount() == 1);
        assertEquals(3, adapter().getCount());
        reqs = TestApp.server.requests("date/getCityDateList.do");
        assertEquals("", reqs.get(reqs.size() - 1).get("lastId"));
        TestApp.data("date/getHomePage.do", home);
        frag.listView.autoRefresh();
        TestApp.waitFor(() -> pager.getAdapter().getCount() == 4);
        // Item 0 is selected before the screen is destroyed, and it is still item 0 after 6 s of
        // looper time.
        pager.setCurrentItem(0);
        ctl.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(0, pager.getCurrentItem());

        // Both answer files are deleted, yet a new screen still shows the last answers: three
        // dates led by d105 and four banner pages.
        new File(TestApp.data, "date/getCityDateList.do.json").delete();
        new File(TestApp.data, "date/getHomePage.do.json").delete();
        start();
        TestApp.settle();
        assertEquals(3, adapter().getCount());
        assertEquals("d105", adapter().getItem(0).getTitle());
        assertEquals(4, pager().getAdapter().getCount());
    }

    // Applying: open date -> reply + IM message + marked row; own or cancelled -> toast; priced non-VIP -> VipActivity.
    @Test
    public void applyRules() throws Exception {
        TestApp.login(false);
        TestApp.data("date/addReply.do", "{\"ret\":0,\"reply_id\":\"5001\"}");
        // Row 0 is open and free, row 1 costs 50, row 2 has status 4, and row 3 is published by
        // 1001. The IM extra below shows 1001 is the logged-in user.
        dates(0, 104, "", date(101, 0, 0, 2001), date(102, 0, 50, 2002), date(103, 4, 0, 2003),
                date(104, 0, 0, 1001));
        start();
        waitCount(4);
        int count = MyApplication.dataConfig.getReplyCount();
        apply(0);
        // The button text changes once the reply succeeds, so waiting on it ensures the addReply
        // request and the IM message are done.
        TestApp.waitFor(() -> "已应约".equals(applyText(0)));
        assertEquals("101", TestApp.server.requests("date/addReply.do").get(0).get("dateId"));
        assertEquals(count + 1, MyApplication.dataConfig.getReplyCount());
        // The message to publisher 2001 carries the date id, the reply_id from the answer and the
        // applicant's user id in its extra JSON.
        List<Message> sent = RongIM.getInstance().getMessages(Conversation.ConversationType.PRIVATE, "2001");
        JSONObject extra = new JSONObject(((TextMessage) sent.get(sent.size() - 1).getContent()).getExtra());
        assertEquals(101, extra.getLong("dateId"));
        assertEquals(5001, extra.getLong("replyId"));
        assertEquals(1001, extra.getLong("userId"));
        // The own date and the cancelled one only toast. The priced date opens VipActivity for a
        // user without VIP. None of the three calls addReply, so the request count stays at 1.
        apply(3);
        assertEquals("不能应约自己", ShadowToast.getTextOfLatestToast());
        apply(2);
        assertEquals("抱歉，约会已取消", ShadowToast.getTextOfLatestToast());
        next();
        apply(1);
        assertEquals(VipActivity.class.getName(), next().getComponent().getClassName());
        assertEquals(1, TestApp.server.requests("date/addReply.do").size());
    }

    // Long-press -> confirm dialog -> blockDate removes the row; row tap -> detail for result, RESULT_OK marks it.
    @Test
    public void blockAndDetail() throws Exception {
        TestApp.login(false);
        TestApp.data("date/blockDate.do", "{\"ret\":0}");
        dates(0, 102, "", date(101, 0, 0, 2001), date(102, 0, 0, 2002));
        start();
        waitCount(2);
        // The long press opens the confirm dialog. Its OK button sends blockDate for date 101, and
        // that row leaves the list.
        row(0).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.date_confirm_ok).performClick();
        waitCount(1);
        assertEquals("101", TestApp.server.requests("date/blockDate.do").get(0).get("dateId"));
        assertEquals("d102", adapter().getItem(0).getTitle());

        next();
        row(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent i = next();
        assertEquals(DetailTestActivitiy.class.getName(), i.getComponent().getClassName());
        // Returning RESULT_OK from the detail screen marks the row as applied.
        shadowOf(act).receiveResult(i, Activity.RESULT_OK, null);
        assertEquals("已应约", applyText(0));
    }

    // An app ad: installed apps are left out of the banner; a tap on another starts its download.
    @Test
    public void appAdDownloads() throws Exception {
        TestApp.login(false);
        TestApp.data("date/getHomePage.do", "{\"ret\":0,\"showState\":0,\"ads\":["
                + "{\"type\":18,\"content\":\"http://127.0.0.1:1/ad.apk\",\"name\":\"com.example.ad\",\"showState\":0},"
                + "{\"type\":18,\"content\":\"x\",\"name\":\"com.example.has\",\"showState\":0}]}");
        // com.example.has is registered as installed, so its ad is left out and one page remains,
        // for com.example.ad.
        PackageInfo has = new PackageInfo();
        has.packageName = "com.example.has";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(has);
        dates(0, 0, "");
        start();
        TestApp.waitFor(() -> pager().getAdapter() != null);
        assertEquals(1, pager().getAdapter().getCount());
        ((View) pager().getAdapter().instantiateItem(new FrameLayout(act), 0)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The tap shows a toast and queues exactly one DownloadManager request, for the ad's
        // content URL.
        assertEquals("应用开始下载", ShadowToast.getTextOfLatestToast());
        DownloadManager dm = (DownloadManager) act.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertEquals("http://127.0.0.1:1/ad.apk", shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
    }
}
