// Stand-in for the remote-support appliance, for local runs and tests: a TLS server on 127.0.0.1 (certificate for 127.0.0.1 in
// stubs/s3/s3-stand-in.p12; clients trust stubs/s3/s3-trust.p12) that answers the SDK's tunnel upgrade (CONNECT, or the GET
// fallback), gives each issue start a fresh gskey, accepts a session handshake only with a gskey it gave, and then reads the
// device's frames until the device quits (ControlQuit) or closes. It commands nothing: no rep, no prompts, no screen requests.
// Standalone: java stubs/appliance/src/appliancestub/ApplianceStandIn.java [port]
package appliancestub;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ApplianceStandIn {

    private static final String ISSUE_START = "ingredi general create gateway session";
    private static final String SESSION = "ingredi support desk customer thin";
    private static final int CONTROL_QUIT = 29;

    private final ServerSocket server;
    /** gskeys handed out by issue starts; only these open a session */
    private final Set<String> gskeys = ConcurrentHashMap.newKeySet();

    public ApplianceStandIn(int port, Path keyStore) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStore)) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = ssl.getServerSocketFactory().createServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    Thread t = new Thread(() -> serve(socket));
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    // closed
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    public void stop() throws IOException {
        server.close();
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            String protocol = upgrade(in, out);
            if (ISSUE_START.equals(protocol)) {
                issueStart(in, out);
            } else if (SESSION.equals(protocol)) {
                session(in, out);
            }
        } catch (IOException e) {
            // the device went away
        }
    }

    /** Answers the tunnel's CONNECT (101) or GET fallback ("0 "), returns the protocol asked for. */
    private static String upgrade(DataInputStream in, OutputStream out) throws IOException {
        StringBuilder head = new StringBuilder();
        while (!head.toString().endsWith("\r\n\r\n")) {
            head.append((char) in.readUnsignedByte());
        }
        if (head.toString().startsWith("GET ")) {
            line(in); // NS01<token>
            String protocol = line(in);
            write(out, "0 ok\n");
            return protocol;
        }
        String protocol = null;
        for (String header : head.toString().split("\r\n")) {
            if (header.startsWith("Upgrade: ")) protocol = header.substring(9);
        }
        write(out, "HTTP/1.1 101 Switching Protocols\r\nConnection: Upgrade\r\nUpgrade: " + protocol + "\r\n\r\n");
        return protocol;
    }

    /** One key-value request line; an issue start with a code gets a fresh gskey. */
    private void issueStart(DataInputStream in, OutputStream out) throws IOException {
        Map<String, String> request = decodeMap(line(in));
        if (!"issue".equals(request.get("start_method")) || !decodeMap(request.getOrDefault("issue", "")).containsKey("code_name")) {
            write(out, "1 rejected\nreason=Unknown start request.\n");
            return;
        }
        String gskey = UUID.randomUUID().toString().replace("-", "");
        gskeys.add(gskey);
        write(out, "0 ok\ngskey=" + gskey + "\n");
    }

    /** Version line, the device's five lines, accept or refuse its gskey, then read frames until ControlQuit. */
    private void session(DataInputStream in, OutputStream out) throws IOException {
        write(out, "2\n");
        line(in); // client version
        line(in); // reconnect token or empty
        line(in); // locale
        line(in); // "0"
        String gskey = line(in);
        if (!gskeys.contains(gskey)) {
            write(out, "1 unknown key\n");
            return;
        }
        write(out, "0 welcome\n" + UUID.randomUUID() + "\n");
        while (true) { // u8 header length, header (varint type, varint payload length, ...), payload
            int headerLength = in.read();
            if (headerLength < 0) return;
            byte[] header = new byte[headerLength];
            in.readFully(header);
            int[] at = {0};
            int type = varint(header, at);
            in.readFully(new byte[varint(header, at)]);
            if (type == CONTROL_QUIT) return;
        }
    }

    /** Varint, most-significant group first, high bit on all but the last byte. */
    private static int varint(byte[] bytes, int[] at) {
        int value = 0;
        int b;
        do {
            b = bytes[at[0]++] & 0xff;
            value = (value << 7) | (b & 0x7f);
        } while ((b & 0x80) != 0);
        return value;
    }

    /** key=value;... with '\' escapes (\n, \0, \d, or the next char as is). */
    private static Map<String, String> decodeMap(String text) {
        Map<String, String> map = new HashMap<>();
        StringBuilder key = new StringBuilder();
        StringBuilder value = new StringBuilder();
        StringBuilder current = key;
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch == '\\' && i + 1 < text.length()) {
                char next = text.charAt(++i);
                current.append(next == 'n' ? '\n' : next == '0' ? '\0' : next == 'd' ? (char) 127 : next);
            } else if (ch == '=' && current == key) {
                current = value;
            } else if (ch == ';') {
                map.put(key.toString(), value.toString());
                key.setLength(0);
                value.setLength(0);
                current = key;
            } else {
                current.append(ch);
            }
        }
        if (key.length() > 0) map.put(key.toString(), value.toString());
        return map;
    }

    private static String line(DataInputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int b;
        while ((b = in.read()) >= 0 && b != '\n') line.append((char) b);
        if (b < 0 && line.length() == 0) throw new IOException("closed");
        return new String(line.toString().getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }

    private static void write(OutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
        ApplianceStandIn standIn = new ApplianceStandIn(port, Paths.get("stubs/s3/s3-stand-in.p12"));
        System.out.println("Appliance stand-in on 127.0.0.1:" + standIn.port());
        Thread.currentThread().join();
    }
}
