// Stand-in for the app's shop server, for tests and local runs.
// JDK only (com.sun.net.httpserver); state lives in memory, seeded from stubs/server/data.txt.
// Tests: ShopServer.start() (idempotent). Alone: mvn -q test-compile exec:java
//   -Dexec.mainClass=stub.server.ShopServer -Dexec.classpathScope=test
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Answers the app's calls: /api/Controller/action/key/value..., /show/... HTML pages, /pic/...,
 * /version and /download. Row maps keep the columns of data.txt (typed by the ":i"/":d" suffix).
 * Note: no System.currentTimeMillis() here, because Robolectric rewrites that call in test
 * classes; dates come from java.time / java.util.Date.
 */
public class ShopServer {
    public static final int PORT = 18765;
    public static final String BASE = "http://127.0.0.1:" + PORT;
    private static final int PAGE = 20;
    private static final String JSON = "application/json; charset=utf-8";
    private static final String HTML = "text/html; charset=utf-8";
    private static final String TEXT = "text/plain; charset=utf-8";
    private static ShopServer running;

    /** The version served at /version; seeded from data.txt, tests may change it. */
    public volatile String version;

    private final Path dir;
    private final byte[] png;
    private final Random rnd = new Random();
    private final Map<String, List<Map<String, Object>>> tables = new HashMap<>();
    private final Map<String, Integer> nextIds = new HashMap<>();
    private final Map<Integer, LinkedHashMap<Integer, Integer>> carts = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();

    private ShopServer(Path dir) throws IOException {
        this.dir = dir;
        this.png = Files.readAllBytes(dir.resolve("pic.png"));
        load();
    }

    /** Starts the server once per JVM (class loader) and returns the running instance. */
    public static synchronized ShopServer start() {
        if (running != null) return running;
        try {
            ShopServer s = new ShopServer(findDir());
            HttpServer h = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT), 50);
            h.createContext("/", s::handle);
            h.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "shop-server");
                t.setDaemon(true);
                return t;
            }));
            // Started from a daemon thread: the dispatcher thread inherits that, so a running
            // server never keeps a test JVM alive.
            Thread starter = new Thread(h::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            return running = s;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("shop server could not start on port " + PORT + ": " + e, e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("shop server listening on " + BASE);
        Thread.currentThread().join();
    }

    /** stubs/server: -Dstub.server.dir, else searched upwards from the working directory. */
    private static Path findDir() {
        String prop = System.getProperty("stub.server.dir");
        if (prop != null) return Paths.get(prop);
        for (Path d = Paths.get("").toAbsolutePath(); d != null; d = d.getParent()) {
            for (Path c : List.of(d.resolve("stubs/server"), d)) {
                if (Files.isRegularFile(c.resolve("data.txt")) && Files.isRegularFile(c.resolve("pic.png"))) return c;
            }
        }
        throw new IllegalStateException("stubs/server/data.txt not found; set -Dstub.server.dir");
    }

    // ---- state accessors for tests ----

    /** Loads the seed state from data.txt (version included). */
    private void load() {
        List<String> lines;
        try {
            lines = Files.readAllLines(dir.resolve("data.txt"), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        List<Map<String, Object>> section = null;
        String[] cols = null;
        for (String line : lines) {
            if (line.isBlank() || line.startsWith("#")) continue;
            if (line.startsWith("[")) {
                section = rows(line.substring(1, line.indexOf(']')).trim());
                cols = null;
                continue;
            }
            String[] f = line.split("\t", -1);
            if (cols == null) {
                cols = f;
                continue;
            }
            Map<String, Object> row = new LinkedHashMap<>();
            for (int k = 0; k < cols.length; k++) {
                String c = cols[k].trim(), v = k < f.length ? f[k].trim() : "";
                String name = c.replaceAll(":[id]$", "");
                row.put(name, c.endsWith(":i") ? (Object) (v.isEmpty() ? 0 : Integer.parseInt(v))
                        : c.endsWith(":d") ? (Object) (v.isEmpty() ? 0.0 : Double.parseDouble(v)) : v);
            }
            section.add(row);
        }
        for (var e : tables.entrySet()) {
            nextIds.put(e.getKey(), e.getValue().stream().mapToInt(r -> i(r, "id")).max().orElse(0) + 1);
        }
        version = s(rows("version").get(0), "version");
        for (var c : Objects.requireNonNullElse(tables.remove("cart"), List.<Map<String, Object>>of()))
            cart(i(c, "userId")).merge(i(c, "foodId"), i(c, "num"), Integer::sum);
        List<Map<String, Object>> seeds = Objects.requireNonNullElse(tables.remove("order"), List.of());
        nextIds.put("order", 1);
        for (var o : seeds) {
            if (order(i(o, "userId"), ints(s(o, "foodIds")), ints(s(o, "nums")), 0, 0, "", false) < 0)
                throw new IllegalStateException("bad seed order " + o);
        }
    }

    /** The last verification code issued for this tel, or null. */
    public synchronized String codeFor(String tel) {
        return codes.get(tel);
    }

    /** The user with this tel as the JSON the app gets at login (no password), or null. */
    public synchronized String userJson(String tel) {
        Map<String, Object> u = userByTel(tel);
        return u == null ? null : json(user(u));
    }

    /** The user's cart as /Book/listCar answers it: {"list":[product + bookNum]}. */
    public synchronized String cartJson(int userId) {
        List<Object> out = new ArrayList<>();
        for (var e : cart(userId).entrySet()) {
            Map<String, Object> f = food(byId("product", e.getKey()));
            if (f == null) continue;
            f.put("bookNum", e.getValue());
            out.add(f);
        }
        return list(out);
    }

    /** The user's orders as /Book/listBook answers them, newest first. */
    public synchronized String ordersJson(int userId) {
        return list(rows("order").stream().filter(o -> i(o, "userId") == userId)
                .sorted(Comparator.comparing((Map<String, Object> o) -> i(o, "id")).reversed()).toList());
    }

    /** The user's addresses as /Address/listAddress/userId/N answers them. */
    public synchronized String addressesJson(int userId) {
        return list(rows("address").stream().filter(a -> i(a, "userId") == userId).toList());
    }

    // ---- HTTP ----

    private static final class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, String body) {
            this(code, type, body.getBytes(StandardCharsets.UTF_8));
        }

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            r = route(ex);
            if (r == null) r = new Reply(404, TEXT, "not found: " + ex.getRequestURI());
        } catch (IllegalArgumentException e) {
            r = new Reply(400, TEXT, "bad request: " + e.getMessage());
        } catch (Exception e) {
            r = new Reply(500, TEXT, "server error: " + e);
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(r.body);
        }
    }

    private Reply route(HttpExchange ex) throws IOException {
        String[] raw = ex.getRequestURI().getRawPath().split("/");
        List<String> seg = new ArrayList<>();
        for (int k = 1; k < raw.length; k++) seg.add(URLDecoder.decode(raw[k], StandardCharsets.UTF_8));
        if (seg.isEmpty()) return null;
        String head = seg.get(0);
        if ((head.equals("api") || head.equals("show")) && seg.size() >= 3) {
            Map<String, String> p = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            for (int k = 3; k < seg.size(); k += 2) p.put(seg.get(k), k + 1 < seg.size() ? seg.get(k + 1) : "");
            byte[] pic = null;
            if (ex.getRequestMethod().equals("POST")) {
                byte[] body = ex.getRequestBody().readAllBytes();
                String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
                Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
                if (type.toLowerCase().startsWith("multipart/form-data") && b.find()) pic = multipart(body, b.group(1), p);
                else form(new String(body, StandardCharsets.UTF_8), p);
            }
            String ca = seg.get(1) + "/" + seg.get(2);
            // passwords come only in a POST body, never in the request's address
            if (PASSWORD_CALLS.contains(ca) && !ex.getRequestMethod().equals("POST")) return new Reply(405, TEXT, "POST only");
            String out = head.equals("api") ? api(ca, p, pic) : show(ca, n(p, "id"));
            return out == null ? null : new Reply(200, head.equals("api") ? JSON : HTML, out);
        }
        if (head.equals("pic") && seg.size() == 3) return pic(seg.get(1), seg.get(2));
        if (seg.size() == 1 && head.equals("version")) return new Reply(200, JSON, json(m("version", version)));
        if (seg.size() == 1 && head.equals("download")) {
            return new Reply(200, HTML, page("下载新版本", "<p>最新版本：" + esc(version)
                    + "</p><p>这是测试用的替身服务器，没有安装包可以下载。</p>"));
        }
        return null;
    }

    /** Adds the pairs of a query string or urlencoded body (UTF-8, "+" = space). */
    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** Puts the text parts into p and returns the bytes of the file part "pic" (or null). */
    private static byte[] multipart(byte[] body, String boundary, Map<String, String> p) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] pic = null;
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0) break;
            String headers = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int end = indexOf(body, next, headEnd + 4);
            if (end < 0) break;
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, end);
            Matcher nm = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            String name = nm.find() ? nm.group(1) : "";
            if (headers.contains("filename=")) {
                if (name.equals("pic")) pic = data;
            } else {
                p.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = end + 2;
        }
        return pic;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int k = Math.max(0, from); k <= a.length - b.length; k++) {
            for (int j = 0; j < b.length; j++) if (a[k + j] != b[j]) continue outer;
            return k;
        }
        return -1;
    }

    private static final Set<String> PASSWORD_CALLS = Set.of("User/doLogin", "User/doReg", "User/findPW", "User/doPassword");

    private static final Map<String, String> PIC_TABLES = Map.of("food", "product", "company", "company",
            "type", "type", "projectType", "projectType", "news", "article", "slide", "slide", "user", "user",
            "project", "project");

    /** Uploaded avatars under /pic/user/, else pic.png for any picture name seeded for that folder. */
    private synchronized Reply pic(String folder, String name) {
        byte[] up = folder.equals("user") ? uploads.get(name) : null;
        if (up != null) return new Reply(200, ".png".equals(imageExt(up)) ? "image/png" : "image/jpeg", up);
        String table = PIC_TABLES.get(folder);
        if (table == null || name.isEmpty()) return null;
        return rows(table).stream().anyMatch(r -> name.equals(r.get("pic"))) ? new Reply(200, "image/png", png) : null;
    }

    private static String imageExt(byte[] b) {
        if (b == null) return null;
        if (b.length > 8 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G'
                && b[4] == 0x0d && b[5] == 0x0a && b[6] == 0x1a && b[7] == 0x0a) return ".png";
        if (b.length > 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8 && (b[2] & 0xff) == 0xff) return ".jpg";
        return null;
    }

    // ---- API ----

    /** JSON text for /api/ca, or null for an unknown call (404). */
    private synchronized String api(String ca, Map<String, String> p, byte[] pic) {
        switch (ca) {
            case "Slide/listSlide": return list(rows("slide"));
            case "Company/listCount": return json(m("data", m(
                    "projectEnd", projects(Map.of("end", "1")).size(),
                    "projectNew", projects(Map.of("isNew", "1")).size(),
                    "foodAll", rows("product").size(),
                    "foodNew", (int) rows("product").stream().filter(f -> i(f, "isNew") == 1).count())));
            case "Company/listCompanyType": return list(rows("type"));
            case "Company/listCompany": return list(rows("company"));
            case "Author/listAuthor": return list(rows("author"));
            case "Address/listBuilding": return list(rows("province"));
            case "Company/getCompany": return msg(byId("company", n(p, "companyId")));
            case "Food/listFood": return foods(p);
            case "Food/getInfo": return msg(food(byId("product", n(p, "id"))));
            case "Article/listArticle": {
                int c = n(p, "companyId");
                return list(rows("article").stream().filter(a -> c == 0 || i(a, "companyId") == c).map(a -> {
                    Map<String, Object> v = new LinkedHashMap<>(a);
                    v.remove("content");
                    return v;
                }).toList());
            }
            case "Project/listProjectType": return list(rows("projectType"));
            case "Project/listProject": return list(projects(p).stream().map(ShopServer::project).toList());
            case "Project/listFood": {
                int ty = n(p, "typeId");
                return list(rows("project").stream().filter(x -> ty == 0 || i(x, "typeId") == ty)
                        .map(x -> i(x, "foodIds")).distinct().map(id -> food(byId("product", id)))
                        .filter(Objects::nonNull).toList());
            }
            case "Project/getInfo": return msg(project(byId("project", n(p, "id"))));
            case "User/getCode": {
                String tel = p.getOrDefault("tel", "").trim();
                boolean known = userByTel(tel) != null, find = "1".equals(p.get("isFind"));
                if (tel.isEmpty() || known != find) return msg("telError");
                String code = String.valueOf(100000 + rnd.nextInt(900000));
                codes.put(tel, code);
                System.out.println("SMS to " + tel + ": " + code); // the stand-in's SMS is its console
                return msg("ok"); // the code goes out by SMS only: tests read it with codeFor(tel)
            }
            case "User/doReg": {
                String tel = p.getOrDefault("tel", "").trim(), pw = p.getOrDefault("password", "");
                if (userByTel(tel) != null) return msg("telError");
                if (tel.isEmpty() || pw.isEmpty()) return msg("error");
                if (!codes.remove(tel, p.get("code"))) return msg("codeError");
                rows("user").add(m("id", newId("user"), "tel", tel, "password", pw, "name", tel, "pic", "",
                        "tel2", "", "demo", "", "address", "", "mp", 0, "smp", 0, "money", 0, "points", 0, "exp", 0));
                return msg("ok");
            }
            case "User/doLogin": {
                Map<String, Object> u = userByTel(p.getOrDefault("tel", "").trim());
                if (u == null) return msg("userError");
                return s(u, "password").equals(p.get("password")) ? msg(user(u)) : msg("error");
            }
            case "User/findPW": {
                Map<String, Object> u = userByTel(p.getOrDefault("tel", "").trim());
                String pw = p.getOrDefault("password", "");
                if (u == null || pw.isEmpty()) return msg("error");
                if (!codes.remove(s(u, "tel"), p.get("code"))) return msg("codeError");
                u.put("password", pw);
                return msg("ok");
            }
            case "User/doPassword": {
                Map<String, Object> u = byId("user", n(p, "id"));
                String pw = p.getOrDefault("password", "");
                if (u == null || pw.isEmpty()) return msg("error");
                if (!s(u, "password").equals(p.get("oldPassword"))) return msg("passwordError");
                u.put("password", pw);
                return msg("ok");
            }
            case "User/getUser": {
                Map<String, Object> u = byId("user", n(p, "id"));
                return u == null ? msg("error") : msg(user(u));
            }
            case "User/update": {
                Map<String, Object> u = byId("user", n(p, "id"));
                if (u == null) return msg("error");
                for (String k : List.of("name", "tel2", "demo", "address")) if (p.containsKey(k)) u.put(k, p.get(k));
                return msg(user(u));
            }
            case "User/doMore": {
                Map<String, Object> u = byId("user", n(p, "id"));
                if (u == null) return msg("error");
                String ext = imageExt(pic);
                if (ext == null) return msg("picError");
                String name = "u" + i(u, "id") + "_" + newId("upload") + ext;
                uploads.put(name, pic);
                u.put("pic", name);
                return msg(user(u));
            }
            case "Book/doCar": {
                int uid = n(p, "userId"), fid = n(p, "foodId"), num = n(p, "num");
                if (byId("user", uid) == null || byId("product", fid) == null || num < 1) return msg("error");
                cart(uid).merge(fid, num, Integer::sum);
                return msg("ok");
            }
            case "Book/listCar": return cartJson(n(p, "userId"));
            case "Book/delCar": {
                int uid = n(p, "userId");
                if (byId("user", uid) == null) return msg("error");
                cart(uid).remove(n(p, "foodId"));
                return msg("ok");
            }
            case "Book/doBook":
            case "Book/doBookCar": {
                boolean fromCart = ca.equals("Book/doBookCar");
                List<Integer> ids = fromCart ? ints(p.get("foodIds")) : List.of(n(p, "foodId"));
                List<Integer> nums = fromCart ? ints(p.get("nums")) : List.of(n(p, "num"));
                int id = order(n(p, "userId"), ids, nums, n(p, "sendWay"), n(p, "bill"),
                        p.getOrDefault("billName", ""), fromCart);
                return id < 0 ? msg("error") : msg(id);
            }
            case "Book/listBook": return ordersJson(n(p, "userId"));
            case "Book/getInfo": return msg(byId("order", n(p, "id")));
            case "Book/delBook": return msg(rows("order").removeIf(o -> i(o, "id") == n(p, "id")) ? "ok" : "error");
            case "Address/listAddress":
                return p.containsKey("userId") ? addressesJson(n(p, "userId")) : list(rows("city"));
            case "Address/getAddress": return msg(defaultAddress(n(p, "id")));
            case "Address/getInfo": return msg(byId("address", n(p, "id")));
            case "Address/setAddress": {
                int uid = n(p, "userId");
                Map<String, Object> a = byId("address", n(p, "id"));
                if (a == null || i(a, "userId") != uid) return msg("error");
                for (var x : rows("address")) if (i(x, "userId") == uid) x.put("isDefault", x == a ? 1 : 0);
                return msg("ok");
            }
            case "Address/doAddress": {
                int uid = n(p, "userId"), id = n(p, "id");
                List<String> keys = List.of("name", "tel", "address", "demo");
                if (byId("user", uid) == null || keys.subList(0, 3).stream().anyMatch(k -> p.getOrDefault(k, "").isBlank()))
                    return msg("error");
                Map<String, Object> a = id == 0 ? null : byId("address", id);
                if (id != 0 && (a == null || i(a, "userId") != uid)) return msg("error");
                if (a == null) {
                    a = m("id", newId("address"), "userId", uid, "name", "", "tel", "", "address", "", "demo", "",
                            "isDefault", defaultAddress(uid) == null ? 1 : 0);
                    rows("address").add(a);
                }
                for (String k : keys) a.put(k, p.getOrDefault(k, "").trim());
                return msg("ok");
            }
            case "Address/delAddress": {
                Map<String, Object> a = byId("address", n(p, "id"));
                if (a == null) return msg("error");
                rows("address").remove(a);
                int uid = i(a, "userId");
                if (i(a, "isDefault") == 1) rows("address").stream().filter(x -> i(x, "userId") == uid).findFirst()
                        .ifPresent(x -> x.put("isDefault", 1));
                return msg("ok");
            }
            default: return null;
        }
    }

    /**
     * /Food/listFood: filters addressId (province), authorId, companyId, typeId (0 or absent = any)
     * and kw (within the name); "top/N" gives the N newest (highest ids), otherwise page p of 20
     * rows in id order. An empty result is the bare text null, as IncludeUtil and
     * ProjectProductActivity expect; ListActivity's query form (fill=null) parses it as a list.
     */
    private String foods(Map<String, String> p) {
        String kw = p.getOrDefault("kw", "").trim().toLowerCase();
        Stream<Map<String, Object>> st = rows("product").stream()
                .filter(f -> Stream.of("addressId", "authorId", "companyId", "typeId")
                        .allMatch(k -> n(p, k) == 0 || i(f, k) == n(p, k)))
                .filter(f -> kw.isEmpty() || s(f, "name").toLowerCase().contains(kw));
        List<Map<String, Object>> out = p.containsKey("top")
                ? st.sorted(Comparator.comparing((Map<String, Object> f) -> i(f, "id")).reversed())
                        .limit(Math.max(0, n(p, "top"))).toList()
                : st.skip((long) (Math.max(1, n(p, "p")) - 1) * PAGE).limit(PAGE).toList();
        return out.isEmpty() && !p.containsKey("fill") ? "null" : list(out.stream().map(this::food).toList());
    }

    /**
     * /Project/listProject, after the typeId filter. Running = end date today or later.
     * end: finished ones (end date passed), latest first; isNew: the 3 running ones started most
     * recently; isNear: the 3 running ones ending soonest; isLast: running ones that already have
     * at least 80% of their target (last chance to join), fullest first; no flag: all by id.
     */
    private List<Map<String, Object>> projects(Map<String, String> p) {
        String today = LocalDate.now().toString();
        int ty = n(p, "typeId");
        Predicate<Map<String, Object>> run = x -> s(x, "end").compareTo(today) >= 0;
        Stream<Map<String, Object>> all = rows("project").stream().filter(x -> ty == 0 || i(x, "typeId") == ty);
        Comparator<Map<String, Object>> byStart = Comparator.comparing(x -> s(x, "start"));
        Comparator<Map<String, Object>> byEnd = Comparator.comparing(x -> s(x, "end"));
        Comparator<Map<String, Object>> byShare = Comparator.comparing(x -> d(x, "count") / d(x, "last"));
        if (flag(p, "end")) return all.filter(run.negate()).sorted(byEnd.reversed()).toList();
        if (flag(p, "isNew")) return all.filter(run).sorted(byStart.reversed()).limit(3).toList();
        if (flag(p, "isNear")) return all.filter(run).sorted(byEnd).limit(3).toList();
        if (flag(p, "isLast")) return all.filter(run).filter(x -> d(x, "count") >= 0.8 * d(x, "last"))
                .sorted(byShare.reversed()).toList();
        return all.toList();
    }

    /** Places an order; returns its id, or -1 (no such user, no default address, bad product or num). */
    private int order(int uid, List<Integer> ids, List<Integer> nums, int sendWay, int bill, String billName,
                      boolean fromCart) {
        Map<String, Object> addr = defaultAddress(uid);
        if (byId("user", uid) == null || addr == null || ids.isEmpty() || ids.size() != nums.size()) return -1;
        List<Object> foods = new ArrayList<>();
        StringBuilder show = new StringBuilder();
        double total = 0;
        int number = 0;
        for (int k = 0; k < ids.size(); k++) {
            Map<String, Object> f = byId("product", ids.get(k));
            int num = nums.get(k);
            if (f == null || num < 1) return -1;
            foods.add(m("id", f.get("id"), "name", f.get("name"), "pic", f.get("pic"), "price", f.get("price"), "num", num));
            total += d(f, "price") * num;
            number += num;
            show.append(k > 0 ? "\n" : "").append(s(f, "name")).append('*').append(num);
        }
        Map<String, Object> first = byId("product", ids.get(0)), c = byId("company", i(first, "companyId"));
        int id = newId("order");
        String demo = (sendWay == 1 ? "买家自提" : "商家发货") + "，发票：" + (bill == 1 ? "公司 " + billName : "个人");
        rows("order").add(m("id", id, "userId", uid, "name", addr.get("name"), "tel", addr.get("tel"),
                "address", addr.get("address"), "demo", demo,
                "rand", new SimpleDateFormat("yyyyMMdd").format(new Date()) + (1000 + rnd.nextInt(9000)),
                "time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), "status", 0,
                "companyId", first.get("companyId"), "companyName", c == null ? "" : c.get("name"),
                "companyTel", c == null ? "" : c.get("tel"), "price", first.get("price"), "number", number,
                "count", Math.round(total * 100) / 100.0, "show", show.toString(), "foodPic", first.get("pic"),
                "sendWay", sendWay, "bill", bill, "billName", billName, "foods", foods));
        if (fromCart) ids.forEach(cart(uid)::remove);
        return id;
    }

    // ---- /show pages ----

    /** Small HTML page for /show/Controller/info/id/N, or null (404). */
    private synchronized String show(String ca, int id) {
        switch (ca) {
            case "Food/info": {
                Map<String, Object> f = food(byId("product", id));
                if (f == null) return null;
                return page(s(f, "name"), img("food", f) + line("价格", "￥" + json(f.get("price")) + "（原价 ￥"
                        + json(f.get("price2")) + "）") + line("作者", s(f, "author")) + line("完成时间", s(f, "finishTime"))
                        + line("库存", s(f, "num") + " 件") + "<p><a href=\"/goToShop/" + f.get("companyId") + "\">进入店铺："
                        + esc(s(f, "company")) + "</a></p>");
            }
            case "Book/info": {
                Map<String, Object> o = byId("order", id);
                if (o == null) return null;
                return page("订单 " + s(o, "rand"), "<pre>" + esc(s(o, "show")) + "</pre>"
                        + line("合计", "￥" + json(o.get("count")) + "（共 " + o.get("number") + " 件）")
                        + line("状态", i(o, "status") == 1 ? "已付款" : "未付款") + line("收货人", s(o, "name") + " " + s(o, "tel"))
                        + line("地址", s(o, "address")) + line("说明", s(o, "demo")) + line("下单时间", s(o, "time"))
                        + "<p><a href=\"/goToShop/" + o.get("companyId") + "\">店铺：" + esc(s(o, "companyName")) + "</a></p>");
            }
            case "Project/info": {
                Map<String, Object> x = project(byId("project", id));
                if (x == null) return null;
                return page(s(x, "name"), img("project", x) + "<h2>" + esc(s(x, "title")) + "</h2><p>"
                        + esc(s(x, "demo")) + "</p>" + line("目标金额", "￥" + json(x.get("last")))
                        + line("已筹金额", "￥" + json(x.get("count")) + "（" + Math.round(100 * d(x, "count") / d(x, "last")) + "%）")
                        + line("时间", s(x, "start") + " 至 " + s(x, "end"))
                        + "<p><a href=\"/gotoFood/" + x.get("foodIds") + "\">查看回报作品</a></p>");
            }
            case "Article/info": {
                Map<String, Object> a = byId("article", id);
                if (a == null) return null;
                return page(s(a, "title"), "<h2>" + esc(s(a, "title2")) + "</h2>" + line("时间", s(a, "time"))
                        + img("news", a) + "<p>" + esc(s(a, "content")) + "</p>");
            }
            default: return null;
        }
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                + "content=\"width=device-width\"><title>" + esc(title) + "</title></head><body><h1>" + esc(title)
                + "</h1>" + body + "</body></html>";
    }

    private static String line(String label, String value) {
        return "<p>" + esc(label) + "：" + esc(value) + "</p>";
    }

    private static String img(String folder, Map<String, Object> r) {
        return "<p><img src=\"/pic/" + folder + "/" + esc(s(r, "pic")) + "\" alt=\"\" width=\"160\"></p>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                .replace("'", "&#39;");
    }

    // ---- records ----

    private List<Map<String, Object>> rows(String table) {
        return tables.computeIfAbsent(table, k -> new ArrayList<>());
    }

    private Map<String, Object> byId(String table, int id) {
        for (Map<String, Object> r : rows(table)) if (i(r, "id") == id) return r;
        return null;
    }

    private int newId(String table) {
        int id = nextIds.getOrDefault(table, 1);
        nextIds.put(table, id + 1);
        return id;
    }

    private Map<String, Object> userByTel(String tel) {
        for (Map<String, Object> u : rows("user")) if (s(u, "tel").equals(tel)) return u;
        return null;
    }

    private Map<String, Object> defaultAddress(int uid) {
        for (Map<String, Object> a : rows("address")) if (i(a, "userId") == uid && i(a, "isDefault") == 1) return a;
        return null;
    }

    private LinkedHashMap<Integer, Integer> cart(int uid) {
        return carts.computeIfAbsent(uid, k -> new LinkedHashMap<>());
    }

    /** A product as the app reads it: ids plus the author and company names. */
    private Map<String, Object> food(Map<String, Object> f) {
        if (f == null) return null;
        Map<String, Object> a = byId("author", i(f, "authorId")), c = byId("company", i(f, "companyId"));
        return m("id", f.get("id"), "name", f.get("name"), "pic", f.get("pic"), "price", f.get("price"),
                "price2", f.get("price2"), "author", a == null ? "" : a.get("name"), "company", c == null ? "" : c.get("name"),
                "finishTime", f.get("finishTime"), "companyId", f.get("companyId"), "num", f.get("num"),
                "authorId", f.get("authorId"), "addressId", f.get("addressId"), "typeId", f.get("typeId"),
                "isNew", f.get("isNew"));
    }

    private static Map<String, Object> user(Map<String, Object> u) {
        Map<String, Object> v = new LinkedHashMap<>(u);
        v.remove("password");
        return v;
    }

    private static Map<String, Object> project(Map<String, Object> x) {
        if (x == null) return null;
        Map<String, Object> v = new LinkedHashMap<>(x);
        v.put("time", x.get("end"));
        return v;
    }

    private static boolean flag(Map<String, String> p, String k) {
        String v = p.get(k);
        return v != null && !v.isBlank() && !v.trim().equals("0");
    }

    private static List<Integer> ints(String csv) {
        List<Integer> out = new ArrayList<>();
        if (csv != null) for (String x : csv.split(",")) if (!x.isBlank()) out.add(toInt(x));
        return out;
    }

    private static int toInt(String v) {
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int n(Map<String, String> p, String k) {
        return toInt(p.getOrDefault(k, ""));
    }

    private static int i(Map<String, ?> m, String k) {
        return m.get(k) instanceof Number x ? x.intValue() : 0;
    }

    private static double d(Map<String, ?> m, String k) {
        return m.get(k) instanceof Number x ? x.doubleValue() : 0;
    }

    private static String s(Map<String, ?> m, String k) {
        Object v = m.get(k);
        return v == null ? "" : v.toString();
    }

    // ---- JSON ----

    private static Map<String, Object> m(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int k = 0; k < kv.length; k += 2) r.put((String) kv[k], kv[k + 1]);
        return r;
    }

    private static String msg(Object o) {
        return json(m("msg", o));
    }

    private static String list(List<?> l) {
        return json(m("list", l));
    }

    static String json(Object o) {
        StringBuilder b = new StringBuilder();
        write(b, o);
        return b.toString();
    }

    private static void write(StringBuilder b, Object o) {
        if (o == null) {
            b.append("null");
        } else if (o instanceof Map<?, ?> map) {
            b.append('{');
            String sep = "";
            for (var e : map.entrySet()) {
                b.append(sep);
                sep = ",";
                quote(b, String.valueOf(e.getKey()));
                b.append(':');
                write(b, e.getValue());
            }
            b.append('}');
        } else if (o instanceof Collection<?> c) {
            b.append('[');
            String sep = "";
            for (Object x : c) {
                b.append(sep);
                sep = ",";
                write(b, x);
            }
            b.append(']');
        } else if (o instanceof Integer || o instanceof Long || o instanceof Boolean) {
            b.append(o);
        } else if (o instanceof Number x) {
            double v = x.doubleValue();
            b.append(Double.isFinite(v) ? BigDecimal.valueOf(v).stripTrailingZeros().toPlainString() : "null");
        } else {
            quote(b, o.toString());
        }
    }

    private static void quote(StringBuilder b, String s) {
        b.append('"');
        for (int k = 0; k < s.length(); k++) {
            char c = s.charAt(k);
            switch (c) {
                case '"': b.append("\\\""); break;
                case '\\': b.append("\\\\"); break;
                case '\n': b.append("\\n"); break;
                case '\r': b.append("\\r"); break;
                case '\t': b.append("\\t"); break;
                case '\b': b.append("\\b"); break;
                case '\f': b.append("\\f"); break;
                default:
                    if (c < 0x20 || c == 0x2028 || c == 0x2029) b.append(String.format("\\u%04x", (int) c));
                    else b.append(c);
            }
        }
        b.append('"');
    }
}
