/*
 * Robolectric tests of the gift screen and its send path. open() asks PluginManager to open the
 * present dialog from a VideoCallActivity, takes the Intent that call started and builds
 * VideoGiftActivity from it. Every server answer is written with TestApp.data before the screen or
 * the send click asks for it, because the requests run on a background thread and read whatever
 * file exists at that moment. The checks then read the recorded request parameters from
 * TestApp.server, the IM conversation, the broadcast intents, the latest dialog and the toast.
 */
package com.almetec.kdxpefb;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.almetec.kdxpefb.module.calling.activity.VideoGiftActivity;
import com.almetec.kdxpefb.module.message.activity.VideoCallActivity;
import com.almetec.kdxpefb.module.pay.activity.RechargeVoiceActivity;
import com.almetec.kdxpefb.utils.MyApplication;
import com.almetec.kdxpefb.utils.PluginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.Map;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GiftTest {
    private static final String SEND = "spectator/video/newSendGift.do";
    /**
     * The Robolectric application, whose shadow collects the activities started and the broadcasts
     * sent during a test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private VideoGiftActivity a;

    /**
     * The bundle's targetId 7 and callId c9 are the values sendsPresent later expects as anchorId
     * and callId in the send request.
     */
    private void open() throws Exception {
        Bundle b = new Bundle();
        b.putString("targetId", "7");
        b.putString("callId", "c9");
        b.putString("url", "http://127.0.0.1/u.jpg");
        PluginManager.getInstance().openPresentDialog(Robolectric.buildActivity(VideoCallActivity.class).setup().get(), b);
        Intent i = shadowOf(app).getNextStartedActivity();
        a = Robolectric.buildActivity(VideoGiftActivity.class, i).setup().get();
        // Every caller must have the gift list answer ready first, since the screen is only usable
        // once the grid holds three cells; otherwise waitFor fails with "timed out".
        TestApp.waitFor(() -> grid().getCount() == 3);
    }

    private GridView grid() {
        return a.findViewById(R.id.gift_grid);
    }

    /**
     * The answer is written before the click because the click's request reads the file on disk at
     * that time.
     */
    private void send(String answer) throws Exception {
        TestApp.data(SEND, answer);
        a.findViewById(R.id.gift_send).performClick();
    }

    /**
     * Reads a sample answer from stubs/server/data, relative to the working directory, as UTF-8; a
     * missing file throws.
     */
    private static String sample(String path) throws Exception {
        return new String(java.nio.file.Files.readAllBytes(new File("stubs/server/data/" + path + ".json").toPath()), "UTF-8");
    }

    // The plug-in opens the gift screen: server gifts and numbers; a send posts the IM message, broadcast, silvers.
    @Test
    public void sendsPresent() throws Exception {
        TestApp.login(false);
        TestApp.data("noss/getGifts.do", sample("noss/getGifts.do"));
        TestApp.data("noss/getGiftInfo.do", sample("noss/getGiftInfo.do"));
        open();
        Spinner numbers = a.findViewById(R.id.gift_number);
        TestApp.waitFor(() -> numbers.getCount() == 3);
        assertSame(a, PluginManager.getInstance().getLiveCloseListener());
        // Position 1 of the grid and item 1 of the number spinner become presentId 12 and
        // presentNum 10 in the request checked below.
        grid().performItemClick(null, 1, 1);
        numbers.setSelection(1);
        send(sample(SEND));
        TextView silvers = a.findViewById(R.id.gift_silvers);
        TestApp.waitFor(() -> silvers.getText().toString().endsWith("990"));
        // The server is shared by all tests in the run and keeps every request, so only the last
        // one for the send path belongs to this click.
        Map<String, String> p = TestApp.server.requests(SEND).get(TestApp.server.requests(SEND).size() - 1);
        assertEquals("12 10 7 c9", p.get("presentId") + " " + p.get("presentNum") + " " + p.get("anchorId") + " " + p.get("callId"));
        // The IM conversation for target 7 is checked under the id "a7".
        List<Message> m = RongIM.getInstance().getMessages(Conversation.ConversationType.PRIVATE, "a7");
        assertTrue(((TextMessage) m.get(m.size() - 1).getContent()).getExtra().contains("\"presentNumber\":10"));
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i ->
                "send_gift_success".equals(i.getAction()) && "Cake".equals(i.getStringExtra("presentName"))));
        // The screen registered itself as the live-close listener above, so this call must finish
        // it.
        a.onLiveClose();
        assertTrue(a.isFinishing());
    }

    // 8000: recharge dialog -> RechargeVoiceActivity; other errors toast; 9003 logs out; a failed list uses the cache; an empty one shows the empty text.
    @Test
    public void sendErrorsAndCachedList() throws Exception {
        TestApp.login(false);
        TestApp.data("noss/getGifts.do", sample("noss/getGifts.do"));
        open();
        // ret 8000 must bring up a dialog whose accept button closes it and starts
        // RechargeVoiceActivity with int_jump_class_after_buy_coin_success set to 3.
        send("{\"ret\":8000}");
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.recharge_accept).performClick();
        assertFalse(d.isShowing());
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(RechargeVoiceActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(3, i.getIntExtra("int_jump_class_after_buy_coin_success", 0));
        send("{\"ret\":1}");
        TestApp.waitFor(() -> a.getString(R.string.gift_send_failed).equals(ShadowToast.getTextOfLatestToast()));
        send("{\"ret\":9003}");
        // ret 9003 must clear the signed-in user.
        TestApp.waitFor(() -> MyApplication.user == null);
        // With the saved gift list answer gone, open() still waits for three cells, so the list
        // can only come from what the screen kept from the earlier load.
        new File(TestApp.data, "noss/getGifts.do.json").delete();
        open();
        // An empty result list, read by a screen rebuilt from the same Intent, must show the empty
        // view instead of the grid.
        TestApp.data("noss/getGifts.do", "{\"ret\":0,\"result\":[]}");
        a = Robolectric.buildActivity(VideoGiftActivity.class, a.getIntent()).setup().get();
        TestApp.waitFor(() -> a.findViewById(R.id.gift_empty).isShown());
    }
}
