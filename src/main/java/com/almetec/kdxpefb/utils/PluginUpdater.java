/*
 * Talks to the host's plug-in update service. checkUpdate POSTs the current app and plug-in
 * versions and returns the newer plug-in's version and absolute download address in a CallingArgs.
 * download then streams that address into one fixed file and reports progress. Because the path is
 * fixed, each download replaces the file left by the one before.
 */
package com.almetec.kdxpefb.utils;

import android.content.Context;

import com.boblive.host.utils.HostCommUtils;
import com.almetec.kdxpefb.module.calling.model.CallingArgs;

import frame.net.HttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/** Plug-in update check and download; both block, so they run on PluginManager's install thread. */
public class PluginUpdater {

    public interface ProgressListener {
        void onProgress(int cur, int max);
    }

    /**
     * POSTs appVersion, pluginVersion and type to the host's base URL + url. Returns roomId = the
     * new plug-in version and anchorId = its absolute download URL (a relative pluginUrl is taken
     * against the base URL); anchorId is null or empty when there is no update. Null on any error.
     */
    public static CallingArgs checkUpdate(Context context, String url, String appVersion, String pluginVersion, String type) {
        // Keeps insertion order, so the form body lists appVersion, pluginVersion and type in that
        // order.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("appVersion", appVersion);
        params.put("pluginVersion", pluginVersion);
        params.put("type", type);
        try {
            String host = HostCommUtils.getInstance().getHost();
            JSONObject json = new JSONObject(HttpRequest.post(host + url, params));
            // A missing ret reads as -1, so only an explicit 0 counts as success.
            if (json.optInt("ret", -1) != 0) {
                return null;
            }
            CallingArgs args = new CallingArgs();
            JSONObject result = json.optJSONObject("result");
            // Without a result object, the args come back with both fields null, which means no
            // update.
            if (result != null) {
                args.roomId = result.optString("pluginVersion");
                String pluginUrl = result.optString("pluginUrl");
                if (!pluginUrl.isEmpty()) {
                    // Resolved by java.net.URL rules: a pluginUrl with its own scheme is kept
                    // whole, one starting with / replaces the host's path, and a bare name is
                    // taken relative to the host's last path segment.
                    args.anchorId = new URL(new URL(host), pluginUrl).toString();
                }
            }
            return args;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The plug-in file a download writes: files/plugin.apk. */
    public static String getDownloadPath() {
        return new File(MyApplication.getInstance().getFilesDir(), "plugin.apk").getAbsolutePath();
    }

    /**
     * Downloads url (GET) into getDownloadPath(), telling the listener the bytes read so far and
     * the total (-1 when the server does not say). On failure the file is deleted.
     */
    public static void download(String url, ProgressListener listener) {
        File file = new File(getDownloadPath());
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // Allows 15 s to connect and 30 s between reads. A stalled transfer ends in an
            // IOException, and the file is deleted.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            // getInputStream throws on an HTTP error status, so 4xx and 5xx answers also take the
            // failure path.
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                // This is -1 when the server sends no Content-Length, and the listener then gets
                // cur with max -1.
                int max = conn.getContentLength();
                int cur = 0;
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    cur += n;
                    // Called once per read with the running total, so a 20000-byte file might
                    // report 8192, then 16384, then 20000.
                    listener.onProgress(cur, max);
                }
            } finally {
                conn.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Deleting the file means no partial plug-in stays at the download path.
            file.delete();
        }
    }
}
