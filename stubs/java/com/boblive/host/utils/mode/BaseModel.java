// Stand-in for the live plug-in's host SDK (not served by any registry): form POST to the app server
package com.boblive.host.utils.mode;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.boblive.host.utils.HostCommUtils;
import com.boblive.host.utils.mvp.model.BaseApiParams;
import com.boblive.host.utils.mvp.model.IModelCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Requests run on a small shared pool; each outcome is posted to the main looper, where the
 * callback is called unless the request was cancelled.
 */
public class BaseModel {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "host-http");
        t.setDaemon(true);
        return t;
    });
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final Handler handler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Set<String> pending = new HashSet<>();

    public BaseModel() {
        this(null);
    }

    public BaseModel(Handler handler) {
        this.handler = handler;
    }

    public String request(final BaseApiParams params, final IModelCallback callback) {
        final String id = String.valueOf(NEXT_ID.incrementAndGet());
        final String url = HostCommUtils.getInstance().getHost() + params.getUrl();
        final Map<String, String> form = new LinkedHashMap<>(params.getParams());
        if (params.isUseSession()) {
            form.put("ss", HostCommUtils.getInstance().getSession());
        }
        synchronized (pending) {
            pending.add(id);
        }
        EXECUTOR.execute(() -> {
            int status;
            String body = null;
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(encode(form).getBytes("UTF-8"));
                }
                status = conn.getResponseCode();
                if (status == 200) {
                    body = read(conn.getInputStream());
                }
                conn.disconnect();
            } catch (IOException e) {
                status = -1;
            }
            final int code = status;
            final String text = body;
            mainHandler.post(() -> {
                synchronized (pending) {
                    if (!pending.remove(id)) {
                        return;
                    }
                }
                deliver(params, callback, code, text);
            });
        });
        return id;
    }

    private static void deliver(BaseApiParams params, IModelCallback callback, int status, String text) {
        if (status != 200) {
            callback.callbackHttpSystemError(params, status);
            return;
        }
        try {
            JSONObject json = new JSONObject(text);
            int ret = json.getInt("ret");
            if (ret == 0) {
                callback.callbackOk(params, params.getApiType(), json);
            } else {
                callback.callbackError(params, ret, json);
            }
        } catch (JSONException e) {
            callback.callbackResolveError(params, params.getApiType());
        }
    }

    private static String encode(Map<String, String> form) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : form.entrySet()) {
            if (e.getValue() == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        try {
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
        return out.toString("UTF-8");
    }

    public void cancelRequest(String id) {
        synchronized (pending) {
            pending.remove(id);
        }
    }

    public void sendMessage(Message msg) {
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }

    public void destroyModel() {
        synchronized (pending) {
            pending.clear();
        }
    }
}
