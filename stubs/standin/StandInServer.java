/*
 * Stand-in for every server the app talks to, none of which can be had here: the portal
 * (.ajax paths, pages, chapter downloads), the MiGu order/balance/book server (/migu), the content
 * server (/content), the VIP/pay platform with its 3DES envelope (/vip), the CMCC reading
 * platform's XML (/cmcc), the phone-bill pay service (/pay), api.reader.example (time, CDN,
 * audio), the CDN (audio and lyric files), the balance update on open.reader.example:13888, the
 * LXYD check on 203.0.113.10:8088, and the push server (a line-based TCP service).
 *
 * It holds its own data and changes it as requests come: books with catalogs, chapters and audio,
 * accounts signed in by SMS code (a plain sign-in stand-in: the code is kept here as the SMS it
 * "sent"), balances, orders (a billing stand-in: orders are made but never paid, so a confirmed
 * order finds the balance short), feedback records, the latest version, the server time.
 *
 * The app reaches it through its settings: the server-address resources point at
 * http://127.0.0.1:PORT, and the JVM's proxy settings (http.proxyHost/Port for OkHttp and
 * HttpURLConnection, socksProxyHost/Port for the Apache client) bring the fixed hosts here, where
 * they are told apart by their Host.
 *
 * Run alone: java standin.StandInServer [port]  (port+1 is push, port+2 the SOCKS relay).
 */
package standin;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class StandInServer {
    public static final int DEFAULT_PORT = 18080;
    /** The app's placeholder keys of the VIP/pay platform's envelope. */
    private static final String APP_SECRET = "YOUR_APP_SECRET";
    private static final String ENCRYPTION_KEY = "YOUR_ENCRYPTION_KEY";
    private static final String CLIENT_PASSWORD = "standin-client";
    private static final String CDN_HOST = "cdn.reader.example";
    /** The CMCC platform's one account: signed in by authenticate4, its password changed by modifyPassword. */
    private volatile boolean cmccSignedIn;
    private volatile String cmccPassword = "123456";
    private volatile int cmccPasswordRequests;
    /** The password that the portal's password reset was last given. */
    private volatile String portalPassword;

    private final int port;
    private final String base;
    private HttpServer http;
    private ServerSocket pushSocket;
    private ServerSocket socksSocket;
    private final Random random = new Random();

    // ---- the data it holds ----
    final Map<String, Book> books = new LinkedHashMap<String, Book>();
    final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
    final Map<String, String> codes = new ConcurrentHashMap<String, String>();
    final Map<String, String> lastSms = new ConcurrentHashMap<String, String>();
    final Map<String, Order> orders = new ConcurrentHashMap<String, Order>();
    final List<Map<String, String>> feedback = new CopyOnWriteArrayList<Map<String, String>>();
    final List<String> pushMessages = new CopyOnWriteArrayList<String>();
    final List<String> channels = Arrays.asList("推荐", "男频", "女频", "分类", "搜索");
    volatile String latestVersion = "2.3.4";
    volatile String updateMessage = "";
    private int nextId = 1000;

    static class Book {
        String id;
        String name;
        String author;
        String brief;
        int source;          // 0 GuGu, 1 MiGu
        int feeChapter;      // first paid chapter (chapters below it are free)
        boolean finished;
        List<String> chapterNames = new ArrayList<String>();
        List<String> chapterTexts = new ArrayList<String>();
        List<int[]> audio = new ArrayList<int[]>();   // {first text chapter, last text chapter, seconds}
        long updated;
    }

    static class Account {
        String userId;
        String phone;
        String token;
        String carrier;
        float ticket = 1;    // MiGu balance: a new account gets one yuan to try a chapter with
        float balance = 1;   // GuGu balance, the same
        String password = "123456";
        long vipUntil = -1;  // seconds; -1 when not a VIP
    }

    static class Order {
        String id;
        String userId;
        String bookId;
        int chapter;
        String type;
        float price;
        String state = "unpaid";
    }

    public StandInServer(int port) {
        this.port = port;
        this.base = "http://127.0.0.1:" + port;
        addBook("1001", "山海行", "林中鹿", "一个少年背着行囊走遍山海的故事。", 0, 4, false, 8, true);
        addBook("1002", "星河旧梦", "苏晚", "一座港口城市里的往事与重逢。", 0, 3, true, 6, false);
        addBook("2001", "风起长安", "洛川", "长安城里的风云与少年意气。", 1, 3, false, 6, false);
        // Its recorded audio ends before its paid chapter, so text-to-speech takes over on a free one.
        addBook("1003", "听雨集", "白芷", "雨夜里写下的短章，可听可读。", 0, 4, true, 4, true);
    }

    private void addBook(String id, String name, String author, String brief, int source, int fee,
            boolean finished, int chapters, boolean withAudio) {
        Book book = new Book();
        book.id = id;
        book.name = name;
        book.author = author;
        book.brief = brief;
        book.source = source;
        book.feeChapter = fee;
        book.finished = finished;
        book.updated = System.currentTimeMillis() / 1000;
        for (int i = 1; i <= chapters; i++) {
            book.chapterNames.add("第" + i + "章 " + TITLES[(i + id.hashCode()) & 7]);
            book.chapterTexts.add(chapterText(book, i));
        }
        if (withAudio) {
            // Recorded audio covers two chapters a file and ends before the text does, so the
            // last chapters are left to text-to-speech.
            for (int i = 1; i + 3 <= chapters; i += 2) {
                book.audio.add(new int[]{i, i + 1, 60});
            }
        }
        books.put(id, book);
    }

    private static final String[] TITLES = {"出发", "渡口", "夜雨", "旧城", "灯火", "山路", "归来", "远方"};
    private static final String[] SENTENCES = {
            "清晨的雾还没有散去，他已经走到了村口。", "风从山谷里吹来，带着松树的气味。",
            "远处有人在唱歌，声音时断时续。", "她把信折好，放进了贴身的口袋。",
            "河水很急，渡船在浪里摇晃。", "天色暗下来的时候，城门已经关了。",
            "老人说，翻过这座山就能看见海。", "他们在屋檐下等雨停，谁也没有说话。",
            "灯一盏一盏亮起来，街上热闹了许多。", "少年抬起头，看见满天的星星。"};

    /** A chapter as the reader reads it: XHTML with a title and paragraphs. */
    private String chapterText(Book book, int index) {
        StringBuilder text = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><html><head><title>")
                .append(book.chapterNames.get(index - 1)).append("</title></head><body>");
        for (int p = 0; p < 12; p++) {
            text.append("<p>");
            for (int s = 0; s < 5; s++) {
                text.append(SENTENCES[(index * 7 + p * 3 + s + book.id.length()) % SENTENCES.length]);
            }
            text.append("</p>");
        }
        return text.append("</body></html>").toString();
    }

    // ---- running ----

    public synchronized StandInServer start() throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        http = HttpServer.create(new InetSocketAddress(loopback, port), 50);
        http.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                send(exchange, 500, "text/plain", String.valueOf(e));
            } finally {
                exchange.close();
            }
        });
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        pushSocket = new ServerSocket(port + 1, 50, loopback);
        daemon(() -> accept(pushSocket, this::servePush, "standin-push-client"), "standin-push");
        socksSocket = new ServerSocket(port + 2, 50, loopback);
        daemon(() -> accept(socksSocket, this::relay, "standin-socks-client"), "standin-socks");
        return this;
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
        closeQuietly(pushSocket);
        closeQuietly(socksSocket);
    }

    /** The system properties that bring the app's fixed hosts to this server. */
    public void routeFixedHosts() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("socksProxyHost", "127.0.0.1");
        System.setProperty("socksProxyPort", String.valueOf(port + 2));
    }

    public String getBase() {
        return base;
    }

    /** The last SMS this server "sent" to a phone, or null. */
    public String lastSmsTo(String phone) {
        return lastSms.get(phone);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        new StandInServer(port).start();
        System.out.println("stand-in server on http://127.0.0.1:" + port + " (push " + (port + 1)
                + ", socks " + (port + 2) + ")");
        Thread.currentThread().join();
    }

    private static void daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    private static void closeQuietly(java.io.Closeable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (IOException ignored) {
            // closing anyway
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws Exception {
        String host = ex.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host;
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = params(ex);
        if (host.startsWith("api.reader.example")) {
            api(ex, path, q);
        } else if (host.startsWith(CDN_HOST)) {
            cdn(ex, path);
        } else if (host.startsWith("open.reader.example")) {
            Account a = accountById(q.get("userId"));
            if (a != null && q.get("balance") != null) {
                a.balance = Float.parseFloat(q.get("balance"));
            }
            json(ex, new JSONObject().put("body", new JSONObject().put("userId", q.get("userId"))
                    .put("balance", a == null ? 0 : a.balance)));
        } else if (host.startsWith("203.0.113.10")) {
            // The LXYD package is a purchase: nobody has bought it here.
            send(ex, 200, "text/plain", "result=1001&phone=" + q.get("phone"));
        } else if (path.startsWith("/migu/")) {
            migu(ex, path.substring(5), q);
        } else if (path.startsWith("/content/")) {
            content(ex, path.substring(8), q);
        } else if (path.startsWith("/vip/")) {
            vip(ex, q);
        } else if (path.startsWith("/cmcc/")) {
            cmcc(ex, path.substring(6), q);
        } else if (path.startsWith("/standin/")) {
            admin(ex, path.substring(9), q);
        } else {
            portal(ex, path.substring(1), q);
        }
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> q = new LinkedHashMap<String, String>();
        parse(ex.getRequestURI().getRawQuery(), q);
        byte[] body = readAll(ex.getRequestBody());
        ex.setAttribute("body", body);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (body.length > 0 && (type == null || type.contains("form"))) {
            parse(new String(body, StandardCharsets.UTF_8), q);
        }
        return q;
    }

    private static void parse(String query, Map<String, String> q) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                q.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
                q.put(key, value);
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static void json(HttpExchange ex, JSONObject reply) throws Exception {
        send(ex, 200, "application/json;charset=UTF-8", reply.toString());
    }

    /** The portal's envelope: status 1000 with the data, or a status and its message. */
    private static void ok(HttpExchange ex, Object data) throws Exception {
        JSONObject reply = new JSONObject().put("status", 1000).put("message", "ok");
        if (data != null) {
            reply.put("data", data);
        }
        json(ex, reply);
    }

    private static void fail(HttpExchange ex, int status, String message) throws Exception {
        json(ex, new JSONObject().put("status", status).put("message", message));
    }

    private synchronized String newId(String prefix) {
        return prefix + (++nextId);
    }

    private Book book(Map<String, String> q, String... keys) {
        for (String key : keys) {
            if (q.get(key) != null && books.containsKey(q.get(key))) {
                return books.get(q.get(key));
            }
        }
        return null;
    }

    private Account accountById(String userId) {
        if (userId == null) {
            return null;
        }
        for (Account a : accounts.values()) {
            if (a.userId.equals(userId)) {
                return a;
            }
        }
        return null;
    }

    private Account accountOf(Map<String, String> q, Headers headers) {
        Account a = q.get("phone") != null ? accounts.get(q.get("phone")) : null;
        if (a == null) {
            a = accountById(q.get("userid"));
        }
        if (a == null && headers != null) {
            a = accountById(headers.getFirst("Userid"));
        }
        return a;
    }

    private static int intOf(String value, int def) {
        try {
            return value == null ? def : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String carrierOf(String phone) {
        String p3 = phone.length() >= 3 ? phone.substring(0, 3) : "";
        List<String> mobile = Arrays.asList("134", "135", "136", "137", "138", "139", "147", "150",
                "151", "152", "157", "158", "159", "178", "182", "183", "184", "187", "188", "198");
        List<String> unicom = Arrays.asList("130", "131", "132", "145", "155", "156", "166", "175", "176", "185", "186");
        return mobile.contains(p3) ? "mobile" : unicom.contains(p3) ? "unicom" : "telecom";
    }

    // ---- the portal ----

    private void portal(HttpExchange ex, String path, Map<String, String> q) throws Exception {
        Headers headers = ex.getRequestHeaders();
        switch (path) {
            case "ajax/user/reg.ajax":
                reg(ex);
                return;
            case "ajax/user/update.ajax": {
                JSONObject data = new JSONObject();
                if (newer(latestVersion, "2.3.4")) {
                    data.put("update", new JSONObject().put("isForce", "0").put("url", base + "/apk/latest.apk")
                            .put("versionNo", latestVersion).put("message", updateMessage));
                }
                ok(ex, data);
                return;
            }
            case "app/user/getidentifycode.ajax": {
                String phone = q.get("phonenum");
                if (phone == null || !phone.matches("1\\d{10}")) {
                    fail(ex, 2002, "手机号不正确");
                    return;
                }
                String code = String.format("%04d", random.nextInt(10000));
                codes.put(phone, code);
                lastSms.put(phone, code + "（登录验证码，3分钟有效，请勿泄露）");
                ok(ex, null);
                return;
            }
            case "app/user/login.ajax": {
                String phone = q.get("phonenum");
                String code = q.get("code");
                if (phone == null || code == null || !code.equals(codes.get(phone))) {
                    fail(ex, 2001, "验证码错误");
                    return;
                }
                codes.remove(phone);
                Account a = accounts.get(phone);
                if (a == null) {
                    a = new Account();
                    a.userId = newId("u");
                    a.phone = phone;
                    a.carrier = carrierOf(phone);
                    accounts.put(phone, a);
                }
                a.token = md5(a.userId + System.nanoTime());
                ok(ex, new JSONObject().put("userid", a.userId).put("useraccount", a.phone)
                        .put("token", a.token).put("operators", a.carrier));
                return;
            }
            case "app/user/feedback.ajax": {
                String content = q.get("content");
                if (content == null || content.trim().isEmpty()) {
                    fail(ex, 2003, "内容不能为空");
                    return;
                }
                feedback.add(new LinkedHashMap<String, String>(q));
                ok(ex, null);
                return;
            }
            case "pay/getbalance.ajax": {
                Account a = accountOf(q, headers);
                ok(ex, new JSONObject().put("balance", a == null ? "0" : String.valueOf((int) (a.balance * 100))));
                return;
            }
            case "pay/getpurchase.ajax":
                ok(ex, null);
                return;
            case "pay/getpaystate.ajax": {
                Order o = orders.get(String.valueOf(q.get("orderNo")));
                // Bills are never paid here: a known order stays pending, an unknown one failed.
                ok(ex, new JSONObject().put("paystate", o == null ? 3 : 0));
                return;
            }
            case "pay/postVerifycode.ajax":
                ok(ex, new JSONObject().put("code", orders.containsKey(String.valueOf(q.get("orderNo"))) ? 0 : 1));
                return;
            case "pay/order.ajax": {
                Order o = new Order();
                o.id = newId("x");
                o.price = intOf(q.get("price"), 0) / 100f;
                orders.put(o.id, o);
                ok(ex, new JSONObject().put("orderNo", o.id).put("msgPayInfo", "PAY " + o.id)
                        .put("msgPayPhone", "10658421"));
                return;
            }
            case "ajax/book/getbaseinfo.ajax": {
                Book b = book(q, "contentid");
                if (b == null) {
                    fail(ex, 4004, "没有这本书");
                    return;
                }
                ok(ex, new JSONObject().put("contentId", b.id).put("name", b.name).put("author", b.author)
                        .put("coverUrl", base + "/cover/" + b.id + ".png").put("count", b.chapterNames.size())
                        .put("feeChapter", b.feeChapter).put("latestChapterIndex", b.chapterNames.size())
                        .put("latestAudioChapterIndex", b.audio.size()).put("bookType", b.finished ? 1 : 2)
                        .put("isOver", b.finished ? 1 : 0));
                return;
            }
            case "ajax/book/getcharpter.ajax": {
                Book b = book(q, "contentid");
                int index = intOf(q.get("chapterindex"), 0);
                if (b == null || index < 1 || index > b.chapterTexts.size()) {
                    fail(ex, 4004, "没有这一章");
                    return;
                }
                boolean free = index < b.feeChapter;
                JSONObject data = new JSONObject().put("chapterIndex", index).put("isOrder", free)
                        .put("download", new JSONObject().put("contentID", b.id));
                // A paid chapter is not ordered by anyone here, so its text is not handed out.
                data.put("chapter", free ? b.chapterTexts.get(index - 1)
                        : "<html><head><title>" + b.chapterNames.get(index - 1) + "</title></head><body></body></html>");
                ok(ex, data);
                return;
            }
            case "ajax/book/getcatalog.ajax": {
                Book b = book(q, "contentid");
                if (b == null) {
                    fail(ex, 4004, "没有这本书");
                    return;
                }
                int size = intOf(q.get("pagesize"), 50);
                int page = intOf(q.get("pageindex"), 1);
                JSONArray lists = new JSONArray();
                for (int i = (page - 1) * size + 1; i <= b.chapterNames.size() && i <= page * (long) size; i++) {
                    lists.put(new JSONObject().put("chapterIndex", i).put("chapterName", b.chapterNames.get(i - 1)));
                }
                ok(ex, new JSONObject().put("contentId", b.id).put("totalSize", b.chapterNames.size())
                        .put("feeChapter", b.feeChapter).put("lists", lists));
                return;
            }
            case "ajax/book/verifycharpter.ajax": {
                Book b = book(q, "contentid");
                int index = intOf(q.get("chapterindex"), 0);
                boolean good = b != null && index >= 1 && index <= b.chapterTexts.size()
                        && md5(b.chapterTexts.get(index - 1)).equalsIgnoreCase(String.valueOf(q.get("chapterMD5")));
                ok(ex, new JSONObject().put("verifyResult", good ? 1 : 0));
                return;
            }
            case "book/getbookupdateinfo.ajax": {
                JSONArray list = new JSONArray();
                for (String id : String.valueOf(q.get("bookids")).split(",")) {
                    Book b = books.get(id.trim());
                    if (b != null) {
                        list.put(new JSONObject().put("bookid", b.id).put("latestchapterid", b.chapterNames.size())
                                .put("latestAudioChapterIndex", b.audio.size())
                                .put("latestchaptername", b.chapterNames.get(b.chapterNames.size() - 1))
                                .put("updatetime", b.updated));
                    }
                }
                ok(ex, new JSONObject().put("books", list));
                return;
            }
            case "ajax/download/getfreedownloads.ajax": {
                Book b = book(q, "contentid");
                if (b == null) {
                    fail(ex, 4004, "没有这本书");
                    return;
                }
                int start = Math.max(1, intOf(q.get("startchapterindex"), 1));
                int end = Math.min(intOf(q.get("endchapterindex"), b.chapterNames.size()), b.chapterNames.size());
                int size = intOf(q.get("pagesize"), 50);
                int page = intOf(q.get("pageindex"), 1);
                List<Integer> free = new ArrayList<Integer>();
                for (int i = start; i <= end && i < b.feeChapter; i++) {
                    free.add(i);
                }
                JSONArray lists = new JSONArray();
                for (int k = (page - 1) * size; k < free.size() && k < page * size; k++) {
                    int i = free.get(k);
                    String ts = String.valueOf(System.currentTimeMillis());
                    lists.put(new JSONObject().put("chapterIndex", i).put("chapterName", b.chapterNames.get(i - 1))
                            .put("chapterUrl", b.id + "/" + i).put("timeStamp", ts).put("sign", md5(b.id + "/" + i + ts)));
                }
                ok(ex, new JSONObject().put("totalSize", free.size()).put("downloadUrl", base + "/download/chapter")
                        .put("lists", lists));
                return;
            }
            case "download/chapter": {
                String[] ref = String.valueOf(headers.getFirst("chapterurl")).split("/");
                Book b = ref.length == 2 ? books.get(ref[0]) : null;
                int index = ref.length == 2 ? intOf(ref[1], 0) : 0;
                String ts = headers.getFirst("timestamp");
                if (b == null || index < 1 || index >= b.feeChapter || index > b.chapterTexts.size()
                        || !md5(b.id + "/" + index + ts).equals(headers.getFirst("sign"))) {
                    send(ex, 403, "text/plain", "forbidden");
                    return;
                }
                String text = b.chapterTexts.get(index - 1);
                ex.getResponseHeaders().set("md5", md5(text));
                send(ex, 200, "text/html;charset=UTF-8", text);
                return;
            }
            case "ajax/content/download.ajax":
            case "ajax/boss/kjzf_alipay.ajax":
            case "ajax/boss/chinamobile_payment_update.ajax": {
                Book b = book(q, "bookid");
                if (b == null && !books.isEmpty()) {
                    b = books.values().iterator().next();
                }
                ok(ex, new JSONObject().put("download", downloadInfo(b))
                        .put("pay", new JSONObject().put("servOrderSeq", "").put("url", "")));
                return;
            }
            case "ajax/boss/purchase.ajax": {
                Book b = book(q, "bookid");
                Order o = new Order();
                o.id = newId("p");
                o.bookId = b == null ? null : b.id;
                o.chapter = intOf(q.get("chapterIndex"), 0);
                orders.put(o.id, o);
                // The order is made but not paid: the reply carries where to pay it.
                json(ex, new JSONObject().put("status", 1011).put("message", "请完成支付")
                        .put("data", new JSONObject().put("download", downloadInfo(b))
                                .put("pay", new JSONObject().put("servOrderSeq", o.id).put("url", base + "/pay/page?order=" + o.id))));
                return;
            }
            case "ajax/boss/szfPay.ajax":
                ok(ex, null);
                return;
            case "ajax/boss/szfPayStatus.ajax":
                fail(ex, 1012, "未支付");
                return;
            case "ajax/user/user_login.ajax": {
                Account a = accountOf(q, headers);
                if (a == null) {
                    fail(ex, 2004, "请先登录");
                    return;
                }
                ok(ex, new JSONObject().put("userid", a.userId).put("token", a.token).put("useraccount", a.phone));
                return;
            }
            case "ajax/user/password_reset.ajax":
                portalPassword = q.get("newPassword");
                ok(ex, null);
                return;
            case "ajax/user/oauth_login.ajax":
            case "ajax/user/oauth.ajax": {
                String openId = String.valueOf(q.get("openId"));
                Account a = accounts.get("oauth:" + openId);
                if (a == null) {
                    a = new Account();
                    a.userId = newId("u");
                    a.phone = "oauth:" + openId;
                    a.carrier = "telecom";
                    a.token = md5(openId);
                    accounts.put(a.phone, a);
                }
                ok(ex, new JSONObject().put("userid", a.userId).put("token", a.token));
                return;
            }
            default:
                page(ex, path, q);
        }
    }

    private JSONObject downloadInfo(Book b) throws Exception {
        JSONObject d = new JSONObject();
        if (b != null) {
            d.put("contentID", b.id).put("contentName", b.name).put("contentDescription", b.brief)
                    .put("contentSize", "1").put("contentType", "1").put("contentUrl", base + "/book/" + b.id + ".html")
                    .put("coverUrl", base + "/cover/" + b.id + ".png").put("downloadTime", String.valueOf(System.currentTimeMillis()))
                    .put("writerDescription", "").put("writerName", b.author).put("isOver", b.finished ? "1" : "0");
        }
        return d;
    }

    private static boolean newer(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? intOf(x[i], 0) : 0;
            int r = i < y.length ? intOf(y[i], 0) : 0;
            if (p != r) {
                return p > r;
            }
        }
        return false;
    }

    private void reg(HttpExchange ex) throws Exception {
        JSONArray list = new JSONArray();
        for (int i = 0; i < channels.size(); i++) {
            JSONArray areas = new JSONArray();
            areas.put(new JSONObject().put("areaname", "热门").put("url", base + "/store/channel?cid=" + (i + 1) + "&area=hot"));
            areas.put(new JSONObject().put("areaname", "最新").put("url", base + "/store/channel?cid=" + (i + 1) + "&area=new"));
            list.put(new JSONObject().put("channelname", channels.get(i)).put("url", base + "/store/channel?cid=" + (i + 1))
                    .put("areas", areas));
        }
        JSONObject constants = new JSONObject().put("apiversion", "1.0").put("channelCode", "A_smartisan")
                .put("clientAgent", "GuGuRead/2.3.4").put("clientPassword", pluginEncode(CLIENT_PASSWORD, "mobileVersion"))
                .put("clientUrl", base + "/cmcc/").put("clientVersion", "2.3.4");
        JSONObject data = new JSONObject().put("const", new JSONArray().put(constants))
                .put("token", md5("portal" + System.nanoTime()))
                .put("update", new JSONObject().put("isForce", "0").put("url", newer(latestVersion, "2.3.4") ? base + "/apk/latest.apk" : "")
                        .put("versionNo", latestVersion).put("message", updateMessage))
                .put("pushSwitch", 1).put("storeSwitch", 1).put("loginImage", base + "/cover/start.png").put("schemeId", "1")
                .put("channels", list);
        json(ex, new JSONObject().put("status", 1000).put("message", "ok").put("data", data).put("resourceData", "")
                .put("homepageData", fileField(storePage(1))).put("loginReward", fileField("<html><head><meta charset=\"utf-8\"></head><body><p>登录有礼</p></body></html>")));
    }

    /** A reply field that carries a file: its UTF-8 bytes, one ISO-8859-1 character a byte, as the app writes them back. */
    private static String fileField(String text) {
        return new String(text.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1);
    }

    private static String pluginDecode(String text, String key) {
        try {
            return new String(pluginCipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.getDecoder().decode(text.trim())), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    /** The app's own scheme for the client password: AES keyed by md5(key), in Base64. */
    private static String pluginEncode(String text, String key) {
        try {
            return Base64.getEncoder().encodeToString(pluginCipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Cipher pluginCipher(int mode, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(md5(key).getBytes(StandardCharsets.UTF_8), "AES"));
        return cipher;
    }

    // ---- pages ----

    private String storePage(int cid) {
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>")
                .append(channels.get(Math.max(0, Math.min(cid, channels.size()) - 1))).append("</title></head><body><h3>")
                .append(channels.get(Math.max(0, Math.min(cid, channels.size()) - 1))).append("</h3><ul>");
        for (Book b : books.values()) {
            html.append("<li><a href=\"javascript:window.Android.OpenBookDetail('").append(b.id).append("','")
                    .append(b.name).append("','").append(base).append("/book/").append(b.id).append(".html')\">")
                    .append(b.name).append("</a> ").append(b.author).append("</li>");
        }
        return html.append("</ul></body></html>").toString();
    }

    private String bookPage(Book b) {
        String read = b.source == 1 ? "readMiGuBook('" + b.id + "','0')" : "ReadOnline('" + b.id + "','0')";
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>").append(b.name)
                .append("</title></head><body><h3>").append(b.name).append("</h3><p>").append(b.author).append("</p><p>")
                .append(b.brief).append("</p><p><a href=\"javascript:window.Android.").append(read).append("\">阅读</a> ")
                .append("<a href=\"javascript:window.Android.ShowChapterList('").append(b.id).append("')\">目录</a> ");
        if (!b.audio.isEmpty()) {
            html.append("<a href=\"javascript:window.Android.OnStartPlay('").append(b.id).append("','1')\">收听</a> ");
        }
        html.append("<a href=\"javascript:window.Android.ErrorCorrect('").append(b.id).append("','')\">报错</a></p><ol>");
        for (int i = 1; i <= b.chapterNames.size(); i++) {
            html.append("<li><a href=\"javascript:window.Android.ReadChapter2('").append(b.id).append("','").append(i)
                    .append("','").append(i).append("','").append(b.feeChapter).append("')\">")
                    .append(b.chapterNames.get(i - 1)).append("</a></li>");
        }
        return html.append("</ol></body></html>").toString();
    }

    private void page(HttpExchange ex, String path, Map<String, String> q) throws Exception {
        String html;
        if (path.equals("store/channel")) {
            html = storePage(intOf(q.get("cid"), 1));
        } else if (path.startsWith("book/") && path.endsWith(".html") && books.containsKey(path.substring(5, path.length() - 5))) {
            html = bookPage(books.get(path.substring(5, path.length() - 5)));
        } else if (path.startsWith("cover/")) {
            send(ex, 200, "image/png", Base64.getDecoder().decode(
                    "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="));
            return;
        } else if (path.startsWith("apk/")) {
            send(ex, 200, "application/vnd.android.package-archive", ("standin apk " + latestVersion).getBytes(StandardCharsets.UTF_8));
            return;
        } else if (path.startsWith("template/user/login.vhtml")) {
            html = "<html><body><h3>登录</h3><a href=\"javascript:window.Android.DoLogin()\">手机号登录</a></body></html>";
        } else if (path.startsWith("template/user/payrecord.vhtml") || path.startsWith("template/user/purchaserecord.vhtml")) {
            StringBuilder rows = new StringBuilder("<html><body><h3>").append(path.contains("pay") && !path.contains("purchase") ? "充值记录" : "消费记录").append("</h3><ul>");
            for (Order o : orders.values()) {
                rows.append("<li>").append(o.id).append(' ').append(o.price).append(' ').append(o.state).append("</li>");
            }
            html = rows.append("</ul></body></html>").toString();
        } else if (path.startsWith("template/book/comment.vhtml")) {
            html = "<html><body><h3>评论 " + q.get("chapterName") + "</h3></body></html>";
        } else if (path.startsWith("pay/page")) {
            html = "<html><body><h3>支付订单 " + q.get("order") + "</h3><p>暂不支持在此支付</p></body></html>";
        } else {
            send(ex, 404, "text/plain", "not found: " + path);
            return;
        }
        send(ex, 200, "text/html;charset=UTF-8", html);
    }

    // ---- api.reader.example and the CDN ----

    private void api(HttpExchange ex, String path, Map<String, String> q) throws Exception {
        switch (path) {
            case "/app/time":
                ok(ex, new JSONObject().put("time", System.currentTimeMillis()));
                return;
            case "/app/cdndomain":
                ok(ex, new JSONObject().put("cmsCdnDomain", "http://" + CDN_HOST));
                return;
            case "/app/audio/chapter": {
                Book b = book(q, "bookId");
                if (b == null || b.audio.isEmpty()) {
                    ok(ex, new JSONObject()); // answered, but no recorded audio
                    return;
                }
                int n;
                if (q.get("audioChapterId") != null) {
                    n = intOf(q.get("audioChapterId"), 1);
                } else {
                    int textChapter = (int) Math.floor(Double.parseDouble(String.valueOf(q.getOrDefault("chapterOffset", "1"))));
                    n = 0;
                    for (int i = 0; i < b.audio.size(); i++) {
                        if (b.audio.get(i)[0] <= textChapter && textChapter <= b.audio.get(i)[1]) {
                            n = i + 1;
                        }
                    }
                }
                if (n < 1 || n > b.audio.size()) {
                    ok(ex, new JSONObject()); // no recorded audio at this place
                    return;
                }
                ok(ex, new JSONObject().put("audioChapter", audioChapter(b, n)));
                return;
            }
            case "/app/audio/catalog": {
                Book b = book(q, "bookId");
                JSONArray list = new JSONArray();
                if (b != null) {
                    int size = intOf(q.get("pageSize"), 1000000);
                    int page = intOf(q.get("pageNum"), 1);
                    for (int i = (page - 1) * size + 1; i <= b.audio.size() && i <= page * (long) size; i++) {
                        list.put(audioChapter(b, i));
                    }
                }
                ok(ex, new JSONObject().put("audioCatalog", list));
                return;
            }
            default:
                send(ex, 404, "text/plain", "not found: " + path);
        }
    }

    private JSONObject audioChapter(Book b, int n) throws Exception {
        int[] a = b.audio.get(n - 1);
        return new JSONObject().put("audioChapterId", String.valueOf(n)).put("audioChapterName", "第" + n + "集 " + b.chapterNames.get(a[0] - 1))
                .put("audioChapterUrl", "audio/" + b.id + "/" + n + ".mp3").put("lrcChapterUrl", "lrc/" + b.id + "/" + n + ".lrc")
                .put("audioChapterMins", String.valueOf(a[2] / 60)).put("audioChapterMb", "0.5")
                .put("startChapterNum", a[0] + ".0").put("endChapterNum", a[1] + ".9999");
    }

    private void cdn(HttpExchange ex, String path) throws Exception {
        String[] parts = path.split("/");
        Book b = parts.length == 4 ? books.get(parts[2]) : null;
        int n = parts.length == 4 ? intOf(parts[3].replaceAll("\\..*", ""), 0) : 0;
        if (b == null || n < 1 || n > b.audio.size()) {
            send(ex, 404, "text/plain", "not found: " + path);
            return;
        }
        int[] a = b.audio.get(n - 1);
        if (parts[1].equals("lrc")) {
            // The covered text chapters, then one line a sentence group: [mm:ss:cc](chapter.progress).
            StringBuilder lrc = new StringBuilder("(" + a[0] + ".0-" + a[1] + ".9999)\n");
            int lines = (a[1] - a[0] + 1) * 4;
            for (int i = 0; i < lines; i++) {
                int seconds = a[2] * i / lines;
                int chapter = a[0] + i / 4;
                lrc.append(String.format("[%02d:%02d:00](%d.%04d)\n", seconds / 60, seconds % 60, chapter, (i % 4) * 2500));
            }
            send(ex, 200, "text/plain;charset=UTF-8", lrc.toString());
        } else {
            byte[] audio = new byte[4096];
            new Random(n).nextBytes(audio);
            send(ex, 200, "audio/mpeg", audio);
        }
    }

    // ---- MIGU_SERVER: orders, balances, token, recharge, MiGu books ----

    private void migu(HttpExchange ex, String path, Map<String, String> q) throws Exception {
        Account a = accountOf(q, ex.getRequestHeaders());
        switch (path) {
            case "/user/balance":
                if (a == null) {
                    fail(ex, 3007, "请先登录");
                } else if ("2".equals(q.get("sourceid"))) {
                    ok(ex, new JSONObject().put("ticket", a.ticket));
                } else {
                    ok(ex, new JSONObject().put("balance", a.balance));
                }
                return;
            case "/user/token":
                if (a == null) {
                    fail(ex, 3007, "请先登录");
                    return;
                }
                ok(ex, new JSONObject().put("token", md5("recharge" + a.userId + System.nanoTime())));
                return;
            case "/order/list": {
                JSONArray list = new JSONArray();
                list.put(new JSONObject().put("type", "1").put("price", 0.5).put("description", "购买本章"));
                list.put(new JSONObject().put("type", "10").put("price", 4.5).put("description", "购买后10章"));
                list.put(new JSONObject().put("type", "50").put("price", 20.0).put("description", "购买后50章"));
                list.put(new JSONObject().put("type", "100").put("price", 35.0).put("description", "购买后100章"));
                ok(ex, new JSONObject().put("orderList", list));
                return;
            }
            case "/order/creation": {
                if (a == null) {
                    fail(ex, 3007, "请先登录");
                    return;
                }
                Order o = new Order();
                o.id = newId("o");
                o.userId = a.userId;
                o.bookId = q.get("bookid");
                o.chapter = intOf(q.get("chaptersort"), 0);
                o.type = q.get("type");
                o.price = "1".equals(o.type) ? 0.5f : "10".equals(o.type) ? 4.5f : "50".equals(o.type) ? 20f : 35f;
                orders.put(o.id, o);
                ok(ex, new JSONObject().put("orderId", o.id));
                return;
            }
            case "/order/confirmation": {
                Order o = orders.get(String.valueOf(q.get("orderid")));
                if (o == null) {
                    fail(ex, 4006, "订单不存在");
                    return;
                }
                Account owner = accountById(o.userId);
                float funds = owner == null ? 0 : "2".equals(q.get("sourceid")) ? owner.ticket : owner.balance;
                // No money moves here: with the balance short the order stays unpaid.
                if (funds < o.price) {
                    fail(ex, 5001, "余额不足");
                } else {
                    fail(ex, 5002, "订单未支付");
                }
                return;
            }
            case "/recharge/creation": {
                if (a == null) {
                    fail(ex, 3007, "请先登录");
                    return;
                }
                Order o = new Order();
                o.id = newId("r");
                o.userId = a.userId;
                o.price = intOf(q.get("price"), 0);
                orders.put(o.id, o);
                String carrier = String.valueOf(q.getOrDefault("carrier", a.carrier));
                boolean sms = "mobile".equals(carrier);
                ok(ex, new JSONObject().put("rechargeId", o.id).put("carrier", carrier).put("type", sms ? "sms" : "verifycode")
                        .put("coin", String.valueOf(o.price)).put("port", "10658421").put("message", "CZ" + o.id)
                        .put("url", base + "/pay/page?order=" + o.id));
                return;
            }
            case "/recharge/verification":
                if (!orders.containsKey(String.valueOf(q.get("rechargeid")))) {
                    fail(ex, 4006, "订单不存在");
                    return;
                }
                ok(ex, new JSONObject().put("rechargeId", q.get("rechargeid")));
                return;
            case "/recharge/query":
                // "1" paid, "2" failed, anything else pending: a bill is never paid here.
                ok(ex, new JSONObject().put("result", orders.containsKey(String.valueOf(q.get("rechargeid"))) ? "0" : "2"));
                return;
            case "/book/detail": {
                Book b = book(q, "bookid");
                if (b == null) {
                    fail(ex, 4004, "没有这本书");
                    return;
                }
                ok(ex, new JSONObject().put("bookId", b.id).put("showName", b.name).put("author", b.author)
                        .put("bigCoverLogo", base + "/cover/" + b.id + ".png").put("chapterSize", b.chapterNames.size())
                        .put("freeChapterCount", b.feeChapter).put("latestAudioChapterIndex", b.audio.size())
                        .put("status", b.finished ? "1" : "0"));
                return;
            }
            case "/book/chapter": {
                Book b = book(q, "bookid");
                int index = intOf(q.get("chaptersort"), 0);
                if (b == null || index < 1 || index > b.chapterTexts.size()) {
                    fail(ex, 4004, "没有这一章");
                    return;
                }
                if (index >= b.feeChapter) {
                    if (a == null) {
                        fail(ex, 3007, "请先登录");
                    } else {
                        fail(ex, 5001, "余额不足");
                    }
                    return;
                }
                ok(ex, new JSONObject().put("content", b.chapterTexts.get(index - 1)).put("chapterSort", index)
                        .put("isOrdered", "1").put("bookId", b.id));
                return;
            }
            case "/book/catalog": {
                Book b = book(q, "bookid");
                if (b == null) {
                    fail(ex, 4004, "没有这本书");
                    return;
                }
                JSONArray list = new JSONArray();
                for (int i = 1; i <= b.chapterNames.size(); i++) {
                    list.put(new JSONObject().put("chapterSort", i).put("chapterName", b.chapterNames.get(i - 1)));
                }
                ok(ex, new JSONObject().put("bookId", b.id).put("chapterList", list));
                return;
            }
            default:
                send(ex, 404, "text/plain", "not found: " + path);
        }
    }

    // ---- the content server ----

    private void content(HttpExchange ex, String path, Map<String, String> q) throws Exception {
        switch (path) {
            case "/book/list": {
                JSONArray list = new JSONArray();
                for (Book b : books.values()) {
                    if (b.source == 1) {
                        list.put(new JSONObject().put("bookId", b.id).put("bookName", b.name)
                                .put("coverUrl", base + "/cover/" + b.id + ".png"));
                    }
                }
                ok(ex, new JSONObject().put("bookList", list));
                return;
            }
            case "/book/detail": {
                Book b = book(q, "bookid");
                if (b == null) {
                    fail(ex, 4004, "没有这本书");
                    return;
                }
                ok(ex, new JSONObject().put("bookId", b.id).put("showName", b.name).put("author", b.author)
                        .put("bigCoverLogo", base + "/cover/" + b.id + ".png").put("longDesc", b.brief).put("price", "2.5"));
                return;
            }
            case "/recharge/url":
                ok(ex, new JSONObject().put("chargeurl", base + "/pay/page?phone=" + q.get("phone")));
                return;
            default:
                send(ex, 404, "text/plain", "not found: " + path);
        }
    }

    // ---- the VIP/pay platform, whose requests and replies are 3DES-wrapped ----

    private static byte[] des3(int mode, String key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 24), "DESede"));
        return cipher.doFinal(data);
    }

    private void vip(HttpExchange ex, Map<String, String> q) throws Exception {
        String salt = q.get("salt");
        String data = q.get("data");
        if (salt == null || data == null) {
            json(ex, new JSONObject().put("status", "400").put("message", "bad request"));
            return;
        }
        JSONObject params = new JSONObject(new String(des3(Cipher.DECRYPT_MODE, md5(salt + APP_SECRET + ENCRYPTION_KEY),
                Base64.getMimeDecoder().decode(data)), StandardCharsets.UTF_8));
        String service = String.valueOf(q.get("service"));
        JSONObject body = new JSONObject();
        String thirdUid = params.optString("third_uid", null);
        if (thirdUid == null && params.has("customized")) {
            thirdUid = new JSONObject(params.getString("customized")).optString("third_uid", null);
        }
        Account a = accountById(thirdUid);
        switch (service) {
            case "base.init":
                body.put("token", md5("vip" + System.nanoTime()));
                break;
            case "base.cp_list":
                body.put("list", new JSONArray()
                        .put(new JSONObject().put("name", "包月VIP").put("showPrice", "10元/月").put("price", 1000)
                                .put("chargeType", "1").put("code", "cp_code_1").put("carrierCode", "30000001"))
                        .put(new JSONObject().put("name", "包季VIP").put("showPrice", "25元/季").put("price", 2500)
                                .put("chargeType", "1").put("code", "cp_code_2").put("carrierCode", "30000002")));
                break;
            case "base.query_account_info":
                body.put("service_time", String.valueOf(a == null ? -1 : a.vipUntil));
                body.put("balance", a == null ? "0" : String.valueOf(a.balance));
                break;
            case "base.query_order_info": {
                Order o = orders.get(params.optString("orderNo"));
                body.put("orderNo", params.optString("orderNo")).put("code", o == null ? "" : String.valueOf(o.type))
                        .put("price", o == null ? "0" : String.valueOf(o.price)).put("thirdUid", thirdUid)
                        .put("customized", "").put("result", o == null ? "fail" : "unknown").put("resultMsg", "未支付");
                break;
            }
            case "wap.pay":
            case "sms.pay":
            case "web.pay":
            case "sdk.order_gen": {
                Order o = new Order();
                o.id = newId("v");
                o.userId = thirdUid;
                o.type = params.optString("cp_code");
                orders.put(o.id, o);
                if (service.equals("web.pay")) {
                    // The phone bill's verification code goes to the phone by SMS.
                    lastSms.put(params.optString("phone"), "【咕咕阅读】您的话费支付验证码：" + String.format("%06d", random.nextInt(1000000)) + "，请勿泄露。");
                }
                body.put("orderNo", o.id).put("wapOrderUrl", base + "/pay/page?order=" + o.id)
                        .put("smsPort", "10658421").put("smsContent", "VIP" + o.id).put("ex_code", o.id);
                break;
            }
            case "web.pay_confirm":
                // The verify code is taken, but no bill is ever paid here.
                json(ex, new JSONObject().put("status", "402").put("message", "支付未完成"));
                return;
            default:
                json(ex, new JSONObject().put("status", "404").put("message", "no service " + service));
                return;
        }
        String replySalt = String.format("%06d", random.nextInt(1000000));
        String wrapped = Base64.getEncoder().encodeToString(des3(Cipher.ENCRYPT_MODE,
                md5(replySalt + APP_SECRET + ENCRYPTION_KEY), body.toString().getBytes(StandardCharsets.UTF_8)));
        json(ex, new JSONObject().put("status", "200").put("message", "ok").put("salt", replySalt).put("body", wrapped));
    }

    // ---- the CMCC reading platform (XML) ----

    private void cmcc(HttpExchange ex, String path, Map<String, String> q) throws Exception {
        String xml;
        switch (path) {
            case "authenticate4":
            case "register": {
                cmccSignedIn = true;
                String userId = newId("c");
                xml = "<Response><AuthenticateRsp><UserInfo><userID>" + userId + "</userID><msisdn>13800000000</msisdn>"
                        + "</UserInfo></AuthenticateRsp></Response>";
                break;
            }
            case "getToken":
                xml = "<Response><GetTokenRsp><token>" + pluginEncode("stoken" + random.nextInt(1000000), CLIENT_PASSWORD + CLIENT_PASSWORD)
                        + "</token></GetTokenRsp></Response>";
                break;
            case "getContentProductInfo":
                xml = "<Response><GetContentProductInfoRsp><isOrdered>false</isOrdered><chargeMode>1</chargeMode>"
                        + "<ProductInfo><productID>P" + q.get("contentId") + "</productID></ProductInfo></GetContentProductInfoRsp></Response>";
                break;
            case "subscribeContent":
                // Nothing is charged here: the order is refused, so it stays unpaid.
                ex.getResponseHeaders().set("result-code", "9009");
                send(ex, 200, "text/xml;charset=UTF-8", "<Response><resultCode>9009</resultCode></Response>");
                return;
            case "modifyPassword": {
                // Passwords come AES-encrypted under md5(clientVersion + clientPassword), in Base64.
                String body = new String((byte[]) ex.getAttribute("body"), StandardCharsets.UTF_8);
                String key = "2.3.4" + CLIENT_PASSWORD;
                String oldPassword = pluginDecode(body.replaceAll("(?s).*<oldPassword>(.*)</oldPassword>.*", "$1"), key);
                String newPassword = pluginDecode(body.replaceAll("(?s).*<newPassword>(.*)</newPassword>.*", "$1"), key);
                int code = !cmccSignedIn ? 7071 : !oldPassword.equals(cmccPassword) ? 2014 : newPassword.length() < 6 ? 2016 : 0;
                if (code == 0) {
                    cmccPassword = newPassword;
                }
                cmccPasswordRequests++;
                ex.getResponseHeaders().set("result-code", String.valueOf(code));
                send(ex, 200, "text/xml;charset=UTF-8", "<Response><resultCode>" + code + "</resultCode></Response>");
                return;
            }
            default:
                send(ex, 404, "text/plain", "not found: " + path);
                return;
        }
        ex.getResponseHeaders().set("result-code", "0");
        send(ex, 200, "text/xml;charset=UTF-8", xml);
    }

    // ---- admin: what a person or a test does on the server's side ----

    private void admin(HttpExchange ex, String path, Map<String, String> q) throws Exception {
        switch (path) {
            case "cmcc":
                send(ex, 200, "text/plain;charset=UTF-8", cmccPassword + ";" + cmccPasswordRequests);
                return;
            case "sms":
                send(ex, 200, "text/plain;charset=UTF-8", String.valueOf(lastSms.get(q.get("phone"))));
                return;
            case "portal-password":
                send(ex, 200, "text/plain;charset=UTF-8", String.valueOf(portalPassword));
                return;
            case "version":
                latestVersion = q.getOrDefault("versionNo", latestVersion);
                updateMessage = q.getOrDefault("message", "");
                send(ex, 200, "text/plain", latestVersion);
                return;
            case "push":
                pushMessages.add(q.get("line"));
                send(ex, 200, "text/plain", String.valueOf(pushMessages.size()));
                return;
            case "feedback":
                send(ex, 200, "application/json;charset=UTF-8", new JSONArray(feedback).toString());
                return;
            case "orders": {
                JSONArray list = new JSONArray();
                for (Order o : orders.values()) {
                    list.put(new JSONObject().put("id", o.id).put("userId", String.valueOf(o.userId))
                            .put("bookId", String.valueOf(o.bookId)).put("chapter", o.chapter).put("type", String.valueOf(o.type))
                            .put("state", o.state));
                }
                send(ex, 200, "application/json;charset=UTF-8", list.toString());
                return;
            }
            default:
                send(ex, 404, "text/plain", "not found: " + path);
        }
    }

    // ---- push: a line-based TCP service ----

    /** Queues a push line, "type;name;ticker;url;bookId;chapterId;feeChapterId;buyFlag". */
    public void push(String line) {
        pushMessages.add(line);
    }

    /** Hands each connection to the server socket to its own daemon thread until the socket closes. */
    private void accept(ServerSocket server, java.util.function.Consumer<Socket> serve, String name) {
        while (!server.isClosed()) {
            try {
                final Socket client = server.accept();
                daemon(() -> serve.accept(client), name);
            } catch (IOException e) {
                return;
            }
        }
    }

    private void servePush(Socket client) {
        try (Socket s = client;
             BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
             PrintWriter out = new PrintWriter(new java.io.OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8), true)) {
            String hello = in.readLine();
            if (hello == null || !hello.startsWith("llread")) {
                return;
            }
            int sent = 0;
            s.setSoTimeout(200);
            while (!s.isClosed()) {
                while (sent < pushMessages.size()) {
                    out.println(pushMessages.get(sent++));
                }
                try {
                    if (in.readLine() == null) {
                        return;
                    }
                } catch (java.net.SocketTimeoutException idle) {
                    // nothing from the client; look for new messages
                }
            }
        } catch (IOException ignored) {
            // the client went away
        }
    }

    // ---- SOCKS5 relay: brings the Apache client's fixed IP to this server ----

    private void relay(Socket client) {
        try (Socket c = client; Socket target = new Socket("127.0.0.1", port)) {
            InputStream in = c.getInputStream();
            OutputStream out = c.getOutputStream();
            int version = in.read();
            if (version != 5) {
                return;
            }
            int methods = in.read();
            for (int i = 0; i < methods; i++) {
                in.read();
            }
            out.write(new byte[]{5, 0});
            byte[] head = new byte[4];
            readFully(in, head);
            int skip = head[3] == 1 ? 4 : head[3] == 4 ? 16 : in.read();
            readFully(in, new byte[skip + 2]);
            out.write(new byte[]{5, 0, 0, 1, 127, 0, 0, 1, 0, 0});
            out.flush();
            Thread back = new Thread(() -> pipe(target, c), "standin-socks-back");
            back.setDaemon(true);
            back.start();
            pipe(c, target);
            back.join();
        } catch (Exception ignored) {
            // either side went away
        }
    }

    private static void readFully(InputStream in, byte[] buffer) throws IOException {
        int n = 0;
        while (n < buffer.length) {
            int r = in.read(buffer, n, buffer.length - n);
            if (r < 0) {
                throw new IOException("closed");
            }
            n += r;
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException ignored) {
            // the connection ended
        }
    }
}
