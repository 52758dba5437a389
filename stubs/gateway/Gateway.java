package gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A STAND-IN for the transcoding gateway that the phone browser talks to. The real gateway cannot
 * be had, so this small server plays its part on this machine only (127.0.0.1): it takes the
 * browser's request, fetches the page over HTTP from this machine, lays it out and answers with the
 * binary page stream of shared/wire-format.md (what unnamed.ConfigCodec reads). It also serves a
 * small sample site under /site/ to browse. It is test equipment, not phone code.
 *
 * Start: java -cp CLASSES gateway.Gateway PORT [SITE_DIR]   (SITE_DIR defaults to stubs/site)
 * The sample site is then http://127.0.0.1:PORT/site/ (index.html).
 *
 * THE REQUEST (what the client's Connection sends):
 *   HTTP POST to path "/" with Content-Type application/x-www-form-urlencoded; names and values
 *   are percent-encoded UTF-8. A name may repeat (thumbnails' url). A GET of "/?..." with the same
 *   fields in the query string is read the same way (handy for trying it by hand).
 *
 *   Page request:
 *     url      absolute http URL of the page (required; only this machine's hosts are fetched:
 *              127.x.x.x, localhost, ::1)
 *     method   GET or POST (default GET)
 *     charset  the page's encoding when the page itself declares none (default utf-8)
 *     width    screen width in pixels that lines are broken to (default 240)
 *     data     form submissions: the form's fields as an urlencoded query string; sent as the
 *              POST body, or appended to the url's query for GET
 *     referer  optional, passed on as the Referer header
 *   A form with files: the fields above in the query string of a POST to "/?...", whose body is
 *   the form as multipart/form-data (files included) with that Content-Type; the body is passed on
 *   to the page as it is, with the same Content-Type.
 *   Answer: the page stream (Content-Type application/octet-stream): record 20011, media
 *   "media:xhtml", op 32, op 39, body ops, op 112, resource packets (10010, name = image id;
 *   10015 for an animated GIF: see Transcoder.toAnimation), -1.
 *   An unreachable page or an HTTP error gives an ordinary page that says so. A plain-text page
 *   is shown as text, an image as an image page; an attachment (Content-Disposition) or any other
 *   type gives a download page (see download below).
 *
 *   Command request: command=NAME plus the command's own fields (width may come along too):
 *     favo_fn                   page telling how many favourites are kept, links u:bsu / u:bsd
 *     uploadfavo_fn             protocol, favoData, favoData2, favoData3, ...: the exported
 *                               favourites text in chunks; kept in memory (replaces the old)
 *     downloadfavo_fn           page with one op 34 "favorec" per kept chunk, value as uploaded
 *     download                  url, ref: page with op 34 dwurl, dwfilename, dwreferer, dwcookie
 *                               (dwcookie last: it starts the download in the client)
 *     saveto                    page_url, img_url or link_url: the same, for that file
 *     fullimg                   url, zoom: page holding the image scaled by zoom; zoom is a
 *                               percent (10..500); the client's level codes (1 + 2 * list
 *                               index) map as 1 -> 100, 3 -> 300, 5 -> 500, 999 -> 100 (as
 *                               is), 99 -> fit the width
 *     delck                     forgets all cookies the gateway keeps for the client
 *     thumbnails                url (repeated), optional w, h: the kind-98 reply (below)
 *   A request body that is not a form and starts with byte 97 (PageHistory.exportData's header
 *   97,0,11,0 + 12 bytes, then a message as ConfigCodec.writeMessage writes it, unencoded or after
 *   Codec.encode's marker byte 1) is a
 *   thumbnail request too: every http(s) URL string in the message is answered.
 *   Thumbnail reply (ConfigCodec.readResponse, kind 98): u1 98, u1 0, u1 0, u1 200, 12 zero
 *   bytes, then field 1 repeated, each a message {1: width, 2: height, 3: "png", 4: url,
 *   5: PNG bytes (a plain blank image)}.
 *
 *   Config request (UrlSafeManager's start-up request): a body that is not a form and starts with
 *   byte 91 (header 91,0,11,0 + 12 bytes, then the message, after Codec.encode's marker byte 1):
 *   {1: client version, 2: remote tag, 3: locale, 4: width, 5 repeated: {1: name, 2: version}
 *   of the resources the client holds}. Config reply (ConfigCodec.readResponse, kind 92): u1 92,
 *   u1 0, u1 0, u1 200, 12 zero bytes, then {1 repeated resource {1: name, 2: version, 3: max age
 *   s, 4: text (1), 5: 0, 6: 0, 8: bytes}, 2: tag, 3: web root, 5: report url, 6: referrer url, 9 repeated
 *   {1: name, 2: value}}, from the small config file stubs/gateway/config.txt (the SITE_DIR's
 *   sibling gateway/config.txt, or the system property gateway.config). Its resources:
 *   "iu_url_input" = the search engines {1 repeated {1: label, 2: template}}, "url_safe" = the
 *   safety check address (text), "share" = the share address (text), "speed_dial" = the speed
 *   dial's default entries (text), "shortcut_info" and "ver_info" = the help page's sections (text), each "landing" line's landing page (named by it: {1 title, 2
 *   repeated {1 text, 2 address}}), "reslist" = the hosts {1 repeated {1: name, 2: host, 3: max
 *   age}} (with the gateway itself, the client trusts their pages). A resource the client holds in the same version is left out.
 *
 * Cookies: kept per host in memory (Set-Cookie of fetched pages -> Cookie of later fetches).
 * Optional system property gateway.downloadType: when set, download pages send op 34
 * download_type with that value before dwurl (the client starts downloads only for the values it
 * knows).
 */
public final class Gateway {
    static final int DEFAULT_WIDTH = 240;

    /** host -> (cookie name -> value). */
    private final Map<String, Map<String, String>> cookies = new HashMap<String, Map<String, String>>();
    private final List<String> favourites = new ArrayList<String>();
    /** The config file of the kind-92 answer. */
    File configFile = new File("stubs/gateway/config.txt");

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: gateway.Gateway PORT [SITE_DIR]");
            System.exit(2);
        }
        int port = Integer.parseInt(args[0]);
        File site = new File(args.length > 1 ? args[1] : "stubs/site");
        InetAddress loopback = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
        HttpServer server = HttpServer.create(new InetSocketAddress(loopback, port), 50);
        final Gateway gateway = new Gateway();
        gateway.configFile = new File(System.getProperty("gateway.config",
                new File(site.getAbsoluteFile().getParentFile(), "gateway/config.txt").getPath()));
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                gateway.handle(ex);
            }
        });
        server.createContext("/site/", new Site(site));
        // several threads: the gateway fetches from its own /site/ while answering
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.start();
        System.out.println("gateway stand-in on http://127.0.0.1:" + server.getAddress().getPort()
                + "/  sample site: http://127.0.0.1:" + server.getAddress().getPort() + "/site/");
    }

    // ---- the request ----

    void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            boolean form = type != null && type.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded");
            if (!form && body.length > 0 && body[0] == 97) {
                reply(ex, 200, "application/octet-stream", thumbnails(urlsInMessage(body), 40, 40));
                return;
            }
            String site = "http://127.0.0.1:" + ex.getLocalAddress().getPort() + "/site/";
            if (!form && body.length > 0 && body[0] == 91) {
                reply(ex, 200, "application/octet-stream", config(heldResources(body), site));
                return;
            }
            Map<String, List<String>> fields = new LinkedHashMap<String, List<String>>();
            parseQuery(ex.getRequestURI().getRawQuery(), fields);
            if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
                // a form with files: the fields above came in the query, the body is the form
                // itself, passed on to the site as it is
                fields.put("data", new ArrayList<String>(java.util.Arrays.asList(new String(body, StandardCharsets.ISO_8859_1))));
                fields.put("enctype", new ArrayList<String>(java.util.Arrays.asList(type)));
            } else {
                parseQuery(new String(body, StandardCharsets.ISO_8859_1), fields);
            }
            if (!ex.getRequestURI().getPath().equals("/") || fields.isEmpty()) {
                reply(ex, 404, "text/plain; charset=utf-8", PageWriter.utf8(
                        "Gateway stand-in: POST url=...&method=GET&width=240 (or command=...) to /\n"));
                return;
            }
            int width = Transcoder.number(first(fields, "width"), DEFAULT_WIDTH);
            byte[] answer;
            String command = first(fields, "command");
            if (command != null && command.length() > 0) {
                answer = command(command, fields, width);
            } else {
                answer = page(fields, width, site);
            }
            if (String.valueOf(first(fields, "url")).endsWith("/site/slow")) {
                replySlowly(ex, answer);
            } else {
                reply(ex, 200, "application/octet-stream", answer);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(ex, 200, "application/octet-stream", message(DEFAULT_WIDTH, "Gateway error", String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private byte[] page(Map<String, List<String>> fields, int width, String site) throws IOException {
        String url = first(fields, "url");
        String method = first(fields, "method");
        method = method != null && method.equalsIgnoreCase("POST") ? "POST" : "GET";
        String data = first(fields, "data");
        String charset = first(fields, "charset");
        if (url == null || url.length() == 0) {
            return message(width, "No address", "The request names no url.");
        }
        if (url.startsWith("t:cp:") || url.startsWith("t:acp:")) {
            // the browser's prompt page (its action 54, and the timed one): the config's "prompt"
            url = configValue("prompt", site);
        }
        if (method.equals("GET") && data != null && data.length() > 0) {
            url = url + (url.indexOf('?') < 0 ? "?" : "&") + data;
            data = null;
        }
        Fetched f = fetch(url, method, data, first(fields, "enctype"), first(fields, "referer"));
        if (f.error != null) {
            return message(width, "Page not available", url + " could not be fetched: " + f.error);
        }
        if (f.status >= 400) {
            return message(width, "HTTP error " + f.status, url + " answered with status " + f.status + ".");
        }
        String type = f.contentType == null ? "" : f.contentType.toLowerCase(Locale.ROOT);
        if (f.disposition != null && f.disposition.toLowerCase(Locale.ROOT).startsWith("attachment")) {
            return downloadPage(f.url, first(fields, "referer"), width);
        }
        if (type.startsWith("image/")) {
            return imagePage(f.url, f.body, 100, width);
        }
        if (type.startsWith("text/plain")) {
            PageWriter page = new PageWriter(width);
            page.setTitle(fileName(f.url));
            for (String line : decode(f, charset).split("\r?\n", -1)) {
                page.text(line, 0);
                page.lineBreak();
            }
            return page.toStream();
        }
        if (type.length() == 0 || type.contains("html") || type.contains("xml")) {
            PageWriter page = new PageWriter(width);
            new Transcoder(this, page, f.url).render(decode(f, charset));
            if (page.getTitle().length() == 0) {
                page.setTitle(f.url);
            }
            return page.toStream();
        }
        return downloadPage(f.url, first(fields, "referer"), width);
    }

    // ---- server commands ----

    private byte[] command(String name, Map<String, List<String>> fields, int width) {
        if (name.equals("favo_fn")) {
            PageWriter page = new PageWriter(width);
            page.setTitle("Favourites");
            synchronized (favourites) {
                page.text("Favourites kept on the gateway: " + countFavourites() + ".", 0);
            }
            page.blockGap();
            page.beginLink("u:bsu");
            page.text("Upload favourites", 0);
            page.endLink();
            page.lineBreak();
            page.beginLink("u:bsd");
            page.text("Download favourites", 0);
            page.endLink();
            return page.toStream();
        }
        if (name.equals("uploadfavo_fn")) {
            synchronized (favourites) {
                favourites.clear();
                String chunk = first(fields, "favoData");
                for (int i = 2; chunk != null; i++) {
                    favourites.add(chunk);
                    chunk = first(fields, "favoData" + i);
                }
                return message(width, "Favourites", "Favourites uploaded: " + countFavourites() + ".");
            }
        }
        if (name.equals("downloadfavo_fn")) {
            PageWriter page = new PageWriter(width);
            page.setTitle("Favourites");
            synchronized (favourites) {
                if (favourites.isEmpty()) {
                    page.text("No favourites are kept on the gateway.", 0);
                } else {
                    page.text("Favourites sent: " + countFavourites() + ".", 0);
                    for (String chunk : favourites) {
                        page.command("favorec", chunk);
                    }
                }
            }
            return page.toStream();
        }
        if (name.equals("download")) {
            return downloadPage(first(fields, "url"), first(fields, "ref"), width);
        }
        if (name.equals("saveto")) {
            String file = first(fields, "img_url");
            if (file == null || file.length() == 0) {
                file = first(fields, "link_url");
            }
            return downloadPage(file, first(fields, "page_url"), width);
        }
        if (name.equals("fullimg")) {
            String url = first(fields, "url");
            Fetched f = fetch(url, "GET", null, null);
            if (f.error != null || f.status >= 400) {
                return message(width, "Image not available", url + ": " + (f.error != null ? f.error : "status " + f.status));
            }
            return imagePage(f.url, f.body, Transcoder.number(first(fields, "zoom"), 100), width);
        }
        if (name.equals("delck")) {
            synchronized (cookies) {
                cookies.clear();
            }
            return message(width, "Cookies", "The cookies kept on the gateway have been deleted.");
        }
        if (name.equals("thumbnails")) {
            List<String> urls = fields.get("url");
            return thumbnails(urls == null ? new ArrayList<String>() : urls,
                    Transcoder.number(first(fields, "w"), 64), Transcoder.number(first(fields, "h"), 48));
        }
        return message(width, "Unknown command", "The gateway stand-in has no command \"" + name + "\".");
    }

    private int countFavourites() {
        int n = 0;
        for (String chunk : favourites) {
            for (String record : chunk.split("`")) {
                if (record.length() > 0 && Character.isDigit(record.charAt(0))) {
                    n++;
                }
            }
        }
        return n;
    }

    /** A page whose op 34 commands make the client download the file. */
    private byte[] downloadPage(String url, String referer, int width) {
        PageWriter page = new PageWriter(width);
        if (url == null || url.length() == 0) {
            return message(width, "Download", "The request names no file.");
        }
        String file = fileName(url);
        page.setTitle("Download");
        page.text("Download: " + file, 0);
        String type = System.getProperty("gateway.downloadType");
        if (type != null && type.length() > 0) {
            page.command("download_type", type);
        }
        String cookie = cookieHeader(url);
        // The client's own download link (ext:add_dl/url||referer||cookie||name, the form its
        // writeDownloadPage builds, each field escaped as its joinFields does): following it opens
        // the save form without a download_type.
        page.lineBreak();
        page.beginLink("ext:add_dl/" + linkField(url) + "||" + linkField(referer) + "||" + linkField(cookie) + "||" + linkField(file));
        page.text(file, 0);
        page.endLink();
        page.command("dwurl", url);
        page.command("dwfilename", file);
        page.command("dwreferer", referer == null ? "" : referer);
        page.command("dwcookie", cookie);
        return page.toStream();
    }

    /** A field of the download link: a space, control character, '%' or '+' as %XX (as StringUtil.encode). */
    static String linkField(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : (s == null ? "" : s).toCharArray()) {
            sb.append(c <= ' ' || c == '%' || c == '+' ? String.format("%%%02X", (int) c) : String.valueOf(c));
        }
        return sb.toString();
    }

    /** A page holding one image, scaled by zoom (see the class comment for the codes). */
    private byte[] imagePage(String url, byte[] data, int zoom, int width) {
        BufferedImage img = Transcoder.readImage(data);
        if (img == null) {
            return message(width, "Image", url + " is not an image that the gateway can read.");
        }
        int percent;
        switch (zoom) {
            case 1: percent = 100; break;
            case 3: percent = 300; break;
            case 5: percent = 500; break;
            case 999: percent = 100; break;
            case 99: percent = (width - 2 * PageWriter.MARGIN) * 100 / img.getWidth(); break;
            default: percent = Math.max(10, Math.min(500, zoom));
        }
        int w = Math.max(1, img.getWidth() * percent / 100);
        int h = Math.max(1, img.getHeight() * percent / 100);
        if (w > 3900) {
            h = Math.max(1, h * 3900 / w);
            w = 3900;
        }
        PageWriter page = new PageWriter(Math.max(width, w + 2 * PageWriter.MARGIN));
        page.setTitle(fileName(url));
        page.image(Transcoder.toPng(img, w, h), w, h, fileName(url), url);
        return page.toStream();
    }

    /** An ordinary page that says something: op 32, 39, 1..., 112. */
    static byte[] message(int width, String title, String text) {
        PageWriter page = new PageWriter(width);
        page.setTitle(title);
        page.text(title, PageWriter.BOLD);
        page.blockGap();
        page.text(text, 0);
        return page.toStream();
    }

    /** The kind-98 reply: each URL gets a plain blank PNG. */
    static byte[] thumbnails(List<String> urls, int w, int h) {
        BufferedImage blank = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = blank.getGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, w, h);
        g.dispose();
        byte[] png = Transcoder.toPng(blank, w, h);
        ByteArrayOutputStream all = replyHead(98);
        for (String url : urls) {
            ByteArrayOutputStream entry = new ByteArrayOutputStream();
            varintField(entry, 1, w);
            varintField(entry, 2, h);
            bytesField(entry, 3, PageWriter.utf8("png"));
            bytesField(entry, 4, PageWriter.utf8(url));
            bytesField(entry, 5, png);
            bytesField(all, 1, entry.toByteArray());
        }
        return all.toByteArray();
    }

    /** The start of a kind-n reply: u1 n, u1 0, u1 0, u1 200 (status), then 12 zero bytes. */
    private static ByteArrayOutputStream replyHead(int kind) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(kind);
        out.write(0);
        out.write(0);
        out.write(200);
        out.write(new byte[12], 0, 12);
        return out;
    }

    /** The value of the config file's first line "name=value" ({site} replaced), or "". */
    String configValue(String name, String site) throws IOException {
        for (String line : java.nio.file.Files.readAllLines(configFile.toPath(), StandardCharsets.UTF_8)) {
            if (line.startsWith(name + "=")) {
                return line.substring(name.length() + 1).trim().replace("{site}", site);
            }
        }
        return "";
    }

    /** The config lines sent as text resources of their name. */
    static final List<String> TEXT_RESOURCES = java.util.Arrays.asList("url_safe", "share", "speed_dial", "shortcut_info", "ver_info");

    /** The kind-92 reply from the config file; resources held in the same version are left out. */
    byte[] config(Map<String, String> held, String site) throws IOException {
        List<String> lines = java.nio.file.Files.readAllLines(configFile.toPath(), StandardCharsets.UTF_8);
        ByteArrayOutputStream all = replyHead(92);
        ByteArrayOutputStream engines = new ByteArrayOutputStream();
        ByteArrayOutputStream rest = new ByteArrayOutputStream();
        ByteArrayOutputStream hosts = new ByteArrayOutputStream();
        Map<String, String> texts = new java.util.LinkedHashMap<String, String>();
        for (String line : lines) {
            int eq = line.indexOf('=');
            if (line.startsWith("#") || eq < 0 || line.startsWith("prompt=")) {
                continue;
            }
            String name = line.substring(0, eq).trim();
            String value = line.substring(eq + 1).trim().replace("{site}", site);
            if (name.equals("engine")) {
                int bar = value.indexOf('|');
                ByteArrayOutputStream engine = new ByteArrayOutputStream();
                bytesField(engine, 1, PageWriter.utf8(value.substring(0, bar)));
                bytesField(engine, 2, PageWriter.utf8(value.substring(bar + 1)));
                bytesField(engines, 1, engine.toByteArray());
            } else if (name.equals("host")) {
                int bar = value.indexOf('|');
                ByteArrayOutputStream host = new ByteArrayOutputStream();
                bytesField(host, 1, PageWriter.utf8(value.substring(0, bar)));
                bytesField(host, 2, PageWriter.utf8(value.substring(bar + 1)));
                varintField(host, 3, 86400);
                bytesField(hosts, 1, host.toByteArray());
            } else if (TEXT_RESOURCES.contains(name)) {
                texts.put(name, value);
            } else if (name.equals("landing")) {
                // NAME|title|text>address|text ...: the landing page record {1 title, 2 repeated {1 text, 2 address}}
                String[] parts = value.split("\\|");
                ByteArrayOutputStream lp = new ByteArrayOutputStream();
                bytesField(lp, 1, PageWriter.utf8(parts.length > 1 ? parts[1] : ""));
                for (int i = 2; i < parts.length; i++) {
                    int gt = parts[i].indexOf('>');
                    ByteArrayOutputStream entry = new ByteArrayOutputStream();
                    bytesField(entry, 1, PageWriter.utf8(gt < 0 ? parts[i] : parts[i].substring(0, gt)));
                    if (gt >= 0) {
                        bytesField(entry, 2, PageWriter.utf8(parts[i].substring(gt + 1)));
                    }
                    bytesField(lp, 2, entry.toByteArray());
                }
                resource(all, held, parts[0], lp.toByteArray(), 0);
            } else if (name.equals("tag") || name.equals("webroot") || name.equals("report") || name.equals("referrer")) {
                if (value.length() > 0) {
                    bytesField(rest, name.equals("tag") ? 2 : name.equals("webroot") ? 3 : name.equals("report") ? 5 : 6, PageWriter.utf8(value));
                }
            } else {
                ByteArrayOutputStream pair = new ByteArrayOutputStream();
                bytesField(pair, 1, PageWriter.utf8(name));
                bytesField(pair, 2, PageWriter.utf8(value));
                bytesField(rest, 9, pair.toByteArray());
            }
        }
        resource(all, held, "iu_url_input", engines.toByteArray(), 0);
        resource(all, held, "reslist", hosts.toByteArray(), 0);
        for (Map.Entry<String, String> text : texts.entrySet()) {
            resource(all, held, text.getKey(), PageWriter.utf8(text.getValue()), 1);
        }
        byte[] r = rest.toByteArray();
        all.write(r, 0, r.length);
        return all.toByteArray();
    }

    private static void resource(ByteArrayOutputStream out, Map<String, String> held, String name, byte[] data, int text) {
        String version = String.format("%08x", java.util.Arrays.hashCode(data));
        if (version.equals(held.get(name))) {
            return;
        }
        ByteArrayOutputStream r = new ByteArrayOutputStream();
        bytesField(r, 1, PageWriter.utf8(name));
        bytesField(r, 2, PageWriter.utf8(version));
        varintField(r, 3, 86400);
        varintField(r, 4, text);
        varintField(r, 5, 0);
        varintField(r, 6, 0);
        bytesField(r, 8, data);
        bytesField(out, 1, r.toByteArray());
    }

    /** The {name: version} pairs (field 5) of a config request. */
    static Map<String, String> heldResources(byte[] body) {
        Map<String, String> held = new HashMap<String, String>();
        int[] p = {body.length > 16 && body[16] == 1 ? 17 : 16};
        try {
            while (p[0] < body.length) {
                int key = readVarint(body, p);
                int type = key & 7;
                if (type == 0) {
                    readVarint(body, p);
                } else if (type == 2) {
                    int len = readVarint(body, p);
                    int end = p[0] + len;
                    if ((key >>> 3) == 5) {
                        String[] pair = new String[2];
                        int[] q = {p[0]};
                        while (q[0] < end) {
                            int k = readVarint(body, q);
                            int l = readVarint(body, q);
                            if ((k >>> 3) <= 2) {
                                pair[(k >>> 3) - 1] = new String(body, q[0], l, StandardCharsets.UTF_8);
                            }
                            q[0] += l;
                        }
                        if (pair[0] != null) {
                            held.put(pair[0], pair[1]);
                        }
                    }
                    p[0] = end;
                } else {
                    break;
                }
            }
        } catch (RuntimeException e) {
            // what was read so far
        }
        return held;
    }

    private static void varintField(ByteArrayOutputStream out, int field, int value) {
        varint(out, field << 3);
        varint(out, value);
    }

    private static void bytesField(ByteArrayOutputStream out, int field, byte[] data) {
        varint(out, (field << 3) | 2);
        varint(out, data.length);
        out.write(data, 0, data.length);
    }

    private static void varint(ByteArrayOutputStream out, int v) {
        while ((v & ~0x7F) != 0) {
            out.write((v & 0x7F) | 0x80);
            v >>>= 7;
        }
        out.write(v);
    }

    /** Every http(s) URL string in a binary thumbnail request (16-byte header, then the message). */
    static List<String> urlsInMessage(byte[] body) {
        List<String> urls = new ArrayList<String>();
        if (body.length > 16) {
            // the client's Codec.encode puts its marker byte 1 (stored as is) before the message
            walkMessage(body, body[16] == 1 ? 17 : 16, body.length, urls, 0);
        }
        return urls;
    }

    /** Walks a protobuf-like message; false when it does not parse. */
    private static boolean walkMessage(byte[] b, int from, int to, List<String> urls, int depth) {
        int[] p = {from};
        List<String> found = new ArrayList<String>();
        try {
            while (p[0] < to) {
                int key = readVarint(b, p);
                switch (key & 7) {
                    case 0: readVarint(b, p); break;
                    case 1: p[0] += 8; break;
                    case 5: p[0] += 4; break;
                    case 2: {
                        int len = readVarint(b, p);
                        if (len < 0 || p[0] + len > to) {
                            return false;
                        }
                        String s = new String(b, p[0], len, StandardCharsets.UTF_8);
                        if (s.startsWith("http://") || s.startsWith("https://")) {
                            found.add(s);
                        } else if (depth < 8) {
                            walkMessage(b, p[0], p[0] + len, found, depth + 1);
                        }
                        p[0] += len;
                        break;
                    }
                    default: return false;
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            return false;
        }
        if (p[0] != to) {
            return false;
        }
        urls.addAll(found);
        return true;
    }

    private static int readVarint(byte[] b, int[] p) {
        int v = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            int c = b[p[0]++] & 0xFF;
            v |= (c & 0x7F) << shift;
            if ((c & 0x80) == 0) {
                return v;
            }
        }
        return v;
    }

    // ---- fetching from this machine ----

    static final class Fetched {
        int status;
        String contentType;
        String disposition;
        byte[] body = new byte[0];
        String url;
        String error;
    }

    Fetched fetch(String url, String method, String data, String referer) {
        return fetch(url, method, data, null, referer);
    }

    /** type: the Content-Type of a POST's data (null: urlencoded). */
    Fetched fetch(String url, String method, String data, String type, String referer) {
        Fetched f = new Fetched();
        f.url = url;
        try {
            for (int hop = 0; hop < 6; hop++) {
                URL u = new URL(f.url);
                if (!u.getProtocol().equals("http") || !isLoopback(u.getHost())) {
                    f.error = "this gateway stand-in only fetches http pages from this machine";
                    return f;
                }
                HttpURLConnection c = (HttpURLConnection) u.openConnection();
                c.setInstanceFollowRedirects(false);
                c.setConnectTimeout(5000);
                c.setReadTimeout(15000);
                c.setRequestMethod(method);
                c.setRequestProperty("User-Agent", "gateway-stand-in");
                String cookie = cookieHeader(f.url);
                if (cookie.length() > 0) {
                    c.setRequestProperty("Cookie", cookie);
                }
                if (referer != null && referer.length() > 0) {
                    c.setRequestProperty("Referer", referer);
                }
                if (method.equals("POST")) {
                    byte[] out = (data == null ? "" : data).getBytes(StandardCharsets.ISO_8859_1);
                    c.setDoOutput(true);
                    c.setRequestProperty("Content-Type", type != null ? type : "application/x-www-form-urlencoded");
                    OutputStream os = c.getOutputStream();
                    os.write(out);
                    os.close();
                }
                f.status = c.getResponseCode();
                for (Map.Entry<String, List<String>> h : c.getHeaderFields().entrySet()) {
                    if ("set-cookie".equalsIgnoreCase(h.getKey())) {
                        storeCookies(u.getHost(), h.getValue());
                    }
                }
                String location = c.getHeaderField("Location");
                if (f.status >= 300 && f.status < 400 && location != null) {
                    c.disconnect();
                    f.url = new URI(f.url).resolve(location).toString();
                    method = "GET";
                    data = null;
                    continue;
                }
                f.contentType = c.getContentType();
                f.disposition = c.getHeaderField("Content-Disposition");
                InputStream in = f.status >= 400 ? c.getErrorStream() : c.getInputStream();
                f.body = in == null ? new byte[0] : readAll(in);
                c.disconnect();
                return f;
            }
            f.error = "too many redirects";
        } catch (Exception e) {
            f.error = e.toString();
        }
        return f;
    }

    static boolean isLoopback(String host) {
        return host.equals("localhost") || host.equals("::1") || host.equals("[::1]")
                || host.matches("127\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}");
    }

    private void storeCookies(String host, List<String> setCookies) {
        if (setCookies == null) {
            return;
        }
        synchronized (cookies) {
            Map<String, String> jar = cookies.get(host);
            if (jar == null) {
                jar = new LinkedHashMap<String, String>();
                cookies.put(host, jar);
            }
            for (String sc : setCookies) {
                String[] parts = sc.split(";");
                int eq = parts[0].indexOf('=');
                if (eq <= 0) {
                    continue;
                }
                String name = parts[0].substring(0, eq).trim();
                boolean remove = false;
                for (int i = 1; i < parts.length; i++) {
                    if (parts[i].trim().toLowerCase(Locale.ROOT).replace(" ", "").equals("max-age=0")) {
                        remove = true;
                    }
                }
                if (remove) {
                    jar.remove(name);
                } else {
                    jar.put(name, parts[0].substring(eq + 1).trim());
                }
            }
        }
    }

    /** "a=1; b=2" for the URL's host ("" when none). */
    String cookieHeader(String url) {
        String host;
        try {
            host = new URL(url).getHost();
        } catch (Exception e) {
            return "";
        }
        StringBuilder b = new StringBuilder();
        synchronized (cookies) {
            Map<String, String> jar = cookies.get(host);
            if (jar != null) {
                for (Map.Entry<String, String> e : jar.entrySet()) {
                    if (b.length() > 0) {
                        b.append("; ");
                    }
                    b.append(e.getKey()).append('=').append(e.getValue());
                }
            }
        }
        return b.toString();
    }

    private static final Pattern META_CHARSET = Pattern.compile("charset\\s*=\\s*[\"']?([A-Za-z0-9_.:-]+)",
            Pattern.CASE_INSENSITIVE);

    /** The body as text: the charset of the Content-Type, else of a meta tag, else the request's. */
    private static String decode(Fetched f, String requested) {
        String name = null;
        if (f.contentType != null) {
            Matcher m = META_CHARSET.matcher(f.contentType);
            if (m.find()) {
                name = m.group(1);
            }
        }
        if (name == null) {
            String head = new String(f.body, 0, Math.min(f.body.length, 2048), StandardCharsets.ISO_8859_1);
            Matcher m = META_CHARSET.matcher(head);
            if (m.find()) {
                name = m.group(1);
            }
        }
        if (name == null) {
            name = requested;
        }
        Charset cs = StandardCharsets.UTF_8;
        try {
            if (name != null && name.length() > 0) {
                cs = Charset.forName(name);
            }
        } catch (RuntimeException e) {
            cs = StandardCharsets.UTF_8;
        }
        return new String(f.body, cs);
    }

    static String fileName(String url) {
        String path;
        try {
            path = new URL(url).getPath();
        } catch (Exception e) {
            path = url;
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        try {
            name = URLDecoder.decode(name, "UTF-8");
        } catch (Exception e) {
            // keep it as it is
        }
        return name.length() > 0 ? name : "download";
    }

    // ---- small helpers ----

    static void parseQuery(String query, Map<String, List<String>> into) {
        if (query == null || query.length() == 0) {
            return;
        }
        for (String pair : query.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                name = URLDecoder.decode(name, "UTF-8");
                value = URLDecoder.decode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            } catch (IllegalArgumentException e) {
                // a stray % is kept as it is
            }
            List<String> values = into.get(name);
            if (values == null) {
                values = new ArrayList<String>();
                into.put(name, values);
            }
            values.add(value);
        }
    }

    static String first(Map<String, List<String>> fields, String name) {
        List<String> v = fields.get(name);
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** The sample site's slow page: its answer goes out in ten parts over four seconds. */
    private static void replySlowly(HttpExchange ex, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(200, body.length);
        OutputStream out = ex.getResponseBody();
        for (int i = 0; i < 10; i++) {
            out.write(body, i * body.length / 10, (i + 1) * body.length / 10 - i * body.length / 10);
            out.flush();
            try {
                Thread.sleep(400);
            } catch (InterruptedException e) {
                break;
            }
        }
        out.close();
    }

    static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
