// Stand-in for Amazon S3, for local runs and tests: an HTTPS server on 127.0.0.1 (certificate for 127.0.0.1 in
// stubs/s3/s3-stand-in.p12; clients trust stubs/s3/s3-trust.p12) that takes the uploads the app makes through the AWS SDK
// (path-style PUT object, multipart upload) and keeps each object as a file <root>/<bucket>/<key>, where the backend
// stand-in reads it. Signatures and credentials are not checked.
// Standalone: java stubs/s3/src/s3stub/S3StandIn.java [port] [objects dir]
package s3stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class S3StandIn {

    private final HttpsServer server;
    private final Path root;
    /** uploadId -> part number -> bytes */
    private final Map<String, TreeMap<Integer, byte[]>> uploads = new ConcurrentHashMap<>();

    public S3StandIn(int port, Path root, Path keyStore) throws Exception {
        this.root = root.toAbsolutePath().normalize();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStore)) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
    }

    /** host:port, the form the backend hands out as the upload endpoint */
    public String endpoint() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            int slash = path.indexOf('/', 1);
            if (slash < 0) {
                reply(ex, 400, null, "");
                return;
            }
            Path object = root.resolve(path.substring(1, slash)).resolve(path.substring(slash + 1)).normalize();
            if (!object.startsWith(root)) {
                reply(ex, 403, null, "");
                return;
            }
            String method = ex.getRequestMethod();
            if (method.equals("PUT") && query.containsKey("uploadId")) {
                byte[] data = body(ex);
                TreeMap<Integer, byte[]> parts = uploads.get(query.get("uploadId"));
                if (parts == null) {
                    reply(ex, 404, null, "");
                    return;
                }
                parts.put(Integer.parseInt(query.get("partNumber")), data);
                reply(ex, 200, md5(data), "");
            } else if (method.equals("PUT")) {
                byte[] data = body(ex);
                Files.createDirectories(object.getParent());
                Files.write(object, data);
                reply(ex, 200, md5(data), "");
            } else if (method.equals("POST") && query.containsKey("uploads")) {
                String id = UUID.randomUUID().toString();
                uploads.put(id, new TreeMap<>());
                reply(ex, 200, null, "<InitiateMultipartUploadResult><Bucket>" + path.substring(1, slash) + "</Bucket><Key>"
                        + path.substring(slash + 1) + "</Key><UploadId>" + id + "</UploadId></InitiateMultipartUploadResult>");
            } else if (method.equals("POST") && query.containsKey("uploadId")) {
                body(ex);
                TreeMap<Integer, byte[]> parts = uploads.remove(query.get("uploadId"));
                if (parts == null) {
                    reply(ex, 404, null, "");
                    return;
                }
                ByteArrayOutputStream all = new ByteArrayOutputStream();
                for (byte[] part : parts.values()) all.write(part);
                Files.createDirectories(object.getParent());
                Files.write(object, all.toByteArray());
                reply(ex, 200, null, "<CompleteMultipartUploadResult><Key>" + path.substring(slash + 1) + "</Key><ETag>\""
                        + md5(all.toByteArray()) + "-" + parts.size() + "\"</ETag></CompleteMultipartUploadResult>");
            } else {
                reply(ex, 405, null, "");
            }
        } catch (Exception e) {
            reply(ex, 500, null, "");
        }
    }

    /** The request body; a SigV4 streaming upload (aws-chunked) is unwrapped to its data. */
    private static byte[] body(HttpExchange ex) throws IOException {
        byte[] raw = ex.getRequestBody().readAllBytes();
        String sha = ex.getRequestHeaders().getFirst("x-amz-content-sha256");
        if (sha == null || !sha.startsWith("STREAMING-")) return raw;
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        int i = 0;
        while (i < raw.length) {
            int eol = i;
            while (raw[eol] != '\r') eol++;
            String header = new String(raw, i, eol - i, StandardCharsets.US_ASCII);
            int size = Integer.parseInt(header.split(";")[0], 16);
            if (size == 0) break;
            data.write(raw, eol + 2, size);
            i = eol + 2 + size + 2;
        }
        return data.toByteArray();
    }

    private static void reply(HttpExchange ex, int status, String etag, String xml) throws IOException {
        byte[] bytes = xml.getBytes(StandardCharsets.UTF_8);
        if (etag != null) ex.getResponseHeaders().set("ETag", "\"" + etag + "\"");
        ex.getResponseHeaders().set("Content-Type", "application/xml");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String md5(byte[] data) throws IOException {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? java.net.URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9443;
        Path root = Paths.get(args.length > 1 ? args[1] : "target/s3").toAbsolutePath();
        S3StandIn s3 = new S3StandIn(port, root, Paths.get("stubs/s3/s3-stand-in.p12"));
        System.out.println("S3 stand-in on https://" + s3.endpoint() + " (objects " + root + ")");
    }
}
