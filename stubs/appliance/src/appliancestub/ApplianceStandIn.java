// Stand-in for the remote-support appliance, for local runs and tests: a TLS server on 127.0.0.1 (certificate for 127.0.0.1 in
// stubs/s3/s3-stand-in.p12; clients trust stubs/s3/s3-trust.p12) that answers the SDK's tunnel upgrade (CONNECT, or the GET
// fallback), gives each issue start a fresh gskey, accepts a session handshake only with a gskey it gave, and then reads the
// device's frames until the device quits (ControlQuit) or closes. It plays the support side's commands on the latest session (a
// prompt, a chat message, a directory listing, screen updates, quit) and keeps the device's answers as text lines.
// Standalone: java stubs/appliance/src/appliancestub/ApplianceStandIn.java [port]; then type the commands, one a line
// (prompt TEXT|BUTTON|..., chat TEXT, dir PATH, screen, quit); the device's answers are printed.
package appliancestub;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ApplianceStandIn {

    private static final String ISSUE_START = "ingredi general create gateway session";
    private static final String SESSION = "ingredi support desk customer thin";
    // message types and codes of the wire protocol (the SDK's ProtocolConstants)
    private static final int RESPONSE_REQUESTED = 1, RESPONSE = 2, SET_ATOM = 15, CONTROL_QUIT = 29, CHAT_FLUSH = 32, FILE_GET_DIR = 42,
            SCREEN_GET_UPDATES = 51, SCREEN_UPDATE_FLUSH = 53, SCREEN_UPDATE = 57, SET_ENVIRONMENT = 142, SHOW_PROMPT = 145,
            CHAT_FORMATTED = 159, SCREEN_SET_SIZE = 183;
    private static final int RESPONSE_ERRORCODE = 1, RESPONSE_INT = 3, ENV_CAP_NSTV_VP9 = 0x20114;

    private final ServerSocket server;
    /** gskeys handed out by issue starts; only these open a session */
    private final Set<String> gskeys = ConcurrentHashMap.newKeySet();
    /** The device's answers, a line each: "button N", "entries: A, B", "error N", "size WxH", "update", "flush" */
    private final BlockingQueue<String> answers = new LinkedBlockingQueue<>();
    private final AtomicInteger responseIds = new AtomicInteger();
    /** The latest session's output; the commands go there */
    private volatile OutputStream device;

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

    /** The device's next answer, or null after that many milliseconds. */
    public String answer(long millis) throws InterruptedException {
        return answers.poll(millis, TimeUnit.MILLISECONDS);
    }

    /** A rep's prompt; the device answers with the chosen button (the first is 1). */
    public void prompt(String text, int timeout, String... buttons) throws IOException {
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        string(payload, text);
        varint(payload, timeout);
        payload.write(buttons.length);
        for (String button : buttons) string(payload, button.replace("\\", "\\\\").replace(";", "\\;") + ";"); // a list of one
        send(SHOW_PROMPT, responseIds.incrementAndGet(), payload);
    }

    /** A chat message (style 0, no flags), then the flush that hands it on. */
    public void chat(String text) throws IOException {
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        payload.write(0);
        varint(payload, 0);
        string(payload, text);
        send(CHAT_FORMATTED, 0, payload);
        ByteArrayOutputStream flush = new ByteArrayOutputStream();
        flush.write(1); // atom 1, never set: the chat's empty conference id
        send(CHAT_FLUSH, 0, flush);
    }

    /** The path as atom 0, then a listing of atom 0; the device answers with its entries or an error code. */
    public void listDirectory(String path) throws IOException {
        ByteArrayOutputStream atom = new ByteArrayOutputStream();
        atom.write(0);
        string(atom, path);
        send(SET_ATOM, 0, atom);
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        request.write(0);
        send(FILE_GET_DIR, responseIds.incrementAndGet(), request);
    }

    /** Screen frames in NSTV (not VP9), then a request for a full update; the device answers with its size, the updates and a flush. */
    public void screenUpdates() throws IOException {
        ByteArrayOutputStream environment = new ByteArrayOutputStream();
        varint(environment, 1);
        varint(environment, ENV_CAP_NSTV_VP9);
        string(environment, "0");
        varint(environment, 0); // the main subcontrol (empty)
        send(SET_ENVIRONMENT, 0, environment);
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        request.write(0); // not incremental
        send(SCREEN_GET_UPDATES, 0, request);
    }

    /** Ends the session; the device echoes the quit and closes. */
    public void quit() throws IOException {
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        string(payload, "");
        send(CONTROL_QUIT, 0, payload);
    }

    /** u8 header length, header (varint type, varint payload length; a request: varint response id, varint type), payload. */
    private void send(int type, int responseId, ByteArrayOutputStream payload) throws IOException {
        OutputStream out = device;
        if (out == null) throw new IOException("no session");
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        varint(header, responseId > 0 ? RESPONSE_REQUESTED : type);
        varint(header, payload.size());
        if (responseId > 0) {
            varint(header, responseId);
            varint(header, type);
        }
        synchronized (out) {
            out.write(header.size());
            header.writeTo(out);
            payload.writeTo(out);
            out.flush();
        }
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
        device = out;
        while (true) { // u8 header length, header (varint type, varint payload length, ...), payload
            int headerLength = in.read();
            if (headerLength < 0) return;
            byte[] header = new byte[headerLength];
            in.readFully(header);
            int[] at = {0};
            int type = varint(header, at);
            byte[] payload = new byte[varint(header, at)];
            in.readFully(payload);
            if (type == CONTROL_QUIT) return;
            if (type == RESPONSE) {
                varint(header, at); // response id
                answers.add(response(varint(header, at), payload));
            } else if (type == SCREEN_SET_SIZE) {
                int[] p = {0};
                answers.add("size " + varint(payload, p) + "x" + varint(payload, p));
            } else if (type == SCREEN_UPDATE || type == SCREEN_UPDATE_FLUSH) {
                answers.add(type == SCREEN_UPDATE ? "update" : "flush");
            }
        }
    }

    /** An error code, a button (the only int answer asked for) or a listing (the only raw one): name, flags, size, u32 time each. */
    private static String response(int mode, byte[] payload) {
        int[] at = {0};
        if (mode == RESPONSE_ERRORCODE) return "error " + varint(payload, at);
        if (mode == RESPONSE_INT) return "button " + varint(payload, at);
        List<String> names = new ArrayList<>();
        for (int n = varint(payload, at); n > 0; n--) {
            int length = varint(payload, at);
            names.add(new String(payload, at[0], length, StandardCharsets.UTF_8));
            at[0] += length;
            varint(payload, at);
            varint(payload, at);
            at[0] += 4;
        }
        return "entries: " + String.join(", ", names);
    }

    private static void varint(ByteArrayOutputStream out, int value) {
        int groups = 1;
        while (groups < 5 && (value >>> (7 * groups)) != 0) groups++;
        for (int g = groups - 1; g > 0; g--) out.write(((value >>> (7 * g)) & 0x7f) | 0x80);
        out.write(value & 0x7f);
    }

    /** Varint length, UTF-8 bytes. */
    private static void string(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        varint(out, bytes.length);
        out.write(bytes, 0, bytes.length);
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
        Thread printer = new Thread(() -> {
            try {
                while (true) System.out.println(standIn.answers.take());
            } catch (InterruptedException e) {
                // ended
            }
        });
        printer.setDaemon(true);
        printer.start();
        BufferedReader typed = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = typed.readLine()) != null; ) {
            String[] command = line.trim().split(" ", 2);
            String argument = command.length > 1 ? command[1] : "";
            try {
                switch (command[0]) {
                    case "prompt": {
                        String[] parts = argument.split("\\|");
                        standIn.prompt(parts[0], 30, Arrays.copyOfRange(parts, 1, parts.length));
                        break;
                    }
                    case "chat": standIn.chat(argument); break;
                    case "dir": standIn.listDirectory(argument); break;
                    case "screen": standIn.screenUpdates(); break;
                    case "quit": standIn.quit(); break;
                    default: System.out.println("commands: prompt TEXT|BUTTON|..., chat TEXT, dir PATH, screen, quit");
                }
            } catch (IOException e) {
                System.out.println("not sent: " + e.getMessage());
            }
        }
        Thread.currentThread().join(); // keeps serving without typed input
    }
}
