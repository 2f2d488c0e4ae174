// Stand-in for the app's backend (the API that com.draronor.android_sdk.data.AtlasAPI calls), for local runs and tests.
// A plain JDK HTTP server on 127.0.0.1: users and passwords come from a JSON file (stubs/backend/users.json); it logs users in,
// creates reflections, hands out upload parameters for a local S3 stand-in, records confirmations, and checks the uploaded
// object (read from the S3 stand-in's directory, decrypted with the confirmed key) against the confirmed SHA-256.
// A user's avatar (an image file named in users.json, beside it) is served from /avatars/ and its address given at login.
// Standalone: java -cp <gson.jar>:<jncryptor.jar> stubs/backend/src/backendstub/AtlasBackend.java [port] [users.json] [s3 dir]
package backendstub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.cryptonode.jncryptor.AES256JNCryptorInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

public class AtlasBackend {

    /** The keys the app sends: its own placeholder and the system check's test key. */
    static final Set<String> API_KEYS = Set.of("MOBILE_API_KEY_PLACEHOLDER", "mobile_key");
    static final String BUCKET = "discoverykit-uploads";

    private final HttpServer server;
    private final Map<String, JsonObject> users = new HashMap<>();
    private final Map<String, JsonObject> sessions = new ConcurrentHashMap<>();
    private final Map<Integer, Reflection> reflections = new ConcurrentHashMap<>();
    private final Map<String, Reflection> uploads = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(1);
    private final SecureRandom random = new SecureRandom();
    private final Path s3Root;
    private final String s3Endpoint;
    private final Path usersDir;

    static class Reflection {
        int id;
        JsonObject owner;
        String title, lessonCode, prefix, sha256, encryptionKey;
    }

    static class HttpError extends Exception {
        final int status;

        HttpError(int status, String code) {
            super(code);
            this.status = status;
        }
    }

    /**
     * port 0 takes a free port. s3Root is where the S3 stand-in keeps objects (bucket/key), s3Endpoint the host:port
     * the app is told to upload to.
     */
    public AtlasBackend(int port, Path usersFile, Path s3Root, String s3Endpoint) throws IOException {
        for (JsonElement e : JsonParser.parseString(Files.readString(usersFile)).getAsJsonArray()) {
            JsonObject user = e.getAsJsonObject();
            users.put(user.get("username").getAsString(), user);
        }
        this.s3Root = s3Root;
        this.s3Endpoint = s3Endpoint;
        this.usersDir = usersFile.toAbsolutePath().getParent();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String route = ex.getRequestMethod() + " " + path;
        if (route.startsWith("GET /avatars/")) {
            Path image = usersDir.resolve("avatars").resolve(Paths.get(path).getFileName().toString());
            byte[] bytes = Files.isRegularFile(image) ? Files.readAllBytes(image) : null;
            ex.getResponseHeaders().set("Content-Type", "image/png");
            ex.sendResponseHeaders(bytes == null ? 404 : 200, bytes == null ? -1 : bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                if (bytes != null) out.write(bytes);
            }
            return;
        }
        int status = 200;
        JsonObject answer;
        try {
            if (route.equals("GET /v0/server-info")) {
                answer = new JsonObject();
                answer.addProperty("name", "atlas stand-in");
                answer.addProperty("time", Instant.now().toString());
            } else {
                if (!API_KEYS.contains(ex.getRequestHeaders().getFirst("X-Mobile-Api-Key"))) {
                    throw new HttpError(403, "atlas-mobile_access_disabled");
                }
                if (route.equals("POST /v0/login")) {
                    answer = login(JsonParser.parseString(body(ex)).getAsJsonObject());
                } else if (route.equals("POST /v0/reflections")) {
                    answer = createReflection(session(ex), form(body(ex)));
                } else if (route.equals("POST /v0/upload/authorize")) {
                    answer = authorize(session(ex), JsonParser.parseString(body(ex)).getAsJsonObject(),
                            "iostest".equals(ex.getRequestHeaders().getFirst("X-Db")));
                } else if (route.equals("POST /v0/upload/confirm")) {
                    answer = confirm(session(ex), form(body(ex)));
                } else if (ex.getRequestMethod().equals("GET") && path.matches("/v0/reflections/\\d+/info")) {
                    answer = info(session(ex), Integer.parseInt(path.split("/")[3]));
                } else {
                    throw new HttpError(404, "atlas-not_found");
                }
            }
        } catch (HttpError e) {
            status = e.status;
            answer = new JsonObject();
            answer.addProperty("message", e.getMessage());
        } catch (RuntimeException e) {
            status = 400;
            answer = new JsonObject();
            answer.addProperty("message", "bad request: " + e);
        }
        byte[] bytes = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject login(JsonObject request) throws HttpError {
        JsonObject user = users.get(request.get("username").getAsString());
        JsonElement password = request.get("password");
        if (user == null || password == null || password.isJsonNull()
                || !user.get("password").getAsString().equals(password.getAsString())) {
            throw new HttpError(401, "atlas-invalid_login");
        }
        String key = token(32);
        sessions.put(key, user);

        JsonObject info = new JsonObject();
        for (String field : new String[]{"id", "username", "first_name", "last_name"}) {
            info.add(field, user.get(field));
        }
        if (user.has("avatar")) {
            JsonObject s3uri = new JsonObject();
            s3uri.addProperty("url", url() + "/" + user.get("avatar").getAsString());
            JsonObject avatar = new JsonObject();
            avatar.add("s3uri", s3uri);
            info.add("avatar", avatar);
        }
        JsonObject authorization = new JsonObject();
        authorization.addProperty("key", key);
        JsonObject login = new JsonObject();
        login.add("user", info);
        login.add("authorization", authorization);
        login.add("settings", user.get("settings"));
        JsonObject answer = new JsonObject();
        answer.add("login", login);
        return answer;
    }

    private JsonObject session(HttpExchange ex) throws HttpError {
        String key = ex.getRequestHeaders().getFirst("X-Authorization-Key");
        JsonObject user = key == null ? null : sessions.get(key);
        if (user == null) throw new HttpError(401, "atlas-invalid_session");
        return user;
    }

    private JsonObject createReflection(JsonObject user, Map<String, String> form) throws HttpError {
        String lessonCode = form.get("lesson_code");
        if ((lessonCode == null || lessonCode.isEmpty())
                && "required".equals(user.getAsJsonObject("settings").get("lesson_codes").getAsString())) {
            throw new HttpError(400, "atlas-missing_lesson_code");
        }
        Reflection r = new Reflection();
        r.id = nextId.getAndIncrement();
        r.owner = user;
        r.title = form.getOrDefault("title", "");
        r.lessonCode = lessonCode;
        reflections.put(r.id, r);

        JsonObject owner = new JsonObject();
        owner.add("first_name", user.get("first_name"));
        owner.add("last_name", user.get("last_name"));
        JsonObject reflection = new JsonObject();
        reflection.addProperty("id", r.id);
        reflection.addProperty("name", r.title);
        reflection.addProperty("created_at", Instant.now().truncatedTo(ChronoUnit.SECONDS).toString());
        reflection.addProperty("prep_state", "waiting");
        reflection.add("user", owner);
        JsonObject answer = new JsonObject();
        answer.add("reflection", reflection);
        return answer;
    }

    /** A test upload (system check, X-Db: iostest) gets parameters for a scratch reflection of its own. */
    private JsonObject authorize(JsonObject user, JsonObject request, boolean test) throws HttpError {
        int id = request.get("id").getAsInt();
        Reflection r;
        if (test) {
            r = new Reflection();
            r.id = id;
            r.owner = user;
            r.prefix = "test/" + token(8);
        } else {
            r = owned(user, id);
            r.prefix = "reflections/" + id + "/" + token(8);
        }
        String vmk = token(24);
        uploads.put(vmk, r);

        JsonObject parameters = new JsonObject();
        parameters.addProperty("bucket", BUCKET);
        parameters.addProperty("object_name_prefix", r.prefix);
        parameters.addProperty("access_key", "AKIA" + token(16).toUpperCase());
        parameters.addProperty("secret_access_key", token(40));
        parameters.addProperty("security_token", token(64));
        parameters.addProperty("endpoint", s3Endpoint);
        JsonObject upload = new JsonObject();
        upload.addProperty("vmk", vmk);
        upload.add("parameters", parameters);
        JsonObject answer = new JsonObject();
        answer.add("upload", upload);
        return answer;
    }

    private JsonObject confirm(JsonObject user, Map<String, String> form) throws HttpError {
        Reflection r = uploads.get(form.getOrDefault("vmk", ""));
        if (r == null || r.owner != user) throw new HttpError(404, "atlas-not_found");
        if (form.get("sha256") == null || form.get("sha256").isEmpty()) throw new HttpError(400, "atlas-uploaded_file_invalid");
        r.sha256 = form.get("sha256");
        r.encryptionKey = form.get("encryption_key");
        JsonObject answer = new JsonObject();
        answer.addProperty("id", r.id);
        return answer;
    }

    /** Before a confirmation there is no status yet; after it, the object under the upload's prefix is checked. */
    private JsonObject info(JsonObject user, int id) throws HttpError {
        Reflection r = owned(user, id);
        JsonObject status = new JsonObject();
        if (r.sha256 == null) {
            status.addProperty("prep_state", "uploading");
        } else {
            boolean match = r.sha256.equalsIgnoreCase(uploadedHash(r).orElse(""));
            status.addProperty("status", match ? "hash_match" : "hash_miss_match");
            status.addProperty("prep_state", match ? "ready" : "error");
        }
        JsonObject answer = new JsonObject();
        answer.add("reflection_status", status);
        return answer;
    }

    private Reflection owned(JsonObject user, int id) throws HttpError {
        Reflection r = reflections.get(id);
        if (r == null) throw new HttpError(404, "atlas-not_found");
        if (r.owner != user) throw new HttpError(403, "atlas-cannot_update_a_reflection_you_dont_own");
        return r;
    }

    /** SHA-256 (hex) of the plain video: the object as uploaded, decrypted with the confirmed key when there is one. */
    private Optional<String> uploadedHash(Reflection r) {
        Path dir = s3Root.resolve(BUCKET).resolve(r.prefix);
        if (!Files.isDirectory(dir)) return Optional.empty();
        try (Stream<Path> files = Files.walk(dir)) {
            Optional<Path> object = files.filter(Files::isRegularFile).sorted().findFirst();
            if (object.isEmpty()) return Optional.empty();
            InputStream in = Files.newInputStream(object.get());
            if (r.encryptionKey != null) {
                String password = new String(Base64.getDecoder().decode(r.encryptionKey), StandardCharsets.UTF_8);
                in = new AES256JNCryptorInputStream(in, password.toCharArray());
            }
            try (InputStream plain = in) {
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                byte[] buffer = new byte[8192];
                for (int n; (n = plain.read(buffer)) != -1; ) digest.update(buffer, 0, n);
                StringBuilder hex = new StringBuilder();
                for (byte b : digest.digest()) hex.append(String.format("%02x", b));
                return Optional.of(hex.toString());
            }
        } catch (Exception e) {
            // unreadable or not decryptable with the confirmed key
            return Optional.empty();
        }
    }

    private String token(int length) {
        String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
        return sb.toString();
    }

    private static String body(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return form;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path users = Paths.get(args.length > 1 ? args[1] : "stubs/backend/users.json");
        Path s3 = Paths.get(args.length > 2 ? args[2] : "target/s3");
        AtlasBackend backend = new AtlasBackend(port, users, s3, System.getProperty("backend.s3.endpoint", "127.0.0.1:9443"));
        System.out.println("Backend stand-in on " + backend.url() + " (users " + users + ", S3 objects " + s3 + ")");
    }
}
