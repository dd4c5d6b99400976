/*
 * The Application the tests run under. onCreate starts one StubServer for the whole run and
 * empties its data folder for each new app instance. It then points "netconfig" at that server,
 * clears the user and sets a device id before MyApplication's own start. data() writes the
 * server's answer for a path. login() signs in without a server, and waitFor() and settle() run
 * the main looper while background answers arrive.
 */
package com.almetec.kdxpefb;

import android.os.Looper;
import android.provider.Settings;

import com.almetec.kdxpefb.bean.User;
import com.almetec.kdxpefb.utils.MyApplication;
import com.boblive.host.utils.HostCommUtils;
import com.boblive.host.utils.UserMode;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import frame.storage.PrefsUtil;

import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The application the tests run (robolectric.properties): before the app's own start it points the
 * saved "netconfig" setting at a stand-in server on 127.0.0.1 whose data folder each test fills
 * (or the folder named by the system property stub.data, for the start).
 */
public class TestApp extends MyApplication {
    /**
     * Static, so one server and its request log last across every test in the run. Tests count
     * requests before acting and compare afterwards.
     */
    public static StubServer server;
    public static File data;
    private static TestApp started;

    @Override
    public void onCreate() {
        try {
            // The start (StartApp) serves the given sample folder; tests fill a new one each.
            String sample = System.getProperty("stub.data");
            if (server == null) {
                // The sample folder from stub.data is served as it is, and otherwise a new
                // temporary folder is used. The actual port is read back through server.port().
                data = sample != null ? new File(sample) : Files.createTempDirectory("stubdata").toFile();
                server = StubServer.start(data, 0);
            }
            // A test that runs the start again on the same app keeps the answers it wrote.
            if (sample == null && started != this) {
                clear(data);
            }
            started = this;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // commit() writes at once, so MyApplication's start below already reads the test server's
        // address.
        getSharedPreferences("host_sp", MODE_PRIVATE).edit()
                .putString("netconfig", "http://127.0.0.1:" + server.port() + "/").commit();
        // Clears a user left by an earlier test's login.
        MyApplication.user = null;
        // A device has an id; Robolectric's has none until one is set.
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "5e7a1d0c9b3f2a64");
        super.onCreate();
    }

    /**
     * Deletes depth-first, so a folder's contents go before the folder itself. The top folder is
     * kept, and a missing or unreadable folder is skipped.
     */
    private static void clear(File dir) {
        File[] files = dir.listFiles();
        for (File f : files == null ? new File[0] : files) {
            clear(f);
            f.delete();
        }
    }

    /** Writes the server's answer for a path, e.g. data("noss/getGifts.do", "{\"ret\":0}"). */
    public static void data(String path, String body) throws Exception {
        // For example, "noss/getGifts.do" is written as noss/getGifts.do.json, while
        // "files/plugin.apk" keeps its name.
        File f = new File(data, path.endsWith(".json") || path.startsWith("files/") ? path : path + ".json");
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), body.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The sign-in stand-in (this code holds no sign-in): sets the app's user and the host SDK's user
     * mode and saves the session token where MyApplication.getToken() reads it, as a sign-in would.
     */
    public static User login(boolean vip) throws Exception {
        JSONObject json = new JSONObject().put("id", 1001).put("rcId", "u1001").put("nickname", "Tester")
                .put("avatar", "").put("ss", "session-1001").put("vip", vip);
        HostCommUtils.getInstance().setmUserMode(new UserMode(json));
        MyApplication.user = new User(json);
        PrefsUtil.putString("token", "session-1001");
        return MyApplication.user;
    }

    /** Runs the main looper until the condition holds (answers come from a background thread). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Checks before each pause, at most 250 times with 20 ms each, about 5 s of real time,
        // running due main-looper tasks after every pause.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Runs the main looper for a while, for checks that nothing (more) happens. */
    public static void settle() throws InterruptedException {
        // 25 rounds of 20 ms give about half a second for anything late to show up.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
