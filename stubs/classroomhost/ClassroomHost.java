/*
 * Stand-in for the teacher's classroom host: the classroom server that the students' devices
 * connect to (websocket "/chat" with Param frames and the HTTP pages on the web port), plus the
 * cloud login, update-check and usage-log services the app calls. It is a plain stand-in on 127.0.0.1, not
 * a teacher app: it relays, stores and answers from what the devices send, and sends only what a
 * test or the start tells it to send (send(...), sendFrame(...), or a line typed into main).
 */
package classroomhost;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

public class ClassroomHost {

    public static final int WS_PORT = 8021;   // websocket /chat and /qry
    public static final int WEB_PORT = 8022;  // pages, uploaded images, report, login calls
    private static final int BLOCK = 32 * 1024;

    /** One Param frame: the method, CRLF, then for item i "i: len\r\n", the data and CRLF. */
    public static class Frame {
        public final String method;
        public final List<byte[]> items = new ArrayList<byte[]>();

        public Frame(String method, Object... items) {
            this.method = method;
            for (Object o : items) {
                this.items.add(o instanceof byte[] ? (byte[]) o : String.valueOf(o).getBytes(StandardCharsets.UTF_8));
            }
        }

        public String str(int i) {
            return i >= 0 && i < items.size() ? new String(items.get(i), StandardCharsets.UTF_8) : "";
        }

        public long num(int i, long def) {
            try {
                return Long.parseLong(str(i).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        public byte[] encode() {
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            write(o, (method + "\r\n").getBytes(StandardCharsets.UTF_8));
            for (int i = 0; i < items.size(); i++) {
                write(o, ((char) ('0' + i) + ": " + items.get(i).length + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
                write(o, items.get(i));
                write(o, new byte[]{13, 10});
            }
            return o.toByteArray();
        }

        /** Same rules as the app's decoder: keys in order, gzip'd method/data unpacked; null if malformed. */
        public static Frame decode(byte[] b) {
            int p = crlf(b, 0);
            if (p < 0) return null;
            Frame f = new Frame(new String(gunzip(Arrays.copyOfRange(b, 0, p)), StandardCharsets.UTF_8));
            for (p += 2; p < b.length; ) {
                int e = crlf(b, p);
                if (e < 0 || b[p] != '0' + f.items.size()) return null;
                String key = new String(b, p, e - p, StandardCharsets.ISO_8859_1);
                int colon = key.indexOf(':', 1);
                int len = colon < 0 ? -1 : Integer.parseInt(key.substring(colon + 1).trim());
                int d = e + 2;
                if (len < 0 || d + len + 2 > b.length || b[d + len] != 13 || b[d + len + 1] != 10) return null;
                f.items.add(gunzip(Arrays.copyOfRange(b, d, d + len)));
                p = d + len + 2;
            }
            return f;
        }

        @Override
        public String toString() {
            StringBuilder s = new StringBuilder(method);
            for (int i = 0; i < items.size(); i++) s.append(" [").append(i).append("]").append(str(i));
            return s.toString();
        }
    }

    /** A device on a channel, from its chat.subscribe. */
    public static class Member {
        public final WebSocket conn;
        public final String channel, role, uid, name, meiid, sid;

        Member(WebSocket conn, String channel, String role, String uid, String name, String meiid, String sid) {
            this.conn = conn;
            this.channel = channel;
            this.role = role;
            this.uid = uid;
            this.name = name;
            this.meiid = meiid;
            this.sid = sid;
        }

        JsonObject json() {
            JsonObject o = new JsonObject();
            o.addProperty("uid", uid);
            o.addProperty("name", name);
            o.addProperty("role", role);
            o.addProperty("sid", sid);
            o.addProperty("meiid", meiid);
            return o;
        }
    }

    /** What a device sent with chat.sub_send. */
    public static class Sent {
        public final String channel, msgId, sender, flag, text;
        public final long time;

        Sent(String channel, String msgId, String sender, String flag, String text, long time) {
            this.channel = channel;
            this.msgId = msgId;
            this.sender = sender;
            this.flag = flag;
            this.text = text;
            this.time = time;
        }

        /** The JSON body, or null when it is not a JSON object. */
        public JsonObject json() {
            try {
                return new JsonParser().parse(text).getAsJsonObject();
            } catch (RuntimeException e) {
                return null;
            }
        }

        public String sortid() {
            JsonObject o = json();
            return o != null && o.has("sortid") ? o.get("sortid").getAsString() : "";
        }
    }

    /** A cloud account the login calls answer for. */
    public static class Account {
        public String loginName, password, userName, id, email = "", mobile = "";
        public int statusCode = 1;  // what core.user.login answers when the password matches
    }

    private final File dataDir;
    private final String hostSid = "host" + System.currentTimeMillis();
    private final AtomicInteger msgIndex = new AtomicInteger();
    private final AtomicInteger sidIndex = new AtomicInteger();
    private final Map<WebSocket, Member> members = new ConcurrentHashMap<WebSocket, Member>();
    private final Map<String, List<Object[]>> cache = new ConcurrentHashMap<String, List<Object[]>>(); // {time, bytes}
    private final List<Sent> sent = new CopyOnWriteArrayList<Sent>();
    private final List<Frame> frames = new CopyOnWriteArrayList<Frame>();
    private final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
    private final List<String> tokens = new CopyOnWriteArrayList<String>();
    private final List<Socket> sockets = new CopyOnWriteArrayList<Socket>();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "classroomhost");
        t.setDaemon(true);
        return t;
    });
    private String teacherId = "m_teacher";
    private String teacherName = "老师";
    /** code answered by /CyCore/UserHome-checkUser (1 passes, -2 user exists, else sync error). */
    public volatile int checkUserCode = 1;
    /** JSON array answered by the update check (/product/json). */
    public volatile String updateJson = "[]";
    /** The usage log records the devices posted (cmd=statsdklog, gzip'd JSON), unpacked. */
    public final List<String> logs = new CopyOnWriteArrayList<String>();
    /** The documents on the teachers' cloud disk (Id, Title, DocType, Creator, Dir_internel, Html5Url, Html5Stat...), as a test puts them. */
    public final List<JsonObject> docs = new CopyOnWriteArrayList<JsonObject>();

    private WebSocketServer ws;
    private HttpServer web;
    private ServerSocket front;

    private ClassroomHost(File dataDir) {
        this.dataDir = dataDir;
    }

    /** Starts the host: websocket and /qry on wsPort, pages and cloud calls on webPort, files in dataDir. */
    public static ClassroomHost start(int wsPort, int webPort, File dataDir) throws Exception {
        ClassroomHost h = new ClassroomHost(dataDir);
        dataDir.mkdirs();
        h.startWs();
        h.web = HttpServer.create(new InetSocketAddress("127.0.0.1", webPort), 0);
        h.web.createContext("/", h::http);
        h.web.setExecutor(h.pool);
        h.web.start();
        // wsPort carries both the websocket and plain HTTP (/qry): route each connection by its request.
        h.front = new ServerSocket();
        h.front.setReuseAddress(true);
        h.front.bind(new InetSocketAddress("127.0.0.1", wsPort));
        h.pool.execute(h::accept);
        return h;
    }

    public void stop() {
        try {
            front.close();
            ws.stop(1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        web.stop(0);
        for (Socket s : sockets) close(s);
        pool.shutdownNow();
    }

    public void setTeacher(String uid, String name) {
        teacherId = uid;
        teacherName = name;
    }

    public List<Member> members() {
        return new ArrayList<Member>(members.values());
    }

    public List<Sent> sent() {
        return sent;
    }

    /** Every frame the devices sent, in order. */
    public List<Frame> frames() {
        return frames;
    }

    public Member awaitMember(long timeoutMs) throws InterruptedException {
        for (long end = System.currentTimeMillis() + timeoutMs; members.isEmpty() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
        }
        return members.isEmpty() ? null : members.values().iterator().next();
    }

    /** The first chat.sub_send with this sortid ("" for any), waiting up to timeoutMs. */
    public Sent awaitSent(String sortid, long timeoutMs) throws InterruptedException {
        for (long end = System.currentTimeMillis() + timeoutMs; ; Thread.sleep(50)) {
            for (Sent s : sent) {
                if (sortid.isEmpty() || sortid.equals(s.sortid())) return s;
            }
            if (System.currentTimeMillis() >= end) return null;
        }
    }

    public Account addAccount(String loginName, String password, String userName, String id) {
        Account a = new Account();
        a.loginName = loginName;
        a.password = password;
        a.userName = userName;
        a.id = id;
        accounts.put(loginName, a);
        return a;
    }

    /** The file stored for uid/name (uploaded by a device, or put by putFile); served at /server/upload/uid/name. */
    public File file(String uid, String name) throws IOException {
        File base = new File(dataDir, "server/upload").getCanonicalFile();
        File f = new File(base, uid + "/" + name).getCanonicalFile();
        if (!f.getPath().startsWith(base.getPath() + File.separator)) throw new IOException("outside upload folder: " + uid + "/" + name);
        return f;
    }

    public File putFile(String uid, String name, byte[] data) throws IOException {
        File f = file(uid, name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), data);
        return f;
    }

    /** A file served on the web port at /path, e.g. a converted document's pages (/convertfile/user/docid/img/0.0.N.png). */
    public File putWebFile(String path, byte[] data) throws IOException {
        File base = dataDir.getCanonicalFile();
        File f = new File(base, path).getCanonicalFile();
        if (!f.getPath().startsWith(base.getPath() + File.separator)) throw new IOException("outside data folder: " + path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), data);
        return f;
    }

    /** Sends a JSON command as the teacher to every channel that has devices, cached for late joiners. */
    public String send(String json) {
        String id = "";
        for (String channel : channels()) id = send(channel, json, true, "all");
        return id;
    }

    /** Sends a JSON command as the teacher on one channel (chat.onsub_send); returns its message id. */
    public String send(String channel, String json, boolean isCache, String role) {
        String msgId = hostSid + "_" + msgIndex.getAndIncrement();
        long t = System.currentTimeMillis();
        broadcast(channel, new Frame("chat.onsub_send", channel, msgId, teacherId, json,
                (isCache ? "t|" : "f|") + role, t), isCache, t);
        return msgId;
    }

    /** Sends any frame to the devices on a channel. */
    public void sendFrame(String channel, Frame f) {
        broadcast(channel, f, false, 0);
    }

    /** The teacher (this host) and the devices on a channel. */
    private JsonArray sessions(String channel) {
        JsonArray list = new JsonArray();
        list.add(new Member(null, channel, "teacher", teacherId, teacherName, "", hostSid).json());
        for (Member m : members.values()) if (m.channel.equals(channel)) list.add(m.json());
        return list;
    }

    private List<String> channels() {
        List<String> l = new ArrayList<String>();
        for (Member m : members.values()) if (!l.contains(m.channel)) l.add(m.channel);
        return l;
    }

    private void broadcast(String channel, Frame f, boolean isCache, long t) {
        byte[] b = f.encode();
        if (isCache) {
            cache.computeIfAbsent(channel, k -> new CopyOnWriteArrayList<Object[]>()).add(new Object[]{t, b});
        }
        for (Member m : members.values()) {
            if (m.channel.equals(channel) && m.conn.isOpen()) m.conn.send(b);
        }
    }

    private static void reply(WebSocket conn, Frame f) {
        if (conn.isOpen()) conn.send(f.encode());
    }

    // ---- websocket /chat ----

    private void startWs() throws InterruptedException {
        final CountDownLatch started = new CountDownLatch(1);
        ws = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
                leave(conn);
            }

            @Override
            public void onMessage(WebSocket conn, String message) {
                onFrame(conn, message.getBytes(StandardCharsets.UTF_8));
            }

            @Override
            public void onMessage(WebSocket conn, ByteBuffer message) {
                byte[] b = new byte[message.remaining()];
                message.get(b);
                onFrame(conn, b);
            }

            @Override
            public void onError(WebSocket conn, Exception ex) {
                ex.printStackTrace();
            }

            @Override
            public void onStart() {
                started.countDown();
            }
        };
        ws.setReuseAddr(true);
        ws.setDaemon(true);
        ws.start();
        started.await(10, TimeUnit.SECONDS);
    }

    private void onFrame(WebSocket conn, byte[] bytes) {
        Frame f = Frame.decode(bytes);
        if (f == null) return;
        frames.add(f);
        try {
            switch (f.method) {
                case "chat.subscribe": subscribe(conn, f); break;
                case "chat.unsubscribe": case "chat.logout": leave(conn); break;
                case "chat.heartbeat": reply(conn, new Frame("chat.heartbeat", f.str(0))); break;
                case "chat.sub_send": subSend(conn, f); break;
                case "chat.sub_clear": cache.remove(f.str(1)); break;
                case "chat.upload_req": uploadReq(conn, f); break;
                case "chat.upload": upload(conn, f); break;
                case "chat.download": download(conn, f); break;
                default: break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // [0]callback [1]channel [2]role [3]uid [4]url-encoded name [5]cast flag [6]last message time [7]device id
    private void subscribe(WebSocket conn, Frame f) throws IOException {
        leave(conn);
        Member m = new Member(conn, f.str(1), f.str(2), f.str(3), URLDecoder.decode(f.str(4), "UTF-8"), f.str(7),
                "s" + sidIndex.incrementAndGet());
        members.put(conn, m);
        JsonArray list = sessions(m.channel);
        long since = f.num(6, 0);
        reply(conn, new Frame(f.str(0), m.channel, "0", m.sid, m.uid, m.name, m.role, m.meiid, list.toString(),
                f.str(5), System.currentTimeMillis()));
        Frame joined = new Frame("ns.onsubscribe", m.channel, "0", m.sid, m.uid, m.name, m.role, m.meiid);
        for (Member o : members.values()) if (o != m && o.channel.equals(m.channel)) reply(o.conn, joined);
        // the channel's cached messages newer than what the device already has
        List<Object[]> cached = cache.get(m.channel);
        if (cached != null) {
            for (Object[] c : cached) if ((Long) c[0] > since && conn.isOpen()) conn.send((byte[]) c[1]);
        }
    }

    private void leave(WebSocket conn) {
        Member m = members.remove(conn);
        if (m == null) return;
        Frame left = new Frame("ns.onunsubscribe", m.channel, m.sid, m.uid);
        for (Member o : members.values()) if (o.channel.equals(m.channel)) reply(o.conn, left);
    }

    // [0]callback [1]channel [2]message id [3]sender [4]body [5]"t|role"/"f|role"
    private void subSend(WebSocket conn, Frame f) {
        long t = System.currentTimeMillis();
        sent.add(new Sent(f.str(1), f.str(2), f.str(3), f.str(5), f.str(4), t));
        broadcast(f.str(1), new Frame(f.str(0), f.str(1), f.str(2), f.str(3), f.items.get(4), f.str(5), t),
                f.str(5).startsWith("t"), t);
        reply(conn, new Frame("ns.onsubsend", f.str(1), f.str(3), f.str(2)));
    }

    // [0]callback [1]channel [2]uid [3]file name [4]size [5]type -> name and the md5 of what is stored
    private void uploadReq(WebSocket conn, Frame f) throws IOException {
        File file = file(f.str(2), f.str(3));
        reply(conn, new Frame(f.str(0), f.str(1), f.str(2), f.str(3), file.isFile() ? md5(file) : "", file.length()));
    }

    // [0]callback [1]channel [2]uid [3]file name [4]role [5]offset [6]data -> name and the next offset
    private void upload(WebSocket conn, Frame f) throws IOException {
        File file = file(f.str(2), f.str(3));
        file.getParentFile().mkdirs();
        long offset = f.num(5, 0);
        byte[] data = f.items.size() > 6 ? f.items.get(6) : new byte[0];
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            raf.setLength(offset);
            raf.seek(offset);
            raf.write(data);
        }
        reply(conn, new Frame(f.str(0), f.str(1), f.str(2), f.str(3), offset + data.length, "0"));
    }

    // [0]callback [1]channel [2]owner uid [3]file name [4]offset -> one block, "file"/"fileend", result
    private void download(WebSocket conn, Frame f) throws IOException {
        File file = file(f.str(2), f.str(3));
        long offset = f.num(4, 0);
        if (!file.isFile()) {
            reply(conn, new Frame(f.str(0), f.str(1), f.str(2), f.str(3), offset, new byte[0], "file", "1"));
            return;
        }
        byte[] data;
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            data = new byte[(int) Math.max(0, Math.min(BLOCK, raf.length() - offset))];
            raf.seek(offset);
            raf.readFully(data);
        }
        String type = offset + data.length >= file.length() ? "fileend" : "file";
        reply(conn, new Frame(f.str(0), f.str(1), f.str(2), f.str(3), offset, data, type, "0"));
    }

    // ---- one port for websocket and HTTP ----

    private void accept() {
        while (!front.isClosed()) {
            try {
                final Socket s = front.accept();
                pool.execute(() -> route(s));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void route(Socket s) {
        try {
            InputStream in = s.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            for (int c, n = 0; n < 4 && (c = in.read()) >= 0; ) {
                head.write(c);
                n = (c == (n % 2 == 0 ? 13 : 10)) ? n + 1 : (c == 13 ? 1 : 0);
            }
            boolean upgrade = head.toString("ISO-8859-1").toLowerCase().matches("(?s).*\nupgrade:\\s*websocket.*");
            final Socket b = new Socket("127.0.0.1", upgrade ? ws.getPort() : web.getAddress().getPort());
            sockets.add(s);
            sockets.add(b);
            b.getOutputStream().write(head.toByteArray());
            pool.execute(() -> pump(b, s));
            pump(s, b);
        } catch (IOException e) {
            close(s);
        }
    }

    private void pump(Socket from, Socket to) {
        byte[] buf = new byte[8192];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            for (int n; (n = in.read(buf)) >= 0; ) {
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (IOException e) {
            // either side closed
        }
        close(from);
        close(to);
    }

    private void close(Socket s) {
        sockets.remove(s);
        try {
            s.close();
        } catch (IOException e) {
            // already closed
        }
    }

    // ---- HTTP ----

    private void http(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        if (path.equals("/qry") && "get_sessions".equals(q.get("method"))) {
            JsonObject o = new JsonObject();
            o.add("session", sessions(q.get("id")));
            body = utf8(o.toString());
        } else if (path.equals("/homework/subjUserlist.html")) {
            type = "text/html; charset=utf-8";
            body = utf8(report(q));
        } else if (path.equals("/oauth/token")) {
            String token = "t" + System.nanoTime();
            tokens.add(token);
            JsonObject o = new JsonObject();
            o.addProperty("access_token", token);
            body = utf8(o.toString());
        } else if (path.equals("/api") && "core.user.login".equals(q.get("method"))) {
            body = utf8(cloudLogin(q.get("value"), q.get("password"), q.get("access_token")).toString());
        } else if (path.equals("/CyCore/UserHome-checkUser")) {
            body = utf8("{\"code\":" + checkUserCode + "}");
        } else if (path.equals("/HomeWork/home-LoginMCnew")) {
            Account a = find(q.get("username"));
            body = utf8("{\"status\":" + (a != null && a.password.equals(q.get("password"))) + "}");
        } else if (path.equals("/product/json")) {
            body = utf8(updateJson);
        } else if (path.equals("/forum/UserHome-getUserId") || path.equals("/lesson/home-GetDoc")) {
            q.putAll(query(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            body = utf8(path.startsWith("/forum") ? userId(q.get("cycoreid")).toString() : cloudDocs(q.get("userid")).toString());
        } else if ("statsdklog".equals(q.get("cmd"))) {
            logs.add(new String(gunzip(ex.getRequestBody().readAllBytes()), StandardCharsets.UTF_8));
            body = utf8("{\"ret\":0}");
        } else {
            File f = new File(dataDir, path).getCanonicalFile();
            if (path.equals("/index.html") && !f.isFile()) {
                type = "text/html; charset=utf-8";
                body = utf8("<html><body>课堂主机 " + members.size() + "</body></html>");
            } else if (f.isFile() && f.getPath().startsWith(dataDir.getCanonicalPath() + File.separator)) {
                type = path.endsWith(".html") ? "text/html; charset=utf-8" : path.endsWith(".png") ? "image/png"
                        : path.matches(".*\\.jpe?g") ? "image/jpeg" : "application/octet-stream";
                body = Files.readAllBytes(f.toPath());
            } else {
                code = 404;
                body = utf8("not found");
            }
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(body);
        }
    }

    private Account find(String name) {
        for (Account a : accounts.values()) {
            if (a.loginName.equals(name) || a.email.equals(name) || a.mobile.equals(name)) return a;
        }
        return null;
    }

    // statusCode: the account's own code when the password matches, 0 when it does not, -1 for a token not issued here
    private JsonObject cloudLogin(String value, String password, String token) {
        JsonObject o = new JsonObject();
        Account a = find(value);
        if (!tokens.contains(token)) {
            o.addProperty("statusCode", -1);
        } else if (a == null || !a.password.equals(password)) {
            o.addProperty("statusCode", 0);
        } else {
            o.addProperty("statusCode", a.statusCode);
            JsonObject u = new JsonObject();
            u.addProperty("loginName", a.loginName);
            u.addProperty("userName", a.userName);
            u.addProperty("delFlag", 0);
            u.addProperty("email", a.email);
            u.addProperty("id", a.id);
            u.addProperty("mobile", a.mobile);
            o.add("userInfo", u);
        }
        return o;
    }

    // the cloud user id of a cycore id: the account with that id (code 1), else code 0
    private JsonObject userId(String cycoreId) {
        JsonObject o = new JsonObject();
        Account a = null;
        for (Account x : accounts.values()) if (x.id.equals(cycoreId)) a = x;
        o.addProperty("code", a == null ? 0 : 1);
        if (a != null) o.addProperty("userid", a.id);
        return o;
    }

    // the documents the user created
    private JsonObject cloudDocs(String userId) {
        JsonArray list = new JsonArray();
        for (JsonObject d : docs) if (d.has("Creator") && d.get("Creator").getAsString().equals(userId)) list.add(d);
        JsonObject o = new JsonObject();
        o.addProperty("count", list.size());
        o.add("list", list);
        return o;
    }

    // the answers the devices sent for this work/question
    private String report(Map<String, String> q) {
        StringBuilder s = new StringBuilder("<html><body><ul>");
        for (Sent m : sent) {
            if (m.text.contains("\"" + q.get("qid") + "\"") || m.text.contains("\"" + q.get("workid") + "\"")) {
                s.append("<li>").append(escape(m.sender)).append(": ").append(escape(m.text)).append("</li>");
            }
        }
        return s.append("</ul></body></html>").toString();
    }

    // ---- helpers ----

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<String, String>();
        if (raw == null) return q;
        for (String kv : raw.split("[?&]")) {
            int i = kv.indexOf('=');
            if (i > 0) q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return q;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static void write(ByteArrayOutputStream o, byte[] b) {
        o.write(b, 0, b.length);
    }

    private static int crlf(byte[] b, int from) {
        for (int i = from; i + 1 < b.length; i++) if (b[i] == 13 && b[i + 1] == 10) return i;
        return -1;
    }

    private static byte[] gunzip(byte[] b) {
        if (b.length < 2 || b[0] != (byte) 0x1f || b[1] != (byte) 0x8b) return b;
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(b))) {
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) o.write(buf, 0, n);
            return o.toByteArray();
        } catch (IOException e) {
            return b;
        }
    }

    private static String md5(File f) throws IOException {
        try {
            StringBuilder s = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(f.toPath()))) s.append(String.format("%02x", x));
            return s.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    /**
     * Runs the host: args [dataDir [wsPort webPort]]. Each line typed on stdin is sent as the
     * teacher's JSON command to every channel with devices ("quit" stops).
     */
    public static void main(String[] args) throws Exception {
        File dir = new File(args.length > 0 ? args[0] : "target/classroomhost");
        ClassroomHost h = start(args.length > 2 ? Integer.parseInt(args[1]) : WS_PORT,
                args.length > 2 ? Integer.parseInt(args[2]) : WEB_PORT, dir);
        System.out.println("classroom host on 127.0.0.1: websocket /chat :" + (args.length > 2 ? args[1] : WS_PORT)
                + ", web :" + (args.length > 2 ? args[2] : WEB_PORT) + ", files " + dir);
        BufferedReader r = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = r.readLine()) != null; ) {
            if (line.trim().equals("quit")) {
                h.stop();
                return;
            }
            if (!line.trim().isEmpty()) System.out.println("sent " + h.send(line.trim()));
        }
        new CountDownLatch(1).await(); // no console: run until the process is ended
    }
}
