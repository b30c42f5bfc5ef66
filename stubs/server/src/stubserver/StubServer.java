/*
 * StubServer stands in for the ID-photo app's backend for runs and tests on this machine.
 * It uses the JDK only (com.sun.net.httpserver, javax.imageio, java.awt in headless mode) and
 * listens on 127.0.0.1. Every answer is computed from the request and the server's own state:
 * URLs are built from its own base URL, images are drawn here, ids count up, and uploads, error
 * reports and other posts are kept in memory for tests to read.
 *
 *   java stubs/server/src/stubserver/StubServer.java [port]     (default 8080, 0 = any free port)
 *
 * The app reaches it by pointing HOST, HOST_API and URL_SSL_DEFAULT at host() (no trailing slash).
 */
package stubserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {
    static { System.setProperty("java.awt.headless", "true"); }

    private static final Charset UTF8 = StandardCharsets.UTF_8;

    /** A file part of a multipart request. */
    public record Part(String name, String filename, String contentType, byte[] data) {}

    /** One request the server kept: its path, its text fields (query and body) and its file parts. */
    public record Received(String path, Map<String, String> fields, Map<String, Part> files, long time) {
        public String field(String name) { return fields.get(name); }
        public Part file(String name) { return files.get(name); }
    }

    /** An upload batch opened by uploadinfo.php; its image uploads are kept in arrival order. */
    public record Counter(String id, String uniqid, String deviceKeychain, List<Received> uploads) {}

    /** A photo type: code, title, print size in cm, head height as a share of the frame, removal size, prices in won. */
    record PhotoType(String code, String title, double wCm, double hCm, double head, String removeSize,
                     int retouch, int extra, int file, int pack) {
        boolean rules() { return code.equals("3") || Integer.parseInt(code) >= 6; }
        String size() { return num(wCm) + " x " + num(hCm) + " cm"; }
    }

    // Korean text is written as unicode escapes so the file compiles under any platform encoding.
    static final List<PhotoType> TYPES = List.of(
            new PhotoType("1", "\uc99d\uba85\uc0ac\uc9c4", 3.0, 4.0, 0.55, "regular", 6000, 3000, 4000, 8000),       // certificate
            new PhotoType("2", "\ud504\ub85c\ud544", 5.0, 7.0, 0.45, "regular", 8000, 4000, 5000, 10000),           // profile
            new PhotoType("3", "\uc5ec\uad8c", 3.5, 4.5, 0.72, "full", 7000, 3000, 5000, 9000),                      // passport
            new PhotoType("4", "\uc0ac\uc6d0\uc99d", 3.0, 4.0, 0.55, "regular", 6000, 3000, 4000, 8000),            // employee card
            new PhotoType("5", "\ubc18\ub824\ub3d9\ubb3c", 3.0, 4.0, 0.60, "regular", 6000, 3000, 4000, 8000),      // pet
            new PhotoType("6", "\ubbf8\uad6d \ube44\uc790", 5.1, 5.1, 0.60, "full", 8000, 4000, 6000, 11000),        // US visa
            new PhotoType("7", "\uc911\uad6d \ube44\uc790", 3.3, 4.8, 0.70, "full", 8000, 4000, 6000, 11000),        // China visa
            new PhotoType("8", "\uc77c\ubcf8 \ube44\uc790", 3.5, 4.5, 0.72, "full", 8000, 4000, 6000, 11000));      // Japan visa

    /** Backgrounds, keyed "1".."6" (the app adds "0" = origin itself). 1 white is the passport/visa default, 2 the employee-card one, 3 the pet one. */
    record Backdrop(String title, Color color) {}
    static final List<Backdrop> BACKDROPS = List.of(
            new Backdrop("\ud770\uc0c9", new Color(255, 255, 255)),              // white
            new Backdrop("\ud558\ub298\uc0c9", new Color(198, 226, 245)),        // sky blue
            new Backdrop("\ud68c\uc0c9", new Color(205, 205, 205)),              // grey
            new Backdrop("\uc5f0\ubd84\ud64d", new Color(248, 215, 222)),        // light pink
            new Backdrop("\ud30c\ub780\uc0c9", new Color(66, 133, 214)),         // blue
            new Backdrop("\ubca0\uc774\uc9c0", new Color(236, 224, 200)));       // beige

    static final int SHEET_W = 1800, SHEET_H = 1200, DPI = 300, GAP = 36;   // a 6 x 4 inch print sheet
    static final int MIN_W = 300, MIN_H = 400;                              // smallest gallery picture accepted
    static final String APP = "digitalphotozzixx://app?";                   // the app's in-page command scheme
    /** Pages that only carry a title and a link home. */
    static final Map<String, String> PLAIN_PAGES = Map.ofEntries(Map.entry("customer", "Customer center"), Map.entry("privacy", "Privacy"),
            Map.entry("privacy_fenrorex", "Privacy"), Map.entry("company", "Company"), Map.entry("faq", "FAQ"), Map.entry("mypage", "My page"),
            Map.entry("coupon", "Coupons"), Map.entry("point", "Points"), Map.entry("review", "Reviews"), Map.entry("picture", "Pictures"),
            Map.entry("setpass_find", "Password"), Map.entry("popup", "Notice"), Map.entry("store", "Update"));
    /** "Go back to the first screen? Work in progress is not kept." (delivery_back_msg) */
    static final String BACK_MSG = "\ucc98\uc74c \ud654\uba74\uc73c\ub85c \ub3cc\uc544\uac00\uc2dc\uaca0\uc2b5\ub2c8\uae4c? "
            + "\uc9c4\ud589 \uc911\uc778 \uc791\uc5c5\uc740 \uc800\uc7a5\ub418\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.";

    private final HttpServer http;
    private final ExecutorService pool;
    private final String removeKey = "stub-" + UUID.randomUUID().toString().replace("-", "").substring(0, 20);
    private final AtomicInteger counterSeq = new AtomicInteger(1000), flowSeq = new AtomicInteger(), reportSeq = new AtomicInteger();
    private final Map<String, Counter> counters = new ConcurrentHashMap<>();
    private final List<Received> uploads = new CopyOnWriteArrayList<>(), errorReports = new CopyOnWriteArrayList<>(),
            flows = new CopyOnWriteArrayList<>(), updateChecks = new CopyOnWriteArrayList<>(),
            priceMaps = new CopyOnWriteArrayList<>(), removals = new CopyOnWriteArrayList<>();
    private final List<String> log = new CopyOnWriteArrayList<>();
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private volatile int latestVersion;
    private volatile String localPushError, localPushCode;
    private volatile String maintenance;
    private volatile boolean down;

    // ---------------------------------------------------------------- life cycle and accessors

    public static StubServer start(int port) throws IOException { return new StubServer(port); }

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-server"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(s.baseUrl());
    }

    public void stop() { http.stop(0); pool.shutdownNow(); }
    public int port() { return http.getAddress().getPort(); }
    /** "http://127.0.0.1:PORT/" */
    public String baseUrl() { return host() + "/"; }
    /** "http://127.0.0.1:PORT", the value for the app's hosts and the upload host. */
    public String host() { return "http://127.0.0.1:" + port(); }
    /** The key handed out as remove_api_key; removebg.php wants it in X-Api-Key. */
    public String removeApiKey() { return removeKey; }
    /** Update checks with an appversion below this get Vercheck/Updatecode "1". */
    public void setLatestVersion(int version) { latestVersion = version; }
    /** Local push answers rtncode "500" with this msg from now on; null gives the normal answer again. */
    public void setLocalPushError(String msg) { setLocalPushError("500", msg); }
    /** The same with rtncode {@code code}, or none when it is null. */
    public void setLocalPushError(String code, String msg) { localPushCode = code; localPushError = msg; }
    /** While set, the update check answers rtncode "503" with this notice; null ends it. */
    public void setMaintenance(String notice) { maintenance = notice; }
    /** While true, every request gets HTTP 503, as from a backend that is down behind its proxy. */
    public void setDown(boolean isDown) { down = isDown; }

    public List<Received> uploads() { return List.copyOf(uploads); }
    public List<Received> uploads(String counterId) {
        Counter c = counters.get(counterId);
        return c == null ? List.of() : List.copyOf(c.uploads());
    }
    public Map<String, Counter> counters() { return Map.copyOf(counters); }
    public List<Received> errorReports() { return List.copyOf(errorReports); }
    public List<Received> flowRequests() { return List.copyOf(flows); }
    public List<Received> updateChecks() { return List.copyOf(updateChecks); }
    public List<Received> priceMapRequests() { return List.copyOf(priceMaps); }
    public List<Received> removeRequests() { return List.copyOf(removals); }
    /** "METHOD /path" of every request, in order. */
    public List<String> requestLog() { return List.copyOf(log); }

    // ---------------------------------------------------------------- HTTP plumbing

    private record Req(String method, String path, Map<String, String> params, Map<String, Part> files, Headers headers) {
        String p(String k) { return params.getOrDefault(k, ""); }
        boolean post() { return method.equals("POST"); }
    }

    private record Res(int code, String type, byte[] body, Map<String, String> headers) {}

    private void handle(HttpExchange ex) throws IOException {
        Res res;
        try {
            Req r = parse(ex);
            log.add(r.method() + " " + r.path());
            String notice = maintenance;
            res = down ? text(503, "service unavailable")
                    : notice != null && r.path().equals("/idphoto/_idphoto_v1.php") ? json(obj("rtncode", "503", "msg", notice))
                    : route(r);
        } catch (Exception e) {
            res = text(500, "server error: " + e);
        }
        try {
            ex.getResponseHeaders().set("Content-Type", res.type());
            res.headers().forEach(ex.getResponseHeaders()::set);
            ex.sendResponseHeaders(res.code(), res.body().length == 0 ? -1 : res.body().length);
            if (res.body().length > 0) try (OutputStream os = ex.getResponseBody()) { os.write(res.body()); }
        } finally {
            ex.close();
        }
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        Map<String, Part> files = new LinkedHashMap<>();
        formDecode(ex.getRequestURI().getRawQuery(), params);
        byte[] body = ex.getRequestBody().readAllBytes();
        String ct = Objects.requireNonNullElse(ex.getRequestHeaders().getFirst("Content-Type"), "");
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ct);
        if (ct.toLowerCase(Locale.ROOT).startsWith("multipart/") && b.find()) multipart(body, b.group(1), params, files);
        else if (body.length > 0 && !ct.contains("json")) formDecode(new String(body, UTF8), params);
        String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
        return new Req(ex.getRequestMethod(), path, params, files, ex.getRequestHeaders());
    }

    private static void formDecode(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, UTF8), URLDecoder.decode(v, UTF8));
        }
    }

    private static void multipart(byte[] body, String boundary, Map<String, String> fields, Map<String, Part> files) {
        byte[] delim = ("--" + boundary).getBytes(UTF8), blank = "\r\n\r\n".getBytes(UTF8);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;   // closing delimiter
            start += 2;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int hdrEnd = indexOf(body, blank, start);
            if (hdrEnd >= 0 && hdrEnd < next) {
                String hdrs = new String(body, start, hdrEnd - start, UTF8);
                byte[] data = Arrays.copyOfRange(body, hdrEnd + 4, Math.max(hdrEnd + 4, next - 2));
                String name = match(hdrs, "(?i)(?:^|[;\\s])name=\"([^\"]*)\""), filename = match(hdrs, "(?i)filename=\"([^\"]*)\"");
                if (name != null && filename != null) files.put(name, new Part(name, filename, match(hdrs, "(?im)^content-type:\\s*(.+)$"), data));
                else if (name != null) fields.put(name, new String(data, UTF8));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static String match(String s, String regex) {
        Matcher m = Pattern.compile(regex).matcher(s);
        return m.find() ? m.group(1).trim() : null;
    }

    private Res route(Req r) throws IOException {
        switch (r.path()) {
            case "/idphoto/_idphoto_v1.php": return updateCheck(r);
            case "/idphoto/price_map.php": return priceMap(r);
            case "/idphoto/removebg.php": return removeBg(r);
            case "/idphoto/template.php": return template();
            case "/idphoto/view/idphoto_flow.php": return flow(r);
            case "/idphoto/errorreport.php": return errorReport(r);
            case "/idphoto/localpush.php": return localPushError != null
                    ? json(localPushCode == null ? obj("msg", localPushError) : obj("rtncode", localPushCode, "msg", localPushError))
                    : json(obj("rtncode", "200", "msg", "", "state", "Y", "interval", "24"));
            case "/upload/uploadinfo.php": return uploadInfo(r);
            case "/upload/idphoto_upload.php": return upload(r, "image");
            case "/upload/app_pic_up.php": return upload(r, "crop_remove");
            default: break;
        }
        String[] s = r.path().substring(1).split("/");
        if (r.path().startsWith("/idphoto/img/")) return image(r.path().substring("/idphoto/img/".length()));
        if (r.path().startsWith("/idphoto/view/") && s.length == 3 && s[2].endsWith(".php")) return page(s[2].replace(".php", ""), r);
        if (r.path().startsWith("/idphoto/files/") && s.length == 4) return download(s[2], s[3]);
        if (r.path().startsWith("/upload/file/") && s.length == 4) return storedFile(s[2], s[3]);
        return text(404, "not found: " + r.path());
    }

    private Received keep(Req r) {
        return new Received(r.path(), Collections.unmodifiableMap(new LinkedHashMap<>(r.params())),
                Collections.unmodifiableMap(new LinkedHashMap<>(r.files())), System.currentTimeMillis());
    }

    private String page(String name) { return baseUrl() + "idphoto/view/" + name + ".php"; }
    private String img(String name) { return baseUrl() + "idphoto/img/" + name; }

    // ---------------------------------------------------------------- JSON APIs

    private Res updateCheck(Req r) {
        if (!r.post()) return text(405, "POST only");
        if (r.p("appkind").isEmpty()) return json(obj("rtncode", "400", "msg", "appkind is required"));   // device_keychain may be "" (no phone permission)
        updateChecks.add(keep(r));
        boolean update = toInt(r.p("appversion")) < latestVersion;
        Map<String, Object> removeTypes = new LinkedHashMap<>(), passpoint = new LinkedHashMap<>();
        for (PhotoType t : TYPES) {
            removeTypes.put(t.code(), t.removeSize());
            if (t.rules()) passpoint.put(t.code(), page("passport_rule") + "?type=" + t.code());
        }
        Map<String, Object> m = obj("rtncode", "200", "msg", "OK",
                "Vercheck", update ? "1" : "0", "Updatecode", update ? "1" : "0",
                "Vermessage", update ? "\uc0c8 \ubc84\uc804\uc774 \uc788\uc2b5\ub2c8\ub2e4." : "",
                "updatePositiveButton", "\uc5c5\ub370\uc774\ud2b8", "updateNegativeButton", "\ub098\uc911\uc5d0",
                "Storeurl", page("store"), "Eventstatus", "0", "Eventmessage", "", "Noticecode", "0", "Notimessage", "",
                "Reviewcheck", "0", "Priceview", "1", "popupStatus", "0", "popupUrl", page("popup"),
                "main_url", page("main"), "picture_url", page("picture"), "guide_url", page("guide"),
                "guide_imgurl", img("banner/guide.png"), "customer_url", page("customer"), "privacy_url", page("privacy"),
                "privacy_imgurl", img("banner/privacy.png"), "privacy_fenrorex_url", page("privacy_fenrorex"),
                "company_url", page("company"), "faq_url", page("faq"), "sizeinfo_url", page("sizeinfo"),
                "order_url", page("order"), "mypage_url", page("mypage"), "coupon_url", page("coupon"),
                "point_url", page("point"), "review_url", page("review"), "setpass_find_url", page("setpass_find"),
                "success_url", page("success"), "template_url", baseUrl() + "idphoto/template.php",
                "price_map", baseUrl() + "idphoto/price_map.php", "uploadinfo_url", baseUrl() + "upload/uploadinfo.php",
                "img_upload_first_url", "%@/upload/idphoto_upload.php", "img_upload_second_url", "%@/upload/app_pic_up.php",
                "myalbum_upload_file_link", baseUrl() + "upload/app_pic_up.php",
                "remove_api", baseUrl() + "idphoto/removebg.php", "remove_api_key", removeKey,
                "remove_type", "preview", "remove_type_v1", removeTypes,
                "watermark_imgurl", img("watermark.png"), "errorreport_url", baseUrl() + "idphoto/errorreport.php",
                "delivery_back_msg", BACK_MSG, "onepixel_type", "N",
                "gallery_image", obj(
                        "imageX", obj("msg", "\uac00\ub85c " + MIN_W + "px \uc774\uc0c1\uc778 \uc0ac\uc9c4\uc744 \uace8\ub77c \uc8fc\uc138\uc694.", "pixel", "" + MIN_W),
                        "imageY", obj("msg", "\uc138\ub85c " + MIN_H + "px \uc774\uc0c1\uc778 \uc0ac\uc9c4\uc744 \uace8\ub77c \uc8fc\uc138\uc694.", "pixel", "" + MIN_H)),
                "passpointUrlObj", passpoint,
                "tutorial_list", obj("1", img("banner/tutorial1.png"), "2", img("banner/tutorial2.png"), "3", img("banner/tutorial3.png")),
                "other_apps", obj("title_img", img("banner/other_apps.png"), "imgs", List.of(
                        obj("enable", "1", "img_src", img("banner/app1.png"), "store_url", page("store"), "title", "Photo book"))));
        if ("13".equals(r.p("part"))) {   // the basket flow also asks for the invite page and its picture
            m.put("invite_url", page("invite") + "?basket=" + toInt(r.p("basket")));
            m.put("invite_imgurl", img("banner/invite.png"));
        }
        return json(m);
    }

    private Res priceMap(Req r) {
        priceMaps.add(keep(r));
        List<Object> list = new ArrayList<>();
        for (PhotoType t : TYPES) {
            list.add(obj("type", t.code(), "title", t.title(), "size", t.size(),
                    "cut_str", layout(t).cells().size() + "\ucef7",   // "N cuts" per print sheet
                    "msg", t.title() + " (" + t.size() + "): \uc815\uba74\uc744 \ubc14\ub77c\ubcf4\uace0 \uc5b4\uae68\uae4c\uc9c0 \ub098\uc628 \uc0ac\uc9c4\uc744 \uace8\ub77c \uc8fc\uc138\uc694.",
                    "msg_use", t.rules() ? "1" : "0",
                    "price_retouch", "" + t.retouch(), "price", "" + t.extra(), "image_price", "" + t.file(), "package_price", "" + t.pack(),
                    "basket_text_1", "\uc774\ubbf8\uc9c0 \ud30c\uc77c",
                    "basket_text_2", "\uc774\ubbf8\uc9c0 \ud30c\uc77c\uc740 \uc8fc\ubb38 \uc644\ub8cc \ud654\uba74\uc5d0\uc11c \ub0b4\ub824\ubc1b\uc744 \uc218 \uc788\uc2b5\ub2c8\ub2e4.",
                    "basket_text_3", "\ubc30\uacbd\uc744 \ubc14\uafb8\uc9c0 \uc54a\uc740 \uc6d0\ubcf8 \uc0ac\uc9c4\uc73c\ub85c \ub9cc\ub4ed\ub2c8\ub2e4.",
                    "basket_text_3_1", t.title() + " \uaddc\uaca9 \ud30c\uc77c\uc744 \ud568\uaed8 \ub4dc\ub9bd\ub2c8\ub2e4.",
                    "basket_text_3_2", "\uace0\ub978 \ubc30\uacbd\uc73c\ub85c \ub9cc\ub4e0 \ud30c\uc77c\uc744 \ub4dc\ub9bd\ub2c8\ub2e4.",
                    "bg_image", img("guide/" + t.code() + ".png")));
        }
        Map<String, Object> titles = new LinkedHashMap<>(), urls = new LinkedHashMap<>();
        for (int i = 0; i < BACKDROPS.size(); i++) {
            titles.put("" + (i + 1), BACKDROPS.get(i).title());
            urls.put("" + (i + 1), img("bg/" + (i + 1) + ".png"));
        }
        return json(obj("rtncode", "200", "msg", "OK", "data", obj("idphoto", list, "bg", obj("title", titles, "image", urls))));
    }

    private Res removeBg(Req r) throws IOException {
        if (!r.post()) return text(405, "POST only");
        removals.add(keep(r));
        if (!removeKey.equals(r.headers().getFirst("X-Api-Key"))) return removeError(403, "Invalid or missing API key", "auth_failed");
        // Only the image_file part is read. A call that sends image_url or image_file_b64, which
        // remove.bg also accepts, gets the missing_source error here.
        Part f = r.files().get("image_file");
        if (f == null || f.data().length == 0) return removeError(400, "No image given", "missing_source");
        String format = r.p("format");
        // Only png and auto get past this check, so the answer is always a PNG. remove.bg also
        // serves other formats, such as jpg and zip, but any other value is rejected here with
        // invalid_format.
        if (!format.isEmpty() && !format.equals("png") && !format.equals("auto")) return removeError(400, "Unsupported format: " + format, "invalid_format");
        BufferedImage src = ImageIO.read(new ByteArrayInputStream(f.data()));
        if (src == null) return removeError(400, "Failed to read the image", "invalid_file");
        long max = switch (r.p("size")) { case "preview", "small", "regular" -> 250_000L; case "medium" -> 1_500_000L; case "hd" -> 4_000_000L; default -> 10_000_000L; };
        // The cut-out floods in from the image edges over pixels close to the border colour.
        // remove.bg instead finds the foreground with a trained model. So here only a subject
        // standing against a fairly even background, like samplePortrait, comes out whole.
        BufferedImage out = cutOut(fit(src, max));
        if (out == null) return removeError(400, "Could not identify foreground in image", "unknown_foreground");
        // X-Type is always "person" here, whatever the picture shows, while remove.bg reports the
        // kind of foreground it found. This answer also carries no X-Credits-Charged header.
        return new Res(200, "image/png", png(out), Map.of("X-Width", "" + out.getWidth(), "X-Height", "" + out.getHeight(), "X-Type", "person"));
    }

    private Res removeError(int code, String title, String errCode) {
        return json(code, obj("errors", List.of(obj("title", title, "code", errCode))));
    }

    private Res template() {
        Map<String, Object> data = new LinkedHashMap<>();
        for (PhotoType t : TYPES) {
            Layout l = layout(t);
            List<Object> loc = new ArrayList<>();
            for (int[] c : l.cells()) loc.add(obj("x", c[0], "y", c[1]));
            data.put("type" + t.code(), obj("size", obj("width", l.cw(), "height", l.ch()), "location", loc, "image", img("sheet/" + t.code() + ".png")));
        }
        return json(obj("rtncode", "200", "msg", "OK", "data", data));
    }

    private Res flow(Req r) {
        if (!r.post()) return text(405, "POST only");
        flows.add(keep(r));
        return json(obj("rtncode", "200", "msg", "OK", "data", obj("idphoto_flow_idx", "" + flowSeq.incrementAndGet())));
    }

    private Res errorReport(Req r) {
        if (!r.post()) return text(405, "POST only");
        errorReports.add(keep(r));
        return json(obj("rtncode", "200", "msg", "OK", "data", obj("report_id", "" + reportSeq.incrementAndGet())));
    }

    private Res uploadInfo(Req r) {
        if (!r.post()) return text(405, "POST only");
        int id = counterSeq.incrementAndGet();
        String uniqid = String.format("%08x%05x", System.currentTimeMillis() / 1000, id & 0xfffff);   // like PHP uniqid()
        Counter c = new Counter("" + id, uniqid, r.p("device_keychain"), new CopyOnWriteArrayList<>());
        counters.put(c.id(), c);
        return json(obj("rtncode", "200", "msg", "OK", "result", obj("counter_id", c.id(), "host", host(), "uniqid", uniqid)));
    }

    /** Image upload (part "image" plus thumfile, origin, slide_origin, crop_origin) or app picture upload (part "crop_remove"). */
    private Res upload(Req r, String mainPart) {
        if (!r.post()) return text(405, "POST only");
        Part main = r.files().get(mainPart);
        if (main == null || main.data().length == 0) return json(obj("rtncode", "400", "msg", mainPart + " part is missing"));
        Counter c = counters.get(r.p("counter_id"));
        if (c == null) return json(obj("rtncode", "404", "msg", "unknown counter_id " + r.p("counter_id")));
        Received rec = keep(r);
        int n;
        synchronized (c) { c.uploads().add(rec); n = c.uploads().size(); }
        uploads.add(rec);
        return json(obj("rtncode", "200", "msg", "OK", "filename", storedName(c, n, mainPart)));
    }

    private static String storedName(Counter c, int n, String part) { return c.id() + "_" + n + "_" + part + ".jpg"; }

    private Res storedFile(String counterId, String name) {
        Counter c = counters.get(counterId);
        Matcher m = Pattern.compile("(\\d+)_(\\d+)_([a-z_]+)\\.jpg").matcher(name);
        if (c == null || !m.matches() || !m.group(1).equals(c.id())) return text(404, "no such file");
        int n = Integer.parseInt(m.group(2));
        Part p = n >= 1 && n <= c.uploads().size() ? c.uploads().get(n - 1).file(m.group(3)) : null;
        return p == null ? text(404, "no such file") : new Res(200, sniff(p.data()), p.data(), Map.of());
    }

    // ---------------------------------------------------------------- pages

    private Res page(String name, Req r) {
        StringBuilder b = new StringBuilder();
        switch (name) {
            case "main" -> {
                b.append("<ul>");
                for (PhotoType t : TYPES) b.append("<li>").append(a("movement://camera?type=" + t.code(), t.title() + " " + t.size())).append("</li>");
                b.append("</ul><p>");
                for (PhotoType t : TYPES) if (t.rules()) b.append(a(APP + "mode=passport_rule&type=" + t.code(), t.title() + " rules")).append(" ");
                b.append("</p><p>").append(a(APP + "mode=webview&url=" + page("guide"), "Guide")).append(" ")
                        .append(a(APP + "mode=webview&url=" + page("order"), "Orders")).append(" ").append(a(page("faq"), "FAQ")).append("</p>");
                return html(200, "ID photo", b.toString());
            }
            case "guide" -> {
                for (PhotoType t : TYPES)
                    b.append("<p>").append(esc(t.title() + ": " + t.size() + ", head " + Math.round(t.head() * 100) + "% of the height")).append("</p>");
                b.append(a(APP + "mode=WViewPopup&url=" + page("sizeinfo"), "Size table")).append("<p id=\"size\"></p>")
                        .append("<script>function size_closed(){document.getElementById('size').textContent='closed';}</script>");
                return html(200, "Guide", b.toString());
            }
            case "sizeinfo" -> {
                b.append("<table>");
                for (PhotoType t : TYPES) b.append("<tr><td>").append(esc(t.title())).append("</td><td>").append(esc(t.size()))
                        .append("</td><td>").append(layout(t).cells().size()).append(" / sheet</td></tr>");
                b.append("</table>").append(a(APP + "mode=WVPColseJS&func=" + enc("size_closed()"), "Close"));   // the popup closes, the page's callback runs
                return html(200, "Sizes", b.toString());
            }
            case "passport_rule" -> {
                PhotoType t = TYPES.stream().filter(x -> x.code().equals(r.p("type"))).findFirst().orElse(null);
                if (t == null) return html(404, "Rules", "<p>Unknown type " + esc(r.p("type")) + "</p>");
                b.append("<p>").append(esc(t.title() + " " + t.size())).append(": plain white background, face forward, head ")
                        .append(Math.round(t.head() * 100)).append("% of the height, no glasses glare.</p>")
                        .append(a("movement://camera?type=" + t.code(), "Take the photo"));
                return html(200, "Rules", b.toString());
            }
            case "order" -> {
                b.append("<ul>");
                for (Counter c : sortedCounters()) {
                    if (!r.p("device_keychain").isEmpty() && !r.p("device_keychain").equals(c.deviceKeychain())) continue;
                    b.append("<li>").append(a(page("success") + "?counter_id=" + c.id() + "&unique_id=" + c.uniqid(),
                            "Order " + c.id() + " (" + c.uploads().size() + " files)")).append("</li>");
                }
                return html(200, "Orders", b.append("</ul>").toString());
            }
            case "success" -> { return success(r); }
            case "invite" -> {
                b.append("<p>Basket: ").append(toInt(r.p("basket"))).append("</p><p><img src=\"").append(esc(img("banner/invite.png")))
                        .append("\" width=\"240\"></p>").append(a(APP + "mode=download&url=" + enc(img("banner/invite.png")), "Save picture"))
                        .append(" ").append(a(APP + "mode=invite&url=" + page("main"), "Invite"));
                return html(200, "Invite", b.toString());
            }
            default -> {
                String title = PLAIN_PAGES.get(name);
                if (title == null) return text(404, "not found: " + r.path());
                return html(200, title, "<p>" + esc(title) + " page of the local test server.</p>" + a(page("main"), "Home"));
            }
        }
    }

    /** The order-complete page: what the counter (by counter_id, or unique_id) uploaded, and the app's commands. */
    private Res success(Req r) {
        Counter c = counters.get(r.p("counter_id"));
        if (c == null) c = counters.values().stream().filter(x -> x.uniqid().equals(r.p("unique_id"))).findFirst().orElse(null);
        if (c == null) return html(404, "Order", "<p>No order " + esc(r.p("counter_id")) + "</p>" + a(APP + "mode=home&noshow=1", "Home"));
        StringBuilder b = new StringBuilder("<p>Order " + c.id() + " / " + esc(c.uniqid()) + "</p><ul>");
        for (int i = 0; i < c.uploads().size(); i++) {
            Received u = c.uploads().get(i);
            String part = u.files().containsKey("image") ? "image" : "crop_remove";
            b.append("<li><img src=\"").append(esc(baseUrl() + "upload/file/" + c.id() + "/" + storedName(c, i + 1, part))).append("\" width=\"60\"> ")
                    .append(esc("type " + u.fields().getOrDefault("size", "?") + ", qty " + u.fields().getOrDefault("qty", "?")
                            + ", order type " + u.fields().getOrDefault("idphoto_order_type", "?"))).append("</li>");
        }
        String files = baseUrl() + "idphoto/files/" + c.id() + "/", saved = enc("\uc800\uc7a5\ub418\uc5c8\uc2b5\ub2c8\ub2e4.");
        b.append("</ul><p id=\"st\"></p><p>").append(a(APP + "mode=resetbasket", "Empty basket")).append(" ")
                .append(a(APP + "mode=filedownload&url=" + enc(files + "order.pdf") + "&success_msg=" + saved, "Order PDF")).append(" ")
                .append(a(APP + "mode=filedownload&url=" + enc(files + "photo.jpg") + "&success_msg=" + saved, "Photo")).append(" ")
                .append(a(APP + "mode=home&noshow=1", "Home")).append("</p><script>function app_call(){return JSON.stringify({title:'OK',")
                .append("func:\"location.href='").append(APP).append("mode=home&noshow=1'\"});}")
                .append("function download_complete(){document.getElementById('st').textContent='saved';}</script>");
        return html(200, "Order complete", b.toString());
    }

    private List<Counter> sortedCounters() {
        List<Counter> l = new ArrayList<>(counters.values());
        l.sort((x, y) -> Integer.compare(Integer.parseInt(x.id()), Integer.parseInt(y.id())));
        return l;
    }

    /** order.pdf (two pages: the order list, then the print sheet) or photo.jpg (the first uploaded picture). */
    private Res download(String counterId, String file) throws IOException {
        Counter c = counters.get(counterId);
        if (c == null) return text(404, "no such order");
        Received first = c.uploads().isEmpty() ? null : c.uploads().get(0);
        if (file.equals("photo.jpg")) {
            Part p = first == null ? null : first.files().getOrDefault("image", first.file("crop_remove"));
            BufferedImage im = p == null ? null : ImageIO.read(new ByteArrayInputStream(p.data()));
            return new Res(200, "image/jpeg", jpeg(im != null ? im : samplePortrait(354, 472)), Map.of());
        }
        if (!file.equals("order.pdf")) return text(404, "no such file");
        List<String> lines = new ArrayList<>(List.of("ID photo order " + c.id(), "Unique id: " + c.uniqid(), "Device: " + c.deviceKeychain(),
                "Files: " + c.uploads().size()));
        for (int i = 0; i < c.uploads().size(); i++) {
            Received u = c.uploads().get(i);
            lines.add((i + 1) + ". type " + u.fields().getOrDefault("size", "?") + ", qty " + u.fields().getOrDefault("qty", "?")
                    + ", order type " + u.fields().getOrDefault("idphoto_order_type", "?") + ", " + u.files().size() + " pictures");
        }
        String code = first == null ? "1" : first.fields().getOrDefault("size", "t1").replace("t", "");
        PhotoType t = TYPES.stream().filter(x -> x.code().equals(code)).findFirst().orElse(TYPES.get(0));
        return new Res(200, "application/pdf", pdf(lines, "Print sheet: type " + t.code() + ", " + t.size(), layout(t)), Map.of());
    }

    // ---------------------------------------------------------------- images

    record Layout(int cw, int ch, List<int[]> cells) {}

    /** Cells of a type on the 6 x 4 inch sheet at 300 dpi: as many as fit with GAP between them, centred. */
    static Layout layout(PhotoType t) {
        int cw = (int) Math.round(t.wCm() / 2.54 * DPI), ch = (int) Math.round(t.hCm() / 2.54 * DPI);
        int cols = Math.max(1, (SHEET_W - GAP) / (cw + GAP)), rows = Math.max(1, (SHEET_H - GAP) / (ch + GAP));
        int x0 = (SHEET_W - cols * cw - (cols - 1) * GAP) / 2, y0 = (SHEET_H - rows * ch - (rows - 1) * GAP) / 2;
        List<int[]> cells = new ArrayList<>();
        for (int y = 0; y < rows; y++) for (int x = 0; x < cols; x++) cells.add(new int[]{x0 + x * (cw + GAP), y0 + y * (ch + GAP)});
        return new Layout(cw, ch, cells);
    }

    private Res image(String name) {
        byte[] b = images.computeIfAbsent(name, n -> {
            try { return draw(n); } catch (IOException e) { throw new UncheckedIOException(e); }
        });
        return b == null ? text(404, "no such image") : new Res(200, "image/png", b, Map.of());
    }

    private static byte[] draw(String name) throws IOException {
        Matcher m = Pattern.compile("(bg|guide|sheet|banner)/([a-z0-9_]+)\\.png").matcher(name);
        if (name.equals("watermark.png")) return png(watermark());
        if (!m.matches()) return null;
        if (m.group(1).equals("banner")) return png(banner(m.group(2)));
        int i = m.group(2).matches("\\d{1,2}") ? Integer.parseInt(m.group(2)) : 0;
        if (m.group(1).equals("bg")) return i >= 1 && i <= BACKDROPS.size() ? png(plain(300, 400, BACKDROPS.get(i - 1).color())) : null;
        if (i < 1 || i > TYPES.size()) return null;
        return png(m.group(1).equals("guide") ? guide(TYPES.get(i - 1)) : sheet(TYPES.get(i - 1)));
    }

    static Graphics2D gfx(BufferedImage im) {
        Graphics2D g = im.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        return g;
    }

    static BufferedImage plain(int w, int h, Color c) {
        BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = gfx(im);
        g.setColor(c);
        g.fillRect(0, 0, w, h);
        g.dispose();
        return im;
    }

    /** Transparent 600x200 with a translucent "SAMPLE" in a 5x7 block font and a rounded frame. */
    static BufferedImage watermark() {
        BufferedImage im = new BufferedImage(600, 200, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = gfx(im);
        g.setStroke(new BasicStroke(6));
        g.setColor(new Color(255, 255, 255, 80));
        g.draw(new RoundRectangle2D.Double(8, 8, 584, 184, 40, 40));
        String[][] glyphs = {
                ".####/#..../#..../.###./....#/....#/####.".split("/"), ".###./#...#/#...#/#####/#...#/#...#/#...#".split("/"),
                "#...#/##.##/#.#.#/#.#.#/#...#/#...#/#...#".split("/"), "####./#...#/#...#/####./#..../#..../#....".split("/"),
                "#..../#..../#..../#..../#..../#..../#####".split("/"), "#####/#..../#..../####./#..../#..../#####".split("/")};
        int cell = 12, x0 = (600 - (glyphs.length * 6 - 1) * cell) / 2, y0 = (200 - 7 * cell) / 2;
        for (int pass = 0; pass < 2; pass++) {
            g.setColor(pass == 0 ? new Color(0, 0, 0, 50) : new Color(255, 255, 255, 120));
            int off = pass == 0 ? 3 : 0;
            for (int k = 0; k < glyphs.length; k++)
                for (int y = 0; y < 7; y++)
                    for (int x = 0; x < 5; x++)
                        if (glyphs[k][y].charAt(x) == '#') g.fillRect(x0 + (k * 6 + x) * cell + off, y0 + y * cell + off, cell, cell);
        }
        g.dispose();
        return im;
    }

    /** The camera/crop guide for a type: transparent, with a head oval and shoulder line at the type's proportions. */
    static BufferedImage guide(PhotoType t) {
        int w = (int) Math.round(t.wCm() * 100), h = (int) Math.round(t.hCm() * 100);
        BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = gfx(im);
        double headH = h * t.head(), headW = headH * 0.74, top = h * Math.max(0.06, (1 - t.head()) * 0.3), cx = w / 2.0;
        double neck = headW * 0.21, chin = top + headH / 2 + headH / 2 * Math.sqrt(1 - 0.42 * 0.42), shoulder = top + headH + (h - top - headH) * 0.35;
        g.setStroke(new BasicStroke(Math.max(3f, w / 90f), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        g.setColor(new Color(255, 255, 255, 220));
        g.draw(new Ellipse2D.Double(cx - headW / 2, top, headW, headH));
        if (t.code().equals("5")) {   // pet: two ears
            for (int s = -1; s <= 1; s += 2) {
                Path2D ear = new Path2D.Double();
                ear.moveTo(cx + s * headW * 0.18, top + headH * 0.05);
                ear.lineTo(cx + s * headW * 0.48, top - headH * 0.02);
                ear.lineTo(cx + s * headW * 0.45, top + headH * 0.30);
                g.draw(ear);
            }
        }
        for (int s = -1; s <= 1; s += 2) {
            g.draw(new Line2D.Double(cx + s * neck, chin, cx + s * neck, shoulder));
            Path2D p = new Path2D.Double();
            p.moveTo(cx + s * neck, shoulder);
            p.quadTo(cx + s * (w * 0.45), shoulder, cx + s * (w * 0.47), h);
            g.draw(p);
        }
        g.setColor(new Color(255, 255, 255, 90));
        g.setStroke(new BasicStroke(2f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[]{8f, 8f}, 0f));
        g.draw(new Line2D.Double(cx, 0, cx, h));
        g.dispose();
        return im;
    }

    /** The white print sheet for a type, with a grey cut line around each cell of its layout. */
    static BufferedImage sheet(PhotoType t) {
        BufferedImage im = plain(SHEET_W, SHEET_H, Color.WHITE);
        Graphics2D g = gfx(im);
        Layout l = layout(t);
        g.setColor(new Color(190, 190, 190));
        for (int[] c : l.cells()) g.drawRect(c[0] - 1, c[1] - 1, l.cw() + 1, l.ch() + 1);
        g.dispose();
        return im;
    }

    /** A 720x360 banner whose colours follow from its name. */
    static BufferedImage banner(String name) {
        float hue = (name.hashCode() & 0xffff) / 65536f;
        BufferedImage im = plain(720, 360, Color.getHSBColor(hue, 0.35f, 0.95f));
        Graphics2D g = gfx(im);
        g.setColor(Color.getHSBColor(hue, 0.55f, 0.75f));
        for (int i = 0; i < 5; i++) g.fillOval(40 + i * 130, 250 - (i % 2) * 60, 90, 90);
        g.setColor(new Color(255, 255, 255, 200));
        g.fill(new RoundRectangle2D.Double(160, 60, 400, 140, 30, 30));
        g.dispose();
        return im;
    }

    /** A drawn passport-style portrait (a figure in front of a blue background): the photo.jpg fallback, and test input for removal. */
    public static BufferedImage samplePortrait(int w, int h) {
        BufferedImage im = plain(w, h, new Color(66, 133, 214));
        Graphics2D g = gfx(im);
        g.setColor(new Color(60, 60, 70));
        g.fill(new Ellipse2D.Double(w * 0.12, h * 0.68, w * 0.76, h * 0.7));
        g.setColor(new Color(234, 192, 160));
        g.fillRect((int) (w * 0.42), (int) (h * 0.5), (int) (w * 0.16), (int) (h * 0.25));
        g.fill(new Ellipse2D.Double(w * 0.3, h * 0.15, w * 0.4, h * 0.5));
        g.setColor(new Color(50, 35, 25));
        g.fill(new Ellipse2D.Double(w * 0.29, h * 0.12, w * 0.42, h * 0.16));
        g.dispose();
        return im;
    }

    static byte[] png(BufferedImage im) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(im, "png", out);
        return out.toByteArray();
    }

    static byte[] jpeg(BufferedImage im) throws IOException {
        BufferedImage rgb = new BufferedImage(im.getWidth(), im.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = rgb.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, im.getWidth(), im.getHeight());
        g.drawImage(im, 0, 0, null);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(rgb, "jpg", out);
        return out.toByteArray();
    }

    static String sniff(byte[] d) {
        if (d.length > 2 && (d[0] & 0xff) == 0xff && (d[1] & 0xff) == 0xd8) return "image/jpeg";
        if (d.length > 4 && (d[0] & 0xff) == 0x89 && d[1] == 'P') return "image/png";
        return "application/octet-stream";
    }

    // ---------------------------------------------------------------- background removal

    /** Scales down to at most maxPixels pixels (remove.bg-like sizes: preview/small/regular 0.25 MP, medium 1.5 MP, hd 4 MP, full/auto 10 MP). */
    static BufferedImage fit(BufferedImage im, long maxPixels) {
        long n = (long) im.getWidth() * im.getHeight();
        if (n <= maxPixels) return im;
        double s = Math.sqrt((double) maxPixels / n);
        int w = Math.max(1, (int) (im.getWidth() * s)), h = Math.max(1, (int) (im.getHeight() * s));
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = gfx(out);
        g.drawImage(im, 0, 0, w, h, null);
        g.dispose();
        return out;
    }

    /**
     * Estimates the background colour and its spread from the top, left and right border bands (the
     * bottom one is left out: shoulders usually touch it), flood-fills from all four image edges over
     * pixels near that colour and makes them transparent (the cut edge half transparent).
     * Returns null when nobody is left: almost everything removed, or nothing stands out.
     */
    public static BufferedImage cutOut(BufferedImage src) {
        int w = src.getWidth(), h = src.getHeight(), n = w * h, band = Math.max(1, Math.min(w, h) / 50);
        int[] px = src.getRGB(0, 0, w, h, null, 0, w);
        List<Integer> border = new ArrayList<>();
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                if (x < band || y < band || x >= w - band) border.add(px[y * w + x]);
        int[] bg = new int[3];
        for (int c = 0; c < 3; c++) {
            int shift = 16 - 8 * c;
            int[] v = border.stream().mapToInt(p -> (p >> shift) & 0xff).sorted().toArray();
            bg[c] = v[v.length / 2];
        }
        float[] d = new float[n];
        for (int i = 0; i < n; i++) {
            int dr = ((px[i] >> 16) & 0xff) - bg[0], dg = ((px[i] >> 8) & 0xff) - bg[1], db = (px[i] & 0xff) - bg[2];
            d[i] = (float) Math.sqrt(dr * dr + dg * dg + db * db);
        }
        double[] bd = border.stream().mapToDouble(p -> {
            int dr = ((p >> 16) & 0xff) - bg[0], dg = ((p >> 8) & 0xff) - bg[1], db = (p & 0xff) - bg[2];
            return Math.sqrt(dr * dr + dg * dg + db * db);
        }).sorted().toArray();
        double t = Math.max(25, Math.min(80, bd[(int) (bd.length * 0.75)] * 2 + 18));
        boolean[] gone = new boolean[n];
        int[] queue = new int[n];
        int head = 0, tail = 0;
        for (int i = 0; i < n; i++) {
            int x = i % w, y = i / w;
            if ((x == 0 || y == 0 || x == w - 1 || y == h - 1) && d[i] < t) { gone[i] = true; queue[tail++] = i; }
        }
        while (head < tail) {
            int i = queue[head++], x = i % w, y = i / w;
            int[] next = {x > 0 ? i - 1 : -1, x < w - 1 ? i + 1 : -1, y > 0 ? i - w : -1, y < h - 1 ? i + w : -1};
            for (int j : next) if (j >= 0 && !gone[j] && d[j] < t) { gone[j] = true; queue[tail++] = j; }
        }
        int standOut = 0;
        for (float v : d) if (v >= 2 * t) standOut++;
        if (tail > n * 0.97 || standOut < n * 0.01) return null;
        int[] out = new int[n];
        for (int i = 0; i < n; i++) {
            if (gone[i]) continue;
            int x = i % w, y = i / w;
            boolean edge = (x > 0 && gone[i - 1]) || (x < w - 1 && gone[i + 1]) || (y > 0 && gone[i - w]) || (y < h - 1 && gone[i + w]);
            int a = edge ? (int) (255 * Math.min(1.0, 0.5 + (d[i] - t) / (2 * t))) : 255;
            out[i] = (a << 24) | (px[i] & 0xffffff);
        }
        BufferedImage res = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        res.setRGB(0, 0, w, h, out, 0, w);
        return res;
    }

    // ---------------------------------------------------------------- PDF, HTML and JSON by hand

    /** A two-page PDF: the lines of text, then the print sheet with its cells, both in Helvetica. */
    static byte[] pdf(List<String> lines, String sheetTitle, Layout l) {
        StringBuilder p1 = new StringBuilder("BT /F1 18 Tf 56 780 Td (" + pdfText(lines.get(0)) + ") Tj /F1 11 Tf");
        for (int i = 1; i < lines.size(); i++) p1.append(" 0 -18 Td (").append(pdfText(lines.get(i))).append(") Tj");
        p1.append(" ET");
        double k = 72.0 / DPI, ox = (842 - SHEET_W * k) / 2, oy = (595 - SHEET_H * k) / 2 - 10;
        StringBuilder p2 = new StringBuilder("BT /F1 14 Tf 56 550 Td (" + pdfText(sheetTitle) + ") Tj ET 0.5 G 1 w ");
        p2.append(String.format(Locale.ROOT, "%.2f %.2f %.2f %.2f re S 0.80 0.88 0.96 rg", ox, oy, SHEET_W * k, SHEET_H * k));
        for (int[] c : l.cells())
            p2.append(String.format(Locale.ROOT, " %.2f %.2f %.2f %.2f re B", ox + c[0] * k, oy + (SHEET_H - c[1] - l.ch()) * k, l.cw() * k, l.ch() * k));
        String font = "/Resources << /Font << /F1 7 0 R >> >>";
        String[] objs = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R 5 0 R] /Count 2 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] " + font + " /Contents 4 0 R >>", pdfStream(p1.toString()),
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 842 595] " + font + " /Contents 6 0 R >>", pdfStream(p2.toString()),
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>"};
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objs.length];
        for (int i = 0; i < objs.length; i++) {
            offsets[i] = out.length();   // all ASCII, so characters are bytes
            out.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int xref = out.length();
        out.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) out.append(String.format("%010d 00000 n \n", off));
        out.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.US_ASCII);
    }

    private static String pdfStream(String s) { return "<< /Length " + s.length() + " >>\nstream\n" + s + "\nendstream"; }

    private static String pdfText(String s) {
        return s.replaceAll("[^\\x20-\\x7e]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
    }

    private static Res html(int code, String title, String body) {
        String doc = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
                + "<title>" + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
        return new Res(code, "text/html; charset=utf-8", doc.getBytes(UTF8), Map.of());
    }

    private static String a(String href, String text) { return "<a href=\"" + esc(href) + "\">" + esc(text) + "</a>"; }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String enc(String s) { return URLEncoder.encode(s, UTF8); }

    private static Res text(int code, String s) { return new Res(code, "text/plain; charset=utf-8", s.getBytes(UTF8), Map.of()); }

    private static Res json(Object o) { return json(200, o); }

    private static Res json(int code, Object o) {
        StringBuilder sb = new StringBuilder();
        writeJson(sb, o);
        return new Res(code, "application/json; charset=utf-8", sb.toString().getBytes(UTF8), Map.of());
    }

    /** An ordered JSON object from alternating keys and values. */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static void writeJson(StringBuilder sb, Object o) {
        if (o == null) {
            sb.append("null");
        } else if (o instanceof Map<?, ?> m) {
            sb.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : m.entrySet()) {
                sb.append(sep);
                writeJson(sb, String.valueOf(e.getKey()));
                sb.append(':');
                writeJson(sb, e.getValue());
                sep = ",";
            }
            sb.append('}');
        } else if (o instanceof Collection<?> c) {
            sb.append('[');
            String sep = "";
            for (Object e : c) { sb.append(sep); writeJson(sb, e); sep = ","; }
            sb.append(']');
        } else if (o instanceof Number || o instanceof Boolean) {
            sb.append(o);
        } else {
            sb.append('"');
            for (char ch : o.toString().toCharArray()) {
                switch (ch) {
                    case '"' -> sb.append("\\\"");
                    case '\\' -> sb.append("\\\\");
                    case '\n' -> sb.append("\\n");
                    case '\r' -> sb.append("\\r");
                    case '\t' -> sb.append("\\t");
                    default -> { if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch)); else sb.append(ch); }
                }
            }
            sb.append('"');
        }
    }

    private static int toInt(String s) {
        try { return Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return 0; }
    }

    private static String num(double d) { return BigDecimal.valueOf(d).stripTrailingZeros().toPlainString(); }
}
