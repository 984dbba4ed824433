/*
 * Stand-in of the app's API server (the real one can't be had here).
 * Started by the tests and the start command, or alone through main().
 * Answers the few paths the app calls; data files come from dataDir,
 * uploads and recorded requests go to storeDir.
 */
package apiserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class ApiServer {
    private static final String JSON_TYPE = "application/json; charset=utf-8";

    private final HttpServer server;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final File dataDir;
    private final File storeDir;
    private final File uploadDir;
    private final AtomicInteger counter = new AtomicInteger();
    private final List<JSONObject> posts = new CopyOnWriteArrayList<>();
    private final List<JSONObject> loginInfos = new CopyOnWriteArrayList<>();
    private final List<JSONObject> readDurations = new CopyOnWriteArrayList<>();
    private final List<File> uploads = new CopyOnWriteArrayList<>();

    private ApiServer(int port, File dataDir, File storeDir) throws IOException {
        this.dataDir = dataDir;
        this.storeDir = storeDir;
        this.uploadDir = new File(storeDir, "uploads");
        if (!uploadDir.isDirectory() && !uploadDir.mkdirs()) {
            throw new IOException("cannot create " + uploadDir);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    public static ApiServer start(int port, File dataDir, File storeDir) throws IOException {
        ApiServer s = new ApiServer(port, dataDir, storeDir);
        s.server.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public List<JSONObject> posts() {
        return new ArrayList<>(posts);
    }

    public List<JSONObject> loginInfos() {
        return new ArrayList<>(loginInfos);
    }

    public List<JSONObject> readDurations() {
        return new ArrayList<>(readDurations);
    }

    public List<File> uploads() {
        return new ArrayList<>(uploads);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.equals("/index.php")) {
                if ("version".equals(query(ex).get("f"))) {
                    send(ex, 200, JSON_TYPE, Files.readAllBytes(new File(dataDir, "version.json").toPath()));
                } else {
                    send(ex, 200, JSON_TYPE, "{\"content\":[]}".getBytes(StandardCharsets.UTF_8));
                }
            } else if (path.equals("/api/contribution/ugc/app/type_list")) {
                send(ex, 200, JSON_TYPE, Files.readAllBytes(new File(dataDir, "type_list.json").toPath()));
            } else if (path.equals("/api/media/upload/picupload")) {
                upload(ex, body);
            } else if (path.startsWith("/uploads/")) {
                File f = new File(uploadDir, path.substring("/uploads/".length()));
                if (f.isFile()) {
                    String type = URLConnection.guessContentTypeFromName(f.getName());
                    send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(f.toPath()));
                } else {
                    reply(ex, 404, 404, "not found: " + path, null);
                }
            } else if (path.equals("/api/contribution/ugc/app/add")) {
                JSONObject p = parse(body);
                Integer typeId = p.getInteger("ugcTypeId");
                String text = p.getString("textContent");
                if (text == null || text.isBlank()) {
                    reply(ex, 200, 400, "内容不能为空", null);
                } else if (typeId == null || typeId == -1) {
                    reply(ex, 200, 400, "请选择话题", null);
                } else {
                    record(posts, "posts.jsonl", "stored post", p);
                    reply(ex, 200, 200, "发布成功，等待审核", null);
                }
            } else if (path.equals("/api/usercenter/member/app/load_login_info")) {
                record(loginInfos, "login_info.jsonl", "recorded load_login_info", parse(body));
                reply(ex, 200, 200, "记录成功", null);
            } else if (path.equals("/api/usercenter/member/app/load_read_duration")) {
                record(readDurations, "read_duration.jsonl", "recorded load_read_duration", parse(body));
                reply(ex, 200, 200, "记录成功", null);
            } else {
                reply(ex, 404, 404, "not found: " + path, null);
            }
        } catch (Exception e) {
            reply(ex, 500, 500, e.toString(), null);
        } finally {
            ex.close();
        }
    }

    private void upload(HttpExchange ex, byte[] body) throws IOException {
        byte[] data = filePart(ex.getRequestHeaders().getFirst("Content-Type"), body);
        if (data == null) {
            reply(ex, 200, 400, "没有文件", null);
            return;
        }
        String ext = query(ex).getOrDefault("ext", "bin");
        String name = System.currentTimeMillis() + "_" + counter.incrementAndGet() + "." + ext;
        File f = new File(uploadDir, name);
        Files.write(f.toPath(), data);
        uploads.add(f);
        System.out.println("stored upload uploads/" + name + " (" + data.length + " bytes)");
        String host = ex.getRequestHeaders().getFirst("Host");
        String base = "http://" + (host == null ? "127.0.0.1:" + port() : host);
        reply(ex, 200, 200, "上传成功", base + "/uploads/" + name);
    }

    /** Returns the bytes of the multipart part named "file", or null. */
    private static byte[] filePart(String contentType, byte[] body) {
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) {
            return null;
        }
        String boundary = contentType.substring(b + 9).split(";")[0].trim().replace("\"", "");
        byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] all = new byte[body.length + 2];
        all[0] = '\r';
        all[1] = '\n';
        System.arraycopy(body, 0, all, 2, body.length);
        byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(all, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < all.length && all[start] == '-' && all[start + 1] == '-') {
                return null;
            }
            int dataStart = indexOf(all, headEnd, start);
            if (dataStart < 0) {
                return null;
            }
            int next = indexOf(all, delim, dataStart + 4);
            if (next < 0) {
                return null;
            }
            String headers = new String(all, start, dataStart - start, StandardCharsets.UTF_8);
            if (headers.matches("(?is).*[;\\s]name=\"file\".*")) {
                byte[] out = new byte[next - dataStart - 4];
                System.arraycopy(all, dataStart + 4, out, 0, out.length);
                return out;
            }
            pos = next;
        }
        return null;
    }

    private static int indexOf(byte[] a, byte[] p, int from) {
        outer:
        for (int i = from; i <= a.length - p.length; i++) {
            for (int j = 0; j < p.length; j++) {
                if (a[i + j] != p[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private void record(List<JSONObject> list, String file, String what, JSONObject obj) throws IOException {
        String line = JSON.toJSONString(obj, SerializerFeature.WriteMapNullValue);
        synchronized (this) {
            list.add(obj);
            Files.write(new File(storeDir, file).toPath(), (line + "\n").getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
        System.out.println(what + " " + line);
    }

    private static JSONObject parse(byte[] body) {
        JSONObject o = JSON.parseObject(new String(body, StandardCharsets.UTF_8), Feature.OrderedField);
        return o == null ? new JSONObject(true) : o;
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> m = new HashMap<>();
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) {
            for (String kv : q.split("&")) {
                int i = kv.indexOf('=');
                String k = i < 0 ? kv : kv.substring(0, i);
                String v = i < 0 ? "" : kv.substring(i + 1);
                m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
        return m;
    }

    private static void reply(HttpExchange ex, int status, int code, String message, Object data) throws IOException {
        JSONObject o = new JSONObject(true);
        o.put("code", code);
        o.put("message", message);
        o.put("data", data);
        send(ex, status, JSON_TYPE, JSON.toJSONString(o, SerializerFeature.WriteMapNullValue)
                .getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        File data = new File(args.length > 1 ? args[1] : "stubs/server/data");
        File store = new File(args.length > 2 ? args[2] : "target/api-store");
        ApiServer s = start(port, data, store);
        System.out.println("api server running at " + s.url());
    }
}
