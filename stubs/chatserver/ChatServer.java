/*
 * Stand-in for the chat server that the messenger client talks to (the real one cannot be had).
 * A small, working server: accounts from a text file, sign-in, presence, status, messages, buzz,
 * buddy add/answer/remove, status text, spy, icons and uploads; adds and removes are kept in memory.
 *
 * Chat: TCP port P, messages framed with DataOutputStream.writeUTF / DataInputStream.readUTF.
 * Uploads: TCP port P+1 (writeUTF token, folder, file name, size as text; then the raw bytes).
 * HTTP: port H, POST /open, POST /send?t=, GET /poll?t=, POST /upload; same sessions as the socket.
 * Listens on 127.0.0.1 only.
 *
 *   java -cp target/classes chatserver.ChatServer [port [httpPort]]    (defaults 5050 and 5080)
 */
package chatserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ChatServer {
    private static final long MAX_UPLOAD = 16L << 20;

    /** An account and, while signed in, its session state. */
    private static final class Account {
        final String id, password;
        final Map<String, List<String>> groups = new LinkedHashMap<>();
        Peer peer;           // null: not signed in
        int code;            // 0 online, 2 away, 3 busy (as chosen; see visible())
        String text;         // status text
        boolean invisible;
        long lastActive;

        Account(String id, String password) {
            this.id = id;
            this.password = password;
        }

        int visible() {
            return peer == null || invisible ? 1 : code;
        }

        boolean lists(String other) {
            for (List<String> g : groups.values()) if (g.contains(other)) return true;
            return false;
        }
    }

    private final File iconsDir, uploadDir;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    /** asked id -> (requester -> requester's group) for add requests not answered yet */
    private final Map<String, Map<String, String>> requests = new HashMap<>();
    private final Set<Peer> peers = new HashSet<>();
    private final Map<String, Peer> httpPeers = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private volatile int loginTimeout = 30000, idleTimeout = 60000;
    private volatile boolean stopped;
    private boolean started;
    private ServerSocket chatSocket, uploadSocket;
    private HttpServer http;
    private ExecutorService httpPool;

    public ChatServer(File accounts, File iconsDir, File uploadDir) {
        this.iconsDir = iconsDir;
        this.uploadDir = uploadDir;
        try {
            load(accounts);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Lines "id password [group:member,member,...]..."; blank lines and lines starting with # skipped. */
    private void load(File file) throws IOException {
        try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
            int n = 0;
            for (String line; (line = r.readLine()) != null; ) {
                n++;
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                String[] w = line.split("\\s+");
                if (w.length < 2) throw new IOException(file + ":" + n + ": id and password expected");
                Account a = new Account(w[0], w[1]);
                for (int i = 2; i < w.length; i++) {
                    int c = w[i].indexOf(':');
                    if (c <= 0) throw new IOException(file + ":" + n + ": group:members expected");
                    List<String> members = new ArrayList<>();
                    for (String m : w[i].substring(c + 1).split(",")) if (!m.isEmpty()) members.add(m);
                    a.groups.put(w[i].substring(0, c), members);
                }
                accounts.put(a.id, a);
            }
        }
    }

    public void setLoginTimeout(int millis) {
        loginTimeout = millis;
    }

    public void setIdleTimeout(int millis) {
        idleTimeout = millis;
    }

    public synchronized void start(int port, int httpPort) throws IOException {
        if (started || stopped) throw new IllegalStateException("already started or stopped");
        started = true;
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        try {
            for (int i = 0; chatSocket == null; i++) {
                ServerSocket s = new ServerSocket(port, 50, lo);
                try {
                    uploadSocket = new ServerSocket(s.getLocalPort() + 1, 50, lo);
                    chatSocket = s;
                } catch (IOException | IllegalArgumentException e) {
                    s.close();
                    if (port != 0 || i >= 50) throw e instanceof IOException ? (IOException) e : new IOException(e);
                }
            }
            http = HttpServer.create(new InetSocketAddress(lo, httpPort), 50);
        } catch (IOException e) {
            stop();
            throw e;
        }
        http.createContext("/", this::serveHttp);
        httpPool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "chat-http");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(httpPool);
        try { // started from a daemon thread, so that the HTTP dispatcher thread is a daemon too
            daemon(http::start, "chat-http-start").join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        daemon(() -> acceptLoop(chatSocket, true), "chat-accept");
        daemon(() -> acceptLoop(uploadSocket, false), "chat-upload-accept");
        daemon(this::sweep, "chat-sweep");
    }

    public int port() {
        return chatSocket.getLocalPort();
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        synchronized (this) {
            if (stopped) return;
            stopped = true;
            for (Peer p : peers) {
                p.close();
                if (p.socket != null) close(p.socket);
            }
            peers.clear();
            httpPeers.clear();
        }
        close(chatSocket);
        close(uploadSocket);
        if (http != null) http.stop(0);
        if (httpPool != null) httpPool.shutdownNow();
    }

    private static void close(Closeable c) {
        try {
            if (c != null) c.close();
        } catch (IOException e) {
            // closing anyway
        }
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
        return t;
    }

    private String newToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    private void acceptLoop(ServerSocket ss, boolean chat) {
        while (!stopped) {
            try {
                Socket s = ss.accept();
                daemon(() -> {
                    if (chat) serveChat(s);
                    else serveUpload(s);
                }, chat ? "chat-conn" : "chat-upload");
            } catch (IOException e) {
                if (!stopped) System.err.println("chat server: accept failed: " + e);
            }
        }
    }

    /** Closes peers that did not sign in in time, and HTTP peers not heard from for too long. */
    private void sweep() {
        while (!stopped) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
            synchronized (this) {
                long now = System.currentTimeMillis();
                for (Peer p : new ArrayList<>(peers)) {
                    if (p.user == null && !p.isClosed() && now - p.opened > loginTimeout) {
                        p.send("STATE 2");
                        p.close();
                    }
                    if (p.token != null && now - p.lastHeard > idleTimeout) {
                        lost(p);
                        httpPeers.remove(p.token);
                    }
                }
            }
        }
    }

    // ---- socket connections ----

    private void serveChat(Socket s) {
        Peer p = new Peer(s, null);
        synchronized (this) {
            if (stopped) {
                close(s);
                return;
            }
            peers.add(p);
        }
        daemon(p::writeLoop, "chat-writer");
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            while (true) handle(p, in.readUTF());
        } catch (IOException e) {
            // end of the connection
        } finally {
            lost(p);
        }
    }

    private void serveUpload(Socket s) {
        try {
            s.setSoTimeout(30000);
            upload(s.getInputStream());
        } catch (IOException e) {
            // nothing stored
        } finally {
            close(s);
        }
    }

    /** Reads token, folder, file name, size and the bytes; stores them if all is well. */
    private boolean upload(InputStream raw) throws IOException {
        DataInputStream in = new DataInputStream(raw);
        String token = in.readUTF(), folder = in.readUTF(), name = in.readUTF(), sizeText = in.readUTF();
        long size;
        try {
            size = Long.parseLong(sizeText.trim());
        } catch (NumberFormatException e) {
            return false;
        }
        if (size < 0 || size > MAX_UPLOAD || !plain(folder) || !plain(name)) return false;
        synchronized (this) {
            boolean current = false;
            for (Account a : accounts.values()) if (a.peer != null && token.equals(a.peer.session)) current = true;
            if (!current) return false;
        }
        byte[] data = new byte[(int) size];
        in.readFully(data);
        File dir = new File(uploadDir, folder);
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
        try (OutputStream os = new FileOutputStream(new File(dir, name))) {
            os.write(data);
        } catch (IOException e) {
            System.err.println("chat server: upload not stored: " + e);
            throw e;
        }
        return true;
    }

    private static boolean plain(String name) {
        return !name.isEmpty() && name.indexOf('/') < 0 && name.indexOf('\\') < 0 && !name.contains("..")
                && name.indexOf('\0') < 0;
    }

    /** The connection of p ended or was given up: sign its user out, if p is still its session. */
    private synchronized void lost(Peer p) {
        peers.remove(p);
        Account a = p.user == null ? null : accounts.get(p.user);
        if (a != null && a.peer == p) signOut(a);
        p.close();
    }

    // ---- HTTP ----

    private void serveHttp(HttpExchange x) throws IOException {
        try {
            String path = x.getRequestURI().getPath(), method = x.getRequestMethod();
            boolean post = method.equals("POST");
            int status = 200;
            byte[] body = new byte[0];
            if (path.equals("/open") && post) {
                Peer p = new Peer(null, newToken());
                synchronized (this) {
                    peers.add(p);
                    httpPeers.put(p.token, p);
                }
                body = p.token.getBytes("US-ASCII");
            } else if (path.equals("/upload") && post) {
                try {
                    status = upload(x.getRequestBody()) ? 200 : 403;
                } catch (IOException e) {
                    status = 400;
                }
            } else if (path.equals("/send") && post || path.equals("/poll") && method.equals("GET")) {
                String t = null, q = x.getRequestURI().getRawQuery();
                if (q != null) for (String kv : q.split("&")) if (kv.startsWith("t=")) t = kv.substring(2);
                String msg = null;
                if (post) {
                    try {
                        msg = new DataInputStream(x.getRequestBody()).readUTF();
                    } catch (IOException e) {
                        status = 400;
                    }
                }
                synchronized (this) {
                    Peer p = t == null ? null : httpPeers.get(t);
                    if (p == null) {
                        status = 404;
                    } else if (status == 200) {
                        p.lastHeard = System.currentTimeMillis();
                        if (msg != null) handle(p, msg);
                        body = p.take();
                        if (p.isClosed()) { // final messages delivered: drop the token
                            httpPeers.remove(t);
                            peers.remove(p);
                        }
                    }
                }
            } else {
                status = 404;
            }
            x.getResponseHeaders().set("Content-Type", path.equals("/open") ? "text/plain" : "application/octet-stream");
            x.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            if (body.length > 0) x.getResponseBody().write(body);
        } finally {
            x.close();
        }
    }

    // ---- the protocol ----

    /** One client message from p (socket or HTTP). */
    private synchronized void handle(Peer p, String msg) {
        if (p.isClosed()) return;
        Account me = p.user == null ? null : accounts.get(p.user);
        if (me != null) me.lastActive = System.currentTimeMillis();
        String[] f = msg.split(" ", 3);
        String cmd = f[0];
        if (cmd.equals("PING")) {
            p.send("PONG");
        } else if (cmd.equals("LOGIN")) {
            if (me == null) login(p, msg.split(" ", -1));
        } else if (cmd.equals("LOGOUT")) {
            if (me != null) signOut(me);
            p.close();
        } else if (me == null) {
            return; // nothing else before sign-in
        } else if (cmd.equals("MSG") && f.length >= 2) {
            String text = f.length == 3 ? f[2] : "";
            List<String> group = me.groups.get(f[1]);
            for (String to : group != null ? group : Collections.singletonList(f[1])) {
                Account b = accounts.get(to);
                if (b != null && b.peer != null && (b != me || group == null)) b.peer.send("MSG " + me.id + " " + text);
            }
        } else if (cmd.equals("BUZZ") && f.length == 2) {
            Account b = accounts.get(f[1]);
            if (b != null && b.peer != null) b.peer.send("BUZZ " + me.id);
        } else if (cmd.equals("SETSTATUS") && f.length == 3) {
            setStatus(me, f[1].equals("1"), f[2]);
        } else if (cmd.equals("ADD") && f.length == 3) {
            Account b = accounts.get(f[1]);
            if (b == null || b == me || f[2].contains(" ")) {
                p.send("REJECTED " + f[1]);
            } else {
                Map<String, String> asked = requests.get(b.id);
                if (asked == null) requests.put(b.id, asked = new LinkedHashMap<>());
                asked.put(me.id, f[2]);
                if (b.peer != null) b.peer.send("ADDREQ " + me.id);
            }
        } else if (cmd.equals("ANSWER") && f.length == 3) {
            answer(me, f[1], f[2]);
        } else if (cmd.equals("REMOVE") && f.length == 2) {
            for (List<String> g : me.groups.values()) g.removeAll(Collections.singleton(f[1]));
        } else if (cmd.equals("STATUSTEXT") && f.length == 2) {
            Account b = accounts.get(f[1]);
            p.send("STATUSTEXT " + f[1] + " " + (b != null && b.visible() != 1 ? b.text : "Offline"));
        } else if (cmd.equals("SPY") && f.length == 2) {
            Account b = accounts.get(f[1]);
            String s = b == null || b.peer == null ? "offline" : b.invisible ? "invisible" : "online: " + b.text;
            if (b != null && b.peer != null) {
                s += ", idle " + (System.currentTimeMillis() - b.lastActive) / 1000 + " s";
            }
            p.send("SPY " + f[1] + " " + s);
        } else if (cmd.equals("ICON") && f.length == 2) {
            p.send("ICON " + f[1], icon(f[1]));
        }
    }

    private void login(Peer p, String[] w) {
        if (w.length != 5 || w[1].isEmpty() || w[2].isEmpty() || w[3].isEmpty() || w[4].isEmpty()) {
            p.send("AUTH Malformed sign-in request");
            p.close();
            return;
        }
        Account a = accounts.get(w[1]);
        if (a == null || !a.password.equals(w[2])) {
            p.send("STATE 1");
            p.close();
            return;
        }
        if (a.peer != null) { // signed in on another device: end that session, quietly
            Peer old = a.peer;
            old.user = null;
            old.send("STATE 3");
            old.close();
        }
        a.peer = p;
        a.code = 0;
        a.text = "Available";
        a.invisible = false;
        a.lastActive = System.currentTimeMillis();
        p.user = a.id;
        p.session = newToken();
        p.send("SESSION:" + p.session);
        p.send("AUTH 0");
        for (Map.Entry<String, List<String>> g : a.groups.entrySet()) {
            StringBuilder sb = new StringBuilder("LIST ").append(g.getKey()).append(' ');
            for (String m : g.getValue()) {
                Account b = accounts.get(m);
                sb.append(m).append(' ').append(b == null ? 1 : b.visible()).append(' ');
            }
            p.send(sb.toString());
        }
        p.send("STATE 0");
        broadcast(a);
        Map<String, String> asked = requests.get(a.id);
        if (asked != null) for (String requester : asked.keySet()) p.send("ADDREQ " + requester);
    }

    private void signOut(Account a) {
        a.peer.user = null;
        a.peer = null;
        broadcast(a);
    }

    /** STATUS of a, as others see it, to every signed-in user listing a. */
    private void broadcast(Account a) {
        String msg = "STATUS " + a.id + " " + a.visible();
        for (Account o : accounts.values()) if (o.peer != null && o.lists(a.id)) o.peer.send(msg);
    }

    private void setStatus(Account a, boolean busy, String text) {
        a.invisible = false;
        if (text.equals("AVAILABLE")) set(a, 0, "Available");
        else if (text.equals("BUSY")) set(a, 3, "Busy");
        else if (text.equals("STEPPEDOUT")) set(a, 2, "Stepped Out");
        else if (text.equals("BRB")) set(a, 2, "Be Right Back");
        else if (text.equals("NOTATDESK")) set(a, 2, "Not at My Desk");
        else if (text.equals("ONPHONE")) set(a, 2, "On the Phone");
        else if (text.equals("INVISIBLE")) a.invisible = true;
        else set(a, busy ? 3 : 2, text);
        broadcast(a);
    }

    private static void set(Account a, int code, String text) {
        a.code = code;
        a.text = text;
    }

    private void answer(Account me, String requester, String option) {
        Map<String, String> asked = requests.get(me.id);
        if (asked == null || !asked.containsKey(requester) || !(option.equals("0") || option.equals("1"))) return;
        String group = asked.remove(requester);
        if (asked.isEmpty()) requests.remove(me.id);
        Account r = accounts.get(requester);
        if (option.equals("1")) {
            if (r.peer != null) r.peer.send("REJECTED " + me.id);
            return;
        }
        addTo(r, group, me.id);
        String mine = me.groups.isEmpty() ? "Friends" : me.groups.keySet().iterator().next();
        addTo(me, mine, r.id);
        if (r.peer != null) r.peer.send("ADDED " + group + " " + me.id + " " + me.visible());
        me.peer.send("ADDED " + mine + " " + r.id + " " + r.visible());
    }

    private static void addTo(Account a, String group, String id) {
        List<String> g = a.groups.get(group);
        if (g == null) a.groups.put(group, g = new ArrayList<>());
        if (!g.contains(id)) g.add(id);
    }

    private byte[] icon(String id) {
        File f = new File(iconsDir, id + ".png");
        if (!plain(id) || !f.isFile()) f = new File(iconsDir, "default.png");
        try {
            return Files.readAllBytes(f.toPath());
        } catch (IOException e) {
            System.err.println("chat server: no icon: " + e);
            return new byte[0];
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 5050;
        int httpPort = args.length > 1 ? Integer.parseInt(args[1]) : 5080;
        ChatServer server = new ChatServer(new File("stubs/chatserver/accounts.txt"),
                new File("stubs/chatserver/icons"), new File("target/uploads"));
        server.start(port, httpPort);
        System.out.println("chat server on 127.0.0.1: chat port " + server.port() + ", uploads port "
                + (server.port() + 1) + ", HTTP port " + server.httpPort());
        Object forever = new Object();
        synchronized (forever) {
            while (true) forever.wait();
        }
    }
}
