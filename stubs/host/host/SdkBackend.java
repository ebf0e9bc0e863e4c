/*
 * Stand-in for the SDK's HTTPS backend, https://sdk-store.example: an in-process HTTPS server on
 * 127.0.0.1:443 (the hosts file in stubs/tls points the name here; its certificate is
 * stubs/tls/sdk-store.p12). It keeps real-name records (uid -> birth date), the role reports it
 * receives and the versions published for each package, and answers from them.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public class SdkBackend {

    public static final String BASE_URL = "https://sdk-store.example";
    public static final String KEYSTORE = "stubs/tls/sdk-store.p12";

    /** A version of a package that the backend offers. */
    public static class Published {
        public final String packageName;
        public final String versionName;
        public final int versionCode;
        public final boolean force;

        Published(String packageName, String versionName, int versionCode, boolean force) {
            this.packageName = packageName;
            this.versionName = versionName;
            this.versionCode = versionCode;
            this.force = force;
        }

        public String fileName() {
            return packageName + "-" + versionName + ".apk";
        }

        /** The file offered for download: a package's manifest as the installer reads it. */
        public byte[] content() {
            return ("package=" + packageName + "\nversionName=" + versionName + "\nversionCode="
                    + versionCode + "\n").getBytes(StandardCharsets.UTF_8);
        }
    }

    /** A request that reached the backend. */
    public static class Post {
        public final String path;
        public final Map<String, String> params;

        Post(String path, Map<String, String> params) {
            this.path = path;
            this.params = params;
        }

        @Override
        public String toString() {
            return path + " " + params;
        }
    }

    private static SdkBackend sRunning;

    public final Map<String, String> birthDates = new ConcurrentHashMap<>();
    public final Map<String, Map<String, String>> roles = new ConcurrentHashMap<>();
    public final Map<String, Published> published = new ConcurrentHashMap<>();
    public final List<Post> posts = Collections.synchronizedList(new ArrayList<Post>());
    private HttpsServer server;

    /** The one backend of this JVM (port 443 takes one server), started on first use and emptied. */
    public static synchronized SdkBackend start() throws Exception {
        if (sRunning == null) {
            sRunning = new SdkBackend();
            sRunning.listen();
        }
        sRunning.birthDates.clear();
        sRunning.roles.clear();
        sRunning.published.clear();
        sRunning.posts.clear();
        return sRunning;
    }

    private void listen() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keyStore, password);
        // Robolectric installs Conscrypt first; the JDK's own TLS server breaks beside it.
        SSLContext context = SSLContext.getInstance("TLS", "Conscrypt");
        context.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
    }

    public void identity(String uid, String birthDate) {
        LocalDate.parse(birthDate);
        birthDates.put(uid, birthDate);
    }

    public void publish(String packageName, String versionName, int versionCode, boolean force) {
        published.put(packageName, new Published(packageName, versionName, versionCode, force));
    }

    public List<Post> postsTo(String pathStart) {
        List<Post> found = new ArrayList<>();
        synchronized (posts) {
            for (Post post : posts) {
                if (post.path.startsWith(pathStart)) {
                    found.add(post);
                }
            }
        }
        return found;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if ("GET".equals(exchange.getRequestMethod()) && path.startsWith("/files/")) {
                serveFile(exchange, path.substring("/files/".length()));
                return;
            }
            Map<String, String> params = parseForm(readAll(exchange.getRequestBody()));
            posts.add(new Post(path, params));
            System.out.println("backend POST " + path + " " + params);
            JSONObject reply;
            if (path.startsWith("/game/flyme/cp/certification/")) {
                reply = certification(path.substring("/game/flyme/cp/certification/".length()), false);
            } else if (path.equals("/game/cp/checkcertification")) {
                reply = certification(params.get("uid"), true);
            } else if (path.startsWith("/game/submit/userinfo/")) {
                reply = submitRole(path.substring("/game/submit/userinfo/".length()), params);
            } else if (path.equals("/game/update/check")) {
                reply = checkUpdate(params.get("package_name"), params.get("version_name"));
            } else {
                send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(exchange, 200, reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Known uid: its age today and verify_status 2. Unknown: the new check answers verify_status
     * 1, the old one code 110018 (no real-name record).
     */
    private JSONObject certification(String uid, boolean newCheck) throws Exception {
        String birthDate = uid == null ? null : birthDates.get(uid);
        JSONObject value = new JSONObject();
        if (birthDate == null) {
            if (!newCheck) {
                return new JSONObject().put("code", 110018).put("message", "no real-name record");
            }
            value.put("verify_status", 1).put("age", 0);
        } else {
            value.put("verify_status", 2)
                    .put("age", Period.between(LocalDate.parse(birthDate), LocalDate.now()).getYears())
                    .put("birthday", birthDate)
                    .put("id_type", 1)
                    .put("oversea", false);
        }
        return new JSONObject().put("code", 200).put("value", value);
    }

    /** A role report needs the player's uid in the path. */
    private JSONObject submitRole(String uid, Map<String, String> params) throws Exception {
        if (uid.isEmpty() || uid.equals("null")) {
            return new JSONObject().put("code", 400).put("message", "uid required");
        }
        roles.put(uid, params);
        return new JSONObject().put("code", 200).put("message", "ok");
    }

    private JSONObject checkUpdate(String packageName, String versionName) throws Exception {
        Published latest = packageName == null ? null : published.get(packageName);
        JSONObject value = new JSONObject();
        boolean newer = latest != null && versionName != null
                && compareVersions(latest.versionName, versionName) > 0;
        value.put("isUpdate", newer);
        if (newer) {
            byte[] content = latest.content();
            value.put("forceType", latest.force ? 1 : 0)
                    .put("version_name", latest.versionName)
                    .put("version_code", latest.versionCode)
                    .put("download_url", BASE_URL + "/files/" + latest.fileName())
                    .put("file_name", latest.fileName())
                    .put("size", content.length)
                    .put("digest", md5(content))
                    .put("title", packageName + " " + latest.versionName)
                    .put("content", "version " + latest.versionName + " of " + packageName);
        }
        return new JSONObject().put("code", 200).put("value", value);
    }

    private void serveFile(HttpExchange exchange, String fileName) throws IOException {
        for (Published p : published.values()) {
            if (p.fileName().equals(fileName)) {
                System.out.println("backend GET /files/" + fileName);
                send(exchange, 200, p.content());
                return;
            }
        }
        send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
    }

    /** Dotted version names, compared number by number; a missing part counts as 0. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i].trim()) : 0;
            int q = i < y.length ? Integer.parseInt(y[i].trim()) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
