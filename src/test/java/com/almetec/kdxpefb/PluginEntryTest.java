/*
 * Robolectric tests of PluginManager's plug-in side: the update check and install, the plug-in's
 * entry screens, profile updates, file install, thumb upload and network name. installed() fills
 * or empties RePlugin.plugins, which stands for the installed plug-in. install() writes the
 * checkUpdate answer and the plug-in file, then calls startPluginInstall, which requests the
 * update and downloads on a background thread. started() takes the next started Intent from an
 * activity and formats it as the simple class name followed by the listed extras.
 */
package com.almetec.kdxpefb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import com.almetec.kdxpefb.module.user.activity.OthersHomeActivity;
import com.almetec.kdxpefb.utils.*;
import com.boblive.host.utils.UserInfoData;
import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.model.PluginInfo;
import java.io.File;
import java.nio.file.Files;
import java.lang.reflect.Field;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PluginEntryTest {
    private static final String P = PluginManager.PLUGINAME, UP = "noss/checkUpdate.do";
    private final PluginManager pm = PluginManager.getInstance();

    private void installed(boolean yes) {
        RePlugin.plugins.clear();
        // A plug-in registered with these values is reported to the update check as version 1.0.2.
        if (yes) RePlugin.plugins.put(P, new PluginInfo(2, 1, 0));
    }

    private void install(String answer, String apk) throws Exception {
        TestApp.data(UP, "{\"ret\":0,\"result\":{" + answer + "}}");
        // The file body is the given text, then a line holding "#" and 1200 spaces.
        TestApp.data("files/plugin.apk", apk + "\n#" + String.format("%1200s", ""));
        pm.startPluginInstall(RuntimeEnvironment.getApplication(), false);
    }

    private String broadcasts() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().toString();
    }

    private static String started(Activity a, String... keys) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // The pattern strips the package, so "com.x.WelcomeActivity" becomes "WelcomeActivity".
        // Missing extras are appended as "null".
        StringBuilder s = new StringBuilder(i.getComponent().getClassName().replaceAll(".*\\.", ""));
        for (String k : keys) s.append(' ').append(i.getExtras().get(k));
        return s.toString();
    }

    // no update sends the installed version; a bad file is deleted; an update is installed, announced, and a later start checks again.
    @Test
    public void startPluginInstall() throws Exception {
        // PluginManager is a singleton shared by every test in the run, so its private install
        // fields are reset through reflection before the install sequence starts.
        for (Object[] f : new Object[][]{{"installThread", null}, {"installState", 0}, {"downloading", false}}) {
            Field x = PluginManager.class.getDeclaredField((String) f[0]);
            x.setAccessible(true);
            x.set(pm, f[1]);
        }
        installed(true);
        RePlugin.installPaths.clear();
        int n = TestApp.server.requests(UP).size();
        // An empty result means there is no update. The request must still carry the installed
        // version.
        install("", "");
        TestApp.waitFor(() -> TestApp.server.requests(UP).size() > n);
        TestApp.settle();
        // Index n is the first request made after the count was taken.
        assertEquals("1.0.2", TestApp.server.requests(UP).get(n).get("pluginVersion"));
        String url = "\"pluginVersion\":\"1.0.3\",\"pluginUrl\":\"files/plugin.apk\"";
        // A file with a version but no name, high or low is downloaded and handed to RePlugin,
        // then deleted, and it is never announced as installed.
        install(url, "version=3");
        File f = new File(PluginUpdater.getDownloadPath());
        TestApp.waitFor(() -> RePlugin.installPaths.size() == 1 && !f.exists());
        TestApp.settle();
        assertTrue(broadcasts().contains("beginDownload"));
        assertFalse(broadcasts().contains("pluginInstalled"));
        // A file with name, version, high and low is announced with pluginInstalled, and the
        // plug-in version becomes 1.0.3.
        install(url, "name=" + P + "\nversion=3\nhigh=1\nlow=0");
        TestApp.waitFor(() -> broadcasts().contains("pluginInstalled"));
        assertEquals("1.0.3", pm.getPluginVersion());
        TestApp.settle();
        int m = TestApp.server.requests(UP).size();
        // After a finished install, another start must make a new update request.
        install("", "");
        TestApp.waitFor(() -> TestApp.server.requests(UP).size() > m);
    }

    // The plug-in's screens start with their extras (the welcome screen with the device id); the manifest's channel; without the plug-in a toast.
    @Test
    public void entries() throws Exception {
        installed(false);
        TestApp.login(false);
        Activity a = Robolectric.buildActivity(OthersHomeActivity.class).setup().get();
        pm.jumpToWelcome(a, true, false);
        // With no plug-in installed, the call shows a toast and starts nothing.
        assertEquals(P + " 未安装", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        installed(true);
        pm.jumpToWelcome(a, true, false);
        // The user id and token come from TestApp.login, and the imei extra is the ANDROID_ID that
        // TestApp sets.
        assertEquals("WelcomeActivity 1001 session-1001 true false 5e7a1d0c9b3f2a64", started(a, "userid", "token", "AutoFinish", "isLogin", "imei"));
        assertEquals("official", pm.getAPKChannel());
        pm.openVideoChat(a, "r1", new JSONObject("{\"user_id\":\"7\",\"nickname\":\"A\",\"call_id\":\"c\",\"isServer\":1,\"policyId\":\"p\"}"));
        // With this JSON, the chat screen gets the user id, nickname, room, call id and policy,
        // and a type extra of 2.
        assertEquals("VideoChatViewActivity 7 A r1 c p 2", started(a, "userId", "nickname", "roomId", "callId", "policyId", "type"));
        Bundle b = new Bundle();
        b.putLong("roomId", 5);
        b.putString("enterId", "e");
        b.putInt("mCost", 30);
        pm.openVideoDating(a, b);
        assertEquals("VideoDatingActivity 5 e 30", started(a, "roomId", "enterId", "mCost"));
    }

    // updateUserInfo sends only changed fields (and the session), nothing when nothing changed.
    @Test
    public void updateUserInfoSendsChanges() throws Exception {
        TestApp.login(false);
        String path = "spectator/updateSpectatorInfo.do";
        JSONObject j = new JSONObject("{\"nickName\":\"a\",\"birth\":1,\"sign\":\"s\",\"relationship\":1,\"personality\":\"p\","
                + "\"height\":170,\"weight\":60,\"hobby\":\"h\",\"place\":\"x\",\"job\":\"j\",\"avatar\":\"v\"}");
        UserInfoData old = new UserInfoData(j);
        int n = TestApp.server.requests(path).size();
        // Equal profiles must send nothing. The second call differs only in nickName and height.
        pm.updateUserInfo(old, new UserInfoData(new JSONObject(j.toString())));
        pm.updateUserInfo(old, new UserInfoData(new JSONObject(j.put("nickName", "b").put("height", 171).toString())));
        TestApp.waitFor(() -> TestApp.server.requests(path).size() > n);
        TestApp.settle();
        List<?> r = TestApp.server.requests(path);
        // Only one request follows n: the changed fields plus the session ss from login.
        assertEquals("[{nickName=b, height=171, ss=session-1001}]", r.subList(n, r.size()).toString());
    }

    // Invitation screen; a plug-in file from storage is copied in, installed and removed; thumb upload; network name.
    @Test
    public void inviteFileThumbAndNetwork() throws Exception {
        installed(true);
        TestApp.login(false);
        Activity a = Robolectric.buildActivity(OthersHomeActivity.class).setup().get();
        pm.openInvitePluginActivity(a, "{}");
        assertEquals("InviteJoinRoomActivity {}", started(a, "message"));
        File from = new File(a.getCacheDir(), "p.apk");
        Files.write(from.toPath(), ("name=" + P + "\nversion=4\nhigh=1\nlow=0").getBytes());
        // The file is copied into the app's files folder under the new name, installed, and the
        // source is removed; the returned info carries version 4.
        assertEquals(4, pm.installPluginFile(a, from.getPath(), "p2.apk").getVersion());
        assertTrue(!from.exists() && new File(a.getFilesDir(), "p2.apk").exists());
        pm.updateThumb("http://h/t.png");
        TestApp.waitFor(() -> TestApp.server.requests("spectator/updateThumb.do").size() == 1);
        assertEquals("http://h/t.png", TestApp.server.requests("spectator/updateThumb.do").get(0).get("thumb"));
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network makes the name "WIFI", and with no active network it is "".
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        assertEquals("WIFI", pm.getNetworkName(a));
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("", pm.getNetworkName(a));
    }
}
