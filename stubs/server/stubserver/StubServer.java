// stubs/server/stubserver/StubServer.java: stand-in for the app server (its service can't be had),
// answering every path from a data folder
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Path P is answered from DATA_DIR/P.json (paged, see page()), other files under DATA_DIR raw,
 * anything else 404. Run: java stubs/server/stubserver/StubServer.java DATA_DIR PORT
 */
public class StubServer {
    private final File dataDir;
    private final HttpServer server;
    private final Map<String, List<Map<String, String>>> requests = new HashMap<>();
    private boolean verbose;

    private StubServer(File dataDir, int port) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static StubServer start(File dataDir, int port) throws IOException { return new StubServer(dataDir, port); }

    public static void main(String[] args) throws IOException {
        start(new File(args[0]), Integer.parseInt(args[1])).verbose = true;
        System.out.println("StubServer on http://127.0.0.1:" + args[1] + "/ serving " + args[0]);
    }

    public int port() { return server.getAddress().getPort(); }

    public synchronized List<Map<String, String>> requests(String path) {
        List<Map<String, String>> list = requests.get(path);
        return list == null ? new ArrayList<Map<String, String>>() : new ArrayList<>(list);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        Map<String, String> params = new LinkedHashMap<>();
        parse(ex.getRequestURI().getRawQuery(), params);
        parse(new String(readAll(ex.getRequestBody()), "UTF-8"), params);
        synchronized (this) { requests.computeIfAbsent(path, k -> new ArrayList<>()).add(params); }
        if (verbose) System.out.println(ex.getRequestMethod() + " /" + path + " " + params);
        File json = new File(dataDir, path + ".json"), raw = new File(dataDir, path);
        byte[] body;
        if (!path.contains("..") && json.isFile()) {
            body = page(new String(Files.readAllBytes(json.toPath()), "UTF-8"), params).getBytes("UTF-8");
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        } else if (!path.contains("..") && raw.isFile()) {
            body = Files.readAllBytes(raw.toPath());
            ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        } else {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    private static void parse(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            into.put(URLDecoder.decode(k, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /**
     * Cuts the top-level "result" array to the 1-based page when pageNum and pageSize are sent. With
     * lastId and pageSize and no pageNum, cuts "result" or "list" to the pageSize items after the one
     * whose "id" is lastId (from the first when lastId is empty) and sets "hasMore" and "lastId",
     * where the answer has them, from that cut. Other text stays as it is.
     */
    static String page(String s, Map<String, String> params) {
        String num = params.get("pageNum"), lastId = params.get("lastId");
        if (params.get("pageSize") == null || (num == null && lastId == null)) return s;
        try {
            int size = Math.max(0, Integer.parseInt(params.get("pageSize")));
            Map<String, String> top = members(s);
            String key = num != null || top.containsKey("\"result\"") ? "\"result\"" : "\"list\"";
            String array = top.get(key);
            if (array == null || array.charAt(0) != '[') return s;
            List<String> items = new ArrayList<>();
            for (int j = ws(array, 1); array.charAt(j) != ']'; ) {
                int end = skip(array, j);
                items.add(array.substring(j, end));
                j = ws(array, end);
                if (array.charAt(j) == ',') j = ws(array, j + 1);
            }
            int from = num != null ? (Integer.parseInt(num) - 1) * size : lastId.isEmpty() ? 0 : items.size();
            for (int j = 0; num == null && j < items.size(); j++) {
                if (lastId.equals(id(items.get(j)))) from = j + 1;
            }
            from = Math.min(items.size(), Math.max(0, from));
            int to = Math.min(items.size(), from + size);
            top.put(key, "[" + String.join(",", items.subList(from, to)) + "]");
            if (num == null && top.containsKey("\"hasMore\"")) top.put("\"hasMore\"", to < items.size() ? "1" : "0");
            if (num == null && top.containsKey("\"lastId\"") && to > from) {
                top.put("\"lastId\"", members(items.get(to - 1)).get("\"id\""));
            }
            StringBuilder out = new StringBuilder("{");
            for (Map.Entry<String, String> e : top.entrySet()) {
                out.append(out.length() > 1 ? "," : "").append(e.getKey()).append(':').append(e.getValue());
            }
            return out.append('}').toString();
        } catch (RuntimeException e) {
            // not paged: unreadable numbers or JSON are answered as they are
        }
        return s;
    }

    /** The members of the JSON object s: quoted key -> value text. */
    private static Map<String, String> members(String s) {
        Map<String, String> members = new LinkedHashMap<>();
        int i = ws(s, 0);
        if (s.charAt(i) != '{') throw new IllegalArgumentException("not an object");
        for (i = ws(s, i + 1); s.charAt(i) == '"'; ) {
            int k = skip(s, i), v = ws(s, ws(s, k) + 1), e = skip(s, v);
            members.put(s.substring(i, k), s.substring(v, e));
            i = ws(s, e);
            if (s.charAt(i) == ',') i = ws(s, i + 1);
        }
        return members;
    }

    /** An item's "id" without quotes, or null. */
    private static String id(String item) {
        String id = item.startsWith("{") ? members(item).get("\"id\"") : null;
        return id == null ? null : id.replaceAll("^\"|\"$", "");
    }

    /** Index just after the JSON value that starts at i. */
    private static int skip(String s, int i) {
        char c = s.charAt(i);
        if (c == '"') {
            for (i++; s.charAt(i) != '"'; i++) if (s.charAt(i) == '\\') i++;
            return i + 1;
        }
        if (c == '{' || c == '[') {
            for (i = ws(s, i + 1); s.charAt(i) != '}' && s.charAt(i) != ']'; ) {
                i = ws(s, skip(s, i));
                if (s.charAt(i) == ':' || s.charAt(i) == ',') i = ws(s, i + 1);
            }
            return i + 1;
        }
        while (i < s.length() && ",:]} \t\r\n".indexOf(s.charAt(i)) < 0) i++;
        return i;
    }

    private static int ws(String s, int i) {
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        return i;
    }
}
