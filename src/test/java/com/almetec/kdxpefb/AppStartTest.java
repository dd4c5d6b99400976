/*
 * Runs the application's onCreate against the local test server. It checks that the greet and
 * banner switch answers are stored in the plugin config and that the host SDK's base address is
 * that server.
 */
package com.almetec.kdxpefb;

import com.almetec.kdxpefb.utils.*;
import com.boblive.host.utils.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    // MyApplication.onCreate points the host SDK at the server, stores the switches.
    @Test
    public void startStoresChannelSwitches() throws Throwable {
        String path = "noss/chat/getGreetSwitchStatus.do";
        TestApp.data(path, "{\"ret\":0,\"result\":{\"greetSwitchStatus\":1,\"bannerSwitchStatus\":2}}");
        RuntimeEnvironment.getApplication().onCreate();
        Config c = PluginManager.getInstance().getConfig();
        // The switches arrive asynchronously, and sp_banner reads -1 until they do, so waiting on
        // it shows the answer has been stored.
        TestApp.waitFor(() -> c.getInt("sp_banner", -1) != -1);
        // greetSwitchStatus 1 lands under sp_group_call and bannerSwitchStatus 2 under sp_banner;
        // the two distinct values would catch swapped keys.
        assertEquals(1, c.getInt("sp_group_call", -1));
        assertEquals(2, c.getInt("sp_banner", -1));
        assertEquals("http://127.0.0.1:" + TestApp.server.port() + "/", HostCommUtils.getInstance().getHost());
        assertTrue(TestApp.server.requests(path).stream().noneMatch(p -> p.containsKey("ss")));
    }
}
