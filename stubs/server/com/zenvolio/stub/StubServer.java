// StubServer: a small working replacement for the app's REST server (the real server cannot be had); the README names it.
package com.zenvolio.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Answers the app's REST calls from the seed file (system property {@code stub.seed},
 * default {@code stubs/server/seed.txt}) plus whatever is published while it runs (kept in memory).
 * Run: {@code java -cp <gson jar> stubs/server/com/zenvolio/stub/StubServer.java 8080} (0 = any free port).
 */
public final class StubServer {
    private record Role(long id, String nickname, String img) {}
    private record Banner(long iid, String img, long did, int dtype) {}
    private record Policy(long itemId, int type, String title, String poster, String rule) {}
    private record Item(long id, int tab, long rid, long iid, String title, List<String> imgs, String appPrice,
                        String price, String tripDur, String city, String tags, String day) {}
    private record Region(String id, String name, double lat, double lng) {}
    private record Point(long id, long rid, int dtype, String regionId, String regionName, double lat, double lng,
                         String title, String img, List<String> tags, int color, int shape, String time, String address) {}

    /** A bad request: answered with {"code":1,"msg":message}. */
    private static final class Bad extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Bad(String msg) { super(msg); }
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    /** What the app's map puts under each dtype: text and picture feeds, recorded lives, video feeds, live rooms. */
    private static final Map<Integer, String> DTYPE_LABELS = Map.of(1, "图文", 2, "直播回放", 10, "视频", 12, "直播");

    private final HttpServer server;
    private final Path imageDir;
    private final Map<Long, Role> roles = new LinkedHashMap<>();
    private final List<Point> points = new ArrayList<>();
    private final List<Banner> banners = new ArrayList<>();
    private final List<Policy> policies = new ArrayList<>();
    private final List<Item> items = new ArrayList<>();
    private final List<Region> regions = new ArrayList<>();
    /** Files sent with published feeds, by their name under images/. */
    private final Map<String, byte[]> uploads = new HashMap<>();
    private long nextId;

    private StubServer(Path seed, int port) throws IOException {
        imageDir = seed.toAbsolutePath().getParent().resolve("images");
        load(seed);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on 127.0.0.1:port (0 = any free port) with the seed at system property stub.seed. */
    public static StubServer start(int port) {
        Path seed = Path.of(System.getProperty("stub.seed", "stubs/server/seed.txt"));
        try {
            return new StubServer(seed, port);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot start (seed " + seed.toAbsolutePath() + ", system property stub.seed)", e);
        }
    }

    public int port() { return server.getAddress().getPort(); }

    public String host() { return "http://127.0.0.1:" + port() + "/"; }

    public void stop() { server.stop(0); }

    public static void main(String[] args) {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("StubServer listening on " + s.host() + " port " + s.port());
    }

    // ------------------------------------------------------------------ seed

    private void load(Path seed) throws IOException {
        Map<String, double[]> sums = new LinkedHashMap<>(); // regionId -> {sumLat, sumLng, n}
        Map<String, String> regionNames = new HashMap<>();
        int no = 0;
        for (String line : Files.readAllLines(seed, StandardCharsets.UTF_8)) {
            no++;
            if (line.isBlank() || line.startsWith("#")) continue;
            String kind = line.substring(0, Math.max(0, line.indexOf('|')));
            int n = switch (kind) {
                case "role" -> 4; case "banner" -> 5; case "policy" -> 6; case "item" -> 13; case "point" -> 15; default -> 0;
            };
            String[] f = line.split("\\|", n);
            if (n == 0 || f.length != n) throw new IOException(seed + ":" + no + ": bad line: " + line);
            try {
                switch (kind) {
                    case "role" -> roles.put(Long.parseLong(f[1]), new Role(Long.parseLong(f[1]), f[2], f[3]));
                    case "banner" -> banners.add(new Banner(Long.parseLong(f[1]), f[2], Long.parseLong(f[3]), Integer.parseInt(f[4])));
                    case "policy" -> policies.add(new Policy(Long.parseLong(f[1]), Integer.parseInt(f[2]), f[3], f[4], f[5]));
                    case "item" -> items.add(new Item(Long.parseLong(f[1]), Integer.parseInt(f[2]), Long.parseLong(f[3]),
                            Long.parseLong(f[4]), f[5], split(f[6]), f[7], f[8], f[9], f[10], f[11], f[12]));
                    default -> {
                        Point p = new Point(Long.parseLong(f[1]), Long.parseLong(f[2]), Integer.parseInt(f[3]), f[4], f[5],
                                Double.parseDouble(f[6]), Double.parseDouble(f[7]), f[8], f[9], split(f[10]),
                                Integer.parseInt(f[11]), Integer.parseInt(f[12]), f[13], f[14]);
                        points.add(p);
                        double[] s = sums.computeIfAbsent(p.regionId(), k -> new double[3]);
                        s[0] += p.lat(); s[1] += p.lng(); s[2]++;
                        regionNames.put(p.regionId(), p.regionName());
                    }
                }
            } catch (NumberFormatException e) {
                throw new IOException(seed + ":" + no + ": bad number in: " + line, e);
            }
        }
        sums.forEach((id, s) -> regions.add(new Region(id, regionNames.get(id), s[0] / s[2], s[1] / s[2])));
        nextId = 1 + points.stream().mapToLong(Point::id).max().orElse(0);
    }

    private static List<String> split(String s) {
        return Arrays.stream(s.split(",")).map(String::trim).filter(t -> !t.isEmpty()).collect(Collectors.toList());
    }

    // ------------------------------------------------------------------ dispatch

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            if (path.startsWith("images/")) { image(ex, path.substring(7)); return; }
            Map<String, String> p;
            try {
                p = params(ex);
            } catch (IllegalArgumentException e) {
                send(ex, 200, "application/json", json(obj("code", 1, "msg", "bad request encoding")));
                return;
            }
            String base = "http://" + Optional.ofNullable(ex.getRequestHeaders().getFirst("Host")).orElse("127.0.0.1:" + port()) + "/";
            switch (path) {
                case "content" -> html(ex, content(p, base));
                case "share/app" -> html(ex, shareApp(p, base));
                case "share/market" -> html(ex, shareMarket(p, base));
                default -> {
                    Object answer;
                    try {
                        answer = switch (path) {
                            case "policy/list" -> policyList(p, base);
                            case "map/search" -> mapSearch(p, base);
                            case "map/region/list" -> regionList(p, base);
                            case "map/recommend" -> recommend(p, base);
                            case "map/bubble/me" -> bubbleMe(p);
                            case "feed/publish" -> publish(p);
                            case "live/create" -> liveCreate(p, base);
                            case "live/record" -> liveRecord(p, base);
                            case "track/list" -> trackList(p, base);
                            case "distribution/list" -> distribution(p, base);
                            default -> null;
                        };
                    } catch (Bad e) {
                        answer = obj("code", 1, "msg", e.getMessage());
                    }
                    if (answer == null) send(ex, 404, "application/json", json(obj("code", 1, "msg", "unknown path: /" + path)));
                    else send(ex, 200, "application/json", json(answer));
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json", json(obj("code", 1, "msg", "server error: " + e)));
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        String type = Optional.ofNullable(ex.getRequestHeaders().getFirst("Content-Type")).orElse("");
        try (InputStream in = ex.getRequestBody()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            if (type.isEmpty() || type.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded")) parseForm(body, p);
        }
        return p;
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private void image(HttpExchange ex, String name) throws IOException {
        if (uploads.containsKey(name)) {
            send(ex, 200, Optional.ofNullable(URLConnection.guessContentTypeFromName(name)).orElse("application/octet-stream"), uploads.get(name));
            return;
        }
        Path f = imageDir.resolve(name);
        if (!name.matches("[A-Za-z0-9_-]+\\.png") || !Files.isRegularFile(f)) {
            send(ex, 404, "text/plain", "no such image: " + name);
            return;
        }
        send(ex, 200, "image/png", Files.readAllBytes(f));
    }

    private static void html(HttpExchange ex, String page) throws IOException {
        send(ex, page.contains("<title>Not found") ? 404 : 200, "text/html", page);
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(b); }
    }

    // ------------------------------------------------------------------ params

    private static String opt(Map<String, String> p, String k) {
        String v = p.get(k);
        return v == null || v.isBlank() ? null : v.trim();
    }

    private static String req(Map<String, String> p, String k) {
        String v = opt(p, k);
        if (v == null) throw new Bad("missing param " + k);
        return v;
    }

    private static long lng(Map<String, String> p, String k, Long def) {
        String v = def == null ? req(p, k) : opt(p, k);
        if (v == null) return def;
        try { return Long.parseLong(v); } catch (NumberFormatException e) { throw new Bad("invalid " + k + ": " + v); }
    }

    private static int integer(Map<String, String> p, String k, Integer def) {
        String v = def == null ? req(p, k) : opt(p, k);
        if (v == null) return def;
        try { return Integer.parseInt(v); } catch (NumberFormatException e) { throw new Bad("invalid " + k + ": " + v); }
    }

    private static double dbl(Map<String, String> p, String k, double min, double max) {
        String v = req(p, k);
        try {
            double d = Double.parseDouble(v);
            if (d >= min && d <= max) return d;
        } catch (NumberFormatException e) { /* below */ }
        throw new Bad("invalid " + k + ": " + v);
    }

    /** Parses a JSON param (optional when absent) that must be an object. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> jsonParam(Map<String, String> p, String k, boolean required) {
        String v = required ? req(p, k) : opt(p, k);
        if (v == null) return Map.of();
        Object o;
        try { o = GSON.fromJson(v, Object.class); } catch (JsonParseException e) { throw new Bad("invalid " + k + " JSON: " + e.getMessage()); }
        if (!(o instanceof Map)) throw new Bad("invalid " + k + ": not a JSON object");
        return (Map<String, Object>) o;
    }

    private static double num(Map<String, Object> m, String k, String what, double min, double max) {
        Object o = m.get(k);
        try {
            double d = o instanceof Number n ? n.doubleValue() : Double.parseDouble(String.valueOf(o));
            if (d >= min && d <= max) return d;
        } catch (NumberFormatException e) { /* below */ }
        throw new Bad("invalid " + what + "." + k + ": " + o);
    }

    // ------------------------------------------------------------------ endpoints

    private Object policyList(Map<String, String> p, String base) {
        long itemId = lng(p, "itemId", null);
        int type = integer(p, "policyType", null);
        List<Object> t = new ArrayList<>();
        for (Policy po : policies)
            if (po.itemId() == itemId && po.type() == type)
                t.add(obj("policyType", po.type(), "title", po.title(),
                        "itemSubject", json(obj("poster", img(base, po.poster()), "ruleText", po.rule()))));
        return ok("t", t);
    }

    private Object mapSearch(Map<String, String> p, String base) {
        long iid = lng(p, "iid", null);
        double lat = dbl(p, "lat", -90, 90), lng = dbl(p, "lng", -180, 180), radius = dbl(p, "radius", 0, 4e7);
        int level = integer(p, "level", null), type = integer(p, "type", 0);
        Predicate<Point> match = filter(jsonParam(p, "filters", false), type);
        List<Point> found = points.stream().filter(match).filter(pt -> dist(lat, lng, pt.lat(), pt.lng()) <= radius).toList();
        List<Object> data = new ArrayList<>();
        if (level < 14) {
            Map<String, List<Point>> byRegion = found.stream().collect(Collectors.groupingBy(Point::regionId, LinkedHashMap::new, Collectors.toList()));
            byRegion.forEach((rid, ps) -> data.add(regionBubble(ps, base)));
        } else {
            found.forEach(pt -> data.add(bubble(pt, base)));
        }
        List<Object> data1 = new ArrayList<>();
        for (Banner b : banners)
            if (b.iid() == iid)
                data1.add(obj("littleImg", img(base, b.img()), "action",
                        obj("aid", 1, "p", obj("url", base + "content?did=" + b.did() + "&dtype=" + b.dtype()))));
        return ok("data", data, "data1", data1);
    }

    private Object regionList(Map<String, String> p, String base) {
        String id = opt(p, "id");
        Predicate<Point> match = filter(jsonParam(p, "from", false), integer(p, "type", 0));
        List<Object> data = new ArrayList<>();
        for (Point pt : points) if ((id == null || pt.regionId().equals(id)) && match.test(pt)) data.add(bubble(pt, base));
        return ok("data", data);
    }

    private Object recommend(Map<String, String> p, String base) {
        String type = req(p, "type").replace(" ", "");
        List<Object> data = new ArrayList<>();
        switch (type) {
            case "4" -> points.stream().sorted(Comparator.comparing(Point::time).thenComparingLong(Point::id).reversed()).limit(10)
                    .forEach(pt -> data.add(obj("img", img(base, pt.img()), "name", pt.title(),
                            "data", json(obj("aid", 100, "p", json(bubble(pt, base)))))));
            case "1,2" -> {
                new TreeSet<>(points.stream().map(Point::dtype).toList()).forEach(dt -> data.add(obj(
                        "img", img(base, points.stream().filter(pt -> pt.dtype() == dt).findFirst().orElseThrow().img()),
                        "name", DTYPE_LABELS.getOrDefault(dt, "类型" + dt), "data", filterItem("", dt, 0, 0, 0, 0))));
                new LinkedHashSet<>(points.stream().flatMap(pt -> pt.tags().stream()).toList()).forEach(tag -> data.add(obj(
                        "img", img(base, points.stream().filter(pt -> pt.tags().contains(tag)).findFirst().orElseThrow().img()),
                        "name", tag, "data", filterItem(tag, 0, 0, 0, 0, 0))));
            }
            case "3" -> roles.values().forEach(r -> latest(r.id()).ifPresent(pt -> {
                double[] bd = gcjToBd(pt.lat(), pt.lng());
                data.add(obj("img", img(base, r.img()), "name", r.nickname(), "data", filterItem("", 0, r.id(), bd[1], bd[0], fitZoom(pt))));
            }));
            default -> throw new Bad("invalid type: " + type + " (expected 4, 1,2 or 3)");
        }
        return ok("data", data);
    }

    private static String filterItem(String tags, int type, long rid, double lng, double lat, double ratio) {
        return json(obj("tags", tags, "type", type, "rid", rid, "lng", lng, "lat", lat, "ratio", ratio));
    }

    private Object bubbleMe(Map<String, String> p) {
        long rid = lng(p, "rid", null);
        if (!roles.containsKey(rid)) throw new Bad("unknown role: " + rid);
        Point pt = latest(rid).orElseThrow(() -> new Bad("role " + rid + " has no points"));
        double[] bd = gcjToBd(pt.lat(), pt.lng());
        return ok("data", json(obj("lng", bd[1], "lat", bd[0], "ratio", fitZoom(pt))));
    }

    private Object publish(Map<String, String> p) {
        int type = integer(p, "type", null);
        if (type < 1 || type > 3) throw new Bad("invalid type: " + type + " (1 text, 2 images, 3 video)");
        Map<String, Object> loc = jsonParam(p, "location", true);
        double lat = num(loc, "latitude", "location", -90, 90), lng = num(loc, "longitude", "location", -180, 180);
        long rid = lng(p, "rid", null);
        if (!roles.containsKey(rid)) throw new Bad("unknown role: " + rid);
        Map<String, Object> content = jsonParam(p, "content", false);
        String text = content.get("text") instanceof String s ? s.trim().replaceAll("\\s+", " ") : "";
        // the files come as Base64 params, named after the paths of the content; the first picture,
        // or a video's cover, is the point's image; id is the one add() gives next
        long id = nextId;
        List<?> images = content.get("images") instanceof List<?> l ? l : List.of();
        String img = null;
        for (int i = 0; i < images.size(); i++) {
            String name = keep(p, "image" + i, id, images.get(i));
            if (i == 0) img = name;
        }
        String cover = keep(p, "videoImage", id, content.get("videoImage"));
        keep(p, "video", id, content.get("videoUrl"));
        String address = opt(p, "address");
        String title = !text.isEmpty() ? (text.length() > 40 ? text.substring(0, 40) : text) : address != null ? address : "新动态";
        // the dtype the app's map draws the feed under: text and pictures 1, video 10
        return ok("data", obj("id", add(rid, type == 3 ? 10 : 1, lat, lng, title,
                Optional.ofNullable(img).or(() -> Optional.ofNullable(cover)).orElse("feed_default.png"), address).id()));
    }

    /** Keeps the Base64 file of param k, named after the device's path; its name under images/, or null without one. */
    private String keep(Map<String, String> p, String k, long id, Object path) {
        String v = opt(p, k);
        if (v == null) return null;
        String file = String.valueOf(path);
        String ext = file.matches(".*\\.[A-Za-z0-9]{1,5}") ? file.substring(file.lastIndexOf('.')).toLowerCase(Locale.ROOT) : "";
        String name = "feed" + id + "-" + k + ext;
        try {
            uploads.put(name, Base64.getDecoder().decode(v));
        } catch (IllegalArgumentException e) {
            throw new Bad("invalid " + k + ": not Base64");
        }
        return name;
    }

    private Object liveCreate(Map<String, String> p, String base) {
        String title = req(p, "title");
        double lat = dbl(p, "lat", -90, 90), lng = dbl(p, "lng", -180, 180);
        Point pt = add(lng(p, "rid", 0L), 12, lat, lng, title, "live_cover.png", opt(p, "address"));
        return ok("data", obj("id", pt.id(), "imageUrl", img(base, pt.img())));
    }

    private Object liveRecord(Map<String, String> p, String base) {
        double lat = dbl(p, "lat", -90, 90), lng = dbl(p, "lng", -180, 180);
        String address = opt(p, "address");
        Point pt = add(lng(p, "rid", 0L), 2, lat, lng, "直播回放" + (address == null ? "" : " · " + address), "live_cover.png", address);
        return ok("data", obj("url", img(base, pt.img()), "room_number", String.valueOf(pt.id())));
    }

    private Object trackList(Map<String, String> p, String base) {
        String nick = opt(p, "nickname");
        List<Object> data = new ArrayList<>();
        for (Role r : roles.values()) {
            long num = points.stream().filter(pt -> pt.rid() == r.id()).count();
            if (num > 0 && (nick == null || r.nickname().toLowerCase(Locale.ROOT).contains(nick.toLowerCase(Locale.ROOT))))
                data.add(obj("id", r.id(), "nickname", r.nickname(), "imgPath", img(base, r.img()), "num", num));
        }
        return ok("data", data);
    }

    private Object distribution(Map<String, String> p, String base) {
        long iid = lng(p, "iid", null), rid = lng(p, "rid", 0L);
        int tab = integer(p, "tab", null);
        if (tab != 0 && tab != 1) throw new Bad("invalid tab: " + tab + " (0 events, 1 goods)");
        String day = opt(p, "day");
        if (day != null) {
            try { LocalDate.parse(day); } catch (RuntimeException e) { throw new Bad("invalid day: " + day + " (yyyy-MM-dd)"); }
        }
        boolean hasShop = items.stream().anyMatch(i -> i.iid() == iid && i.tab() == 1 && i.rid() == rid);
        List<Item> tabItems = items.stream().filter(i -> i.iid() == iid && i.tab() == tab).collect(Collectors.toList());
        if (tabItems.stream().anyMatch(i -> i.rid() == rid)) tabItems.removeIf(i -> i.rid() != rid);
        List<Object> list = new ArrayList<>();
        for (Item i : tabItems) {
            if (tab == 0 && day != null && !day.equals(i.day())) continue;
            list.add(obj("id", i.id(), "title", i.title(), "images", i.imgs().stream().map(s -> img(base, s)).toList(),
                    "url", base + "share/market?iid=" + iid + "&rid=" + rid + "&id=" + i.id(), "iid", i.iid(),
                    "appPriceRange", i.appPrice(), "priceRange", i.price(), "tripDur", i.tripDur(), "city", i.city(),
                    "tags", i.tags(), "day", i.day()));
        }
        return ok("data", obj("shop", obj("hasShop", hasShop ? 1 : 0, "url", base + "share/market?iid=" + iid + "&rid=" + rid),
                "list", list));
    }

    // ------------------------------------------------------------------ html pages

    private String content(Map<String, String> p, String base) {
        String did = opt(p, "did");
        Point pt = points.stream().filter(x -> String.valueOf(x.id()).equals(did)).findFirst().orElse(null);
        if (pt == null) return page("Not found", "<p>没有这条内容 (did=" + h(did) + ")</p>");
        Role r = roles.get(pt.rid());
        return page(pt.title(), "<img src=\"" + h(img(base, pt.img())) + "\" width=\"320\" alt=\"\">"
                + "<p>" + h(DTYPE_LABELS.getOrDefault(pt.dtype(), "内容")) + " · " + h(pt.address()) + " · " + h(pt.time()) + "</p>"
                + (r == null ? "" : "<p>发布者：" + h(r.nickname()) + "</p>")
                + "<p>标签：" + h(String.join("、", pt.tags())) + "</p>"
                + uploads.keySet().stream().filter(k -> k.matches("feed" + pt.id() + "-video(\\.\\w+)?"))
                        .map(k -> "<video src=\"" + h(img(base, k)) + "\" controls></video>").collect(Collectors.joining()));
    }

    private String shareApp(Map<String, String> p, String base) {
        String iid = Optional.ofNullable(opt(p, "iid")).orElse(""), rid = Optional.ofNullable(opt(p, "rid")).orElse("");
        StringBuilder b = new StringBuilder("<p>扫码下载 Zenvolio 地图，和朋友一起发现身边的新鲜事。</p>");
        roles.values().stream().filter(r -> String.valueOf(r.id()).equals(rid)).findFirst().ifPresent(r -> b.append("<p><img src=\"")
                .append(h(img(base, r.img()))).append("\" width=\"48\" alt=\"\"> ").append(h(r.nickname())).append(" 邀请你加入</p>"));
        policies.stream().filter(po -> String.valueOf(po.itemId()).equals(iid) && po.type() == 7).findFirst().ifPresent(po ->
                b.append("<img src=\"").append(h(img(base, po.poster()))).append("\" width=\"320\" alt=\"\">").append(po.rule()));
        b.append("<p><a href=\"").append(h(base + "share/app?iid=" + iid + "&rid=" + rid)).append("\">下载 App</a></p>");
        return page("Zenvolio 地图 — 邀请", b.toString());
    }

    private String shareMarket(Map<String, String> p, String base) {
        String iid = opt(p, "iid"), rid = opt(p, "rid"), id = opt(p, "id");
        List<Item> list = items.stream().filter(i -> id != null ? String.valueOf(i.id()).equals(id)
                : i.tab() == 1 && (iid == null || String.valueOf(i.iid()).equals(iid))).collect(Collectors.toList());
        if (id == null && list.stream().anyMatch(i -> String.valueOf(i.rid()).equals(rid))) list.removeIf(i -> !String.valueOf(i.rid()).equals(rid));
        Role r = rid == null ? null : roles.values().stream().filter(x -> String.valueOf(x.id()).equals(rid)).findFirst().orElse(null);
        StringBuilder b = new StringBuilder(r == null ? "" : "<p>" + h(r.nickname()) + " 的小店</p>").append("<ul>");
        for (Item i : list)
            b.append("<li><img src=\"").append(h(img(base, i.imgs().isEmpty() ? "feed_default.png" : i.imgs().get(0))))
                    .append("\" width=\"64\" alt=\"\"> ").append(h(i.title())).append(" ").append(h(i.appPrice()))
                    .append(" <s>").append(h(i.price())).append("</s> ").append(h(i.city())).append(i.day().isEmpty() ? "" : " " + h(i.day())).append("</li>");
        return page(list.isEmpty() && id != null ? "Not found" : "分销市场", b.append("</ul>").toString());
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + h(title) + "</title></head><body><h2>" + h(title) + "</h2>" + body + "</body></html>";
    }

    private static String h(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ------------------------------------------------------------------ model helpers

    private Point add(long rid, int dtype, double lat, double lng, String title, String img, String address) {
        Region reg = regions.stream().min(Comparator.comparingDouble(r -> dist(lat, lng, r.lat(), r.lng())))
                .orElse(new Region("0", "", lat, lng));
        Point pt = new Point(nextId++, rid, dtype, reg.id(), reg.name(), lat, lng, title, img, List.of(), 0, 0,
                LocalDateTime.now().format(TIME), address != null ? address : reg.name());
        points.add(pt);
        return pt;
    }

    private Optional<Point> latest(long rid) {
        return points.stream().filter(pt -> pt.rid() == rid).max(Comparator.comparing(Point::time).thenComparingLong(Point::id));
    }

    /**
     * The zoom (one decimal, 3 to 21) at which a map centred on the role's point {@code at} shows all
     * of that role's points: the farthest lies 160 px (half of a 320-px-wide map) from the centre, in
     * the map's Web Mercator scale (256-px tiles).
     */
    private double fitZoom(Point at) {
        double far = points.stream().filter(pt -> pt.rid() == at.rid())
                .mapToDouble(pt -> dist(at.lat(), at.lng(), pt.lat(), pt.lng())).max().orElse(0);
        double metresPerPixelAtZoom0 = 2 * Math.PI * 6378137 / 256 * Math.cos(Math.toRadians(at.lat()));
        double zoom = Math.log(metresPerPixelAtZoom0 * 160 / far) / Math.log(2);
        return Math.round(Math.max(3, Math.min(21, zoom)) * 10) / 10.0;
    }

    private static Predicate<Point> filter(Map<String, Object> f, int type) {
        Set<String> tags = values(f, "tags");
        Set<Long> types = values(f, "types").stream().map(v -> toLong(v, "types")).collect(Collectors.toSet());
        Set<Long> rids = values(f, "rids").stream().map(v -> toLong(v, "rids")).collect(Collectors.toSet());
        return pt -> (type == 0 || pt.dtype() == type) && (tags.isEmpty() || pt.tags().stream().anyMatch(tags::contains))
                && (types.isEmpty() || types.contains((long) pt.dtype())) && (rids.isEmpty() || rids.contains(pt.rid()));
    }

    /** A filter key's values as strings (a JSON array, or a single value); empty when absent. */
    private static Set<String> values(Map<String, Object> f, String key) {
        Object o = f.get(key);
        List<?> l = o == null ? List.of() : o instanceof List<?> list ? list : List.of(o);
        Set<String> out = new LinkedHashSet<>();
        for (Object v : l) out.add(v instanceof Double d && d == Math.rint(d) ? String.valueOf(d.longValue()) : String.valueOf(v));
        return out;
    }

    private static long toLong(String v, String key) {
        try { return Long.parseLong(v); } catch (NumberFormatException e) { throw new Bad("invalid filters." + key + " value: " + v); }
    }

    private Map<String, Object> bubble(Point pt, String base) {
        return obj("stringID", "p" + pt.id(), "action", obj("aid", 100, "p", obj("did", String.valueOf(pt.id()))), "num", 0,
                "address", pt.address(), "color", pt.color(), "shape", pt.shape(), "location", obj("lat", pt.lat(), "lon", pt.lng()),
                "img", img(base, pt.img()), "did", String.valueOf(pt.id()), "dtype", pt.dtype());
    }

    private Map<String, Object> regionBubble(List<Point> ps, String base) {
        Point first = ps.get(0);
        double lat = Math.round(ps.stream().mapToDouble(Point::lat).average().orElse(0) * 1e6) / 1e6;
        double lng = Math.round(ps.stream().mapToDouble(Point::lng).average().orElse(0) * 1e6) / 1e6;
        return obj("stringID", "r" + first.regionId(), "action", obj("aid", 101, "p", obj("reginId", first.regionId())), "num", ps.size(),
                "address", first.regionName(), "color", first.color(), "shape", first.shape(), "location", obj("lat", lat, "lon", lng),
                "img", img(base, first.img()), "did", first.regionId(), "dtype", 0);
    }

    private static boolean isUrl(Object o) {
        return o instanceof String s && (s.startsWith("http://") || s.startsWith("https://"));
    }

    private static String img(String base, String file) {
        return isUrl(file) ? file : base + "images/" + file;
    }

    /** Great-circle distance in metres (haversine). */
    private static double dist(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /** GCJ-02 -> BD-09; returns {lat, lng}. */
    private static double[] gcjToBd(double lat, double lng) {
        double x = lng, y = lat;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * Math.PI * 3000 / 180);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * Math.PI * 3000 / 180);
        return new double[] {z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065};
    }

    // ------------------------------------------------------------------ JSON

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = obj("code", 0, "msg", "");
        m.putAll(obj(kv));
        return m;
    }

    private static String json(Object o) {
        return GSON.toJson(o);
    }
}
