/*
 * Runs app API calls off the main thread. A request collects parameters with put; execute then
 * adds the session, POSTs the form on a new thread through post, and hands the parsed JSON back on
 * the main thread. The static running list links requests to an optional name, so cancel can
 * silence all of a screen's pending calls at once. A cancelled request still completes its network
 * call but reports nothing.
 */
package frame.net;

import android.os.Handler;
import android.os.Looper;

import com.boblive.host.utils.HostCommUtils;

import frame.net.response.ResponseData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * A form-encoded POST to the host's base URL plus a relative path. Every request sends the
 * session as "ss". Answers reach the callback on the main thread.
 */
public class HttpRequest {
    /**
     * Shared by execute, the delivery runnable and cancel. A request stays in it from execute
     * until its answer is delivered or it is cancelled.
     */
    private static final List<HttpRequest> running = new ArrayList<>();

    private final String path;
    private final Map<String, String> params = new LinkedHashMap<>();
    private String name;
    private boolean cancelled;

    public HttpRequest(String path) {
        this.path = path;
    }

    /** Null values are not sent. */
    public HttpRequest put(String key, Object value) {
        if (value != null) {
            // Values are stored as text, so put("page", 2) sends page=2.
            params.put(key, String.valueOf(value));
        }
        return this;
    }

    public void execute(RequestCallback callback, int tag) {
        execute(callback, tag, null);
    }

    /**
     * On an answer that is JSON: onResponse then onRequestFinished. On an I/O error, an HTTP
     * status other than 200 or an answer that is not JSON: only onRequestFinished. A cancelled
     * request calls nothing.
     */
    public void execute(final RequestCallback callback, final int tag, String name) {
        this.name = name;
        running.add(this);
        // Added at send time, so the session current at execute is the one sent, and it overwrites
        // any "ss" set through put.
        params.put("ss", HostCommUtils.getInstance().getSession());
        final String url = HostCommUtils.getInstance().getHost() + path;
        // Built from the main looper, so delivery happens on the UI thread whatever thread called
        // execute.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            JSONObject json = null;
            try {
                // Network errors, bad HTTP statuses and JSON parse failures all land here and
                // leave json null, which skips onResponse below.
                json = new JSONObject(post(url, params));
            } catch (Exception e) {
                e.printStackTrace();
            }
            final JSONObject answer = json;
            handler.post(() -> {
                // Removed before the cancelled check, so the list drops the request in both cases.
                running.remove(this);
                // The flag set by cancel is read only here, after the network call is over.
                if (cancelled) {
                    return;
                }
                if (answer != null) {
                    callback.onResponse(new ResponseData(answer), tag);
                }
                callback.onRequestFinished(tag);
            });
        }).start();
    }

    /** Cancels every running request started with this name. */
    public static void cancel(String name) {
        for (HttpRequest request : new ArrayList<>(running)) {
            // A null name matches nothing, so requests started without a name can't be cancelled
            // this way.
            if (name != null && name.equals(request.name)) {
                request.cancelled = true;
                running.remove(request);
            }
        }
    }

    /** Synchronous form-encoded POST; returns the body of a 200 answer. */
    public static String post(String url, Map<String, String> params) throws IOException {
        // Keys and values are URL-encoded as UTF-8 and joined with &, so {a="x y", ss="s"} becomes
        // a=x+y&ss=s.
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            // Any status other than 200, including redirects and 204, becomes an IOException that
            // carries the status and URL.
            if (conn.getResponseCode() != 200) {
                throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
            }
            try (InputStream in = conn.getInputStream()) {
                // The body is collected in full before decoding, so a multibyte character split
                // across two 4096-byte reads still decodes correctly.
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    bytes.write(buf, 0, n);
                }
                return bytes.toString("UTF-8");
            }
        } finally {
            // Runs on success and on every exception, so the connection is released either way.
            conn.disconnect();
        }
    }
}
