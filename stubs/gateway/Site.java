package gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the transcoding gateway (see Gateway.java): the small sample site that
 * the gateway fetches from, under /site/. Files come from the site folder (stubs/site); three
 * paths are answered here:
 *   /site/echo     a page listing the form fields it received (GET query or POST body, urlencoded
 *                  or multipart/form-data; an uploaded file shows as "name (type, N bytes)")
 *   /site/search   a page echoing the query q
 *   /site/cookies  a page showing the Cookie header it received; it sets a visit counter cookie
 *   /site/slow     a page whose answer the gateway sends over a few seconds (the load progress shows)
 */
final class Site implements HttpHandler {
    private final File root;

    Site(File root) {
        this.root = root;
    }

    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring("/site".length());
            if (path.equals("/echo")) {
                echo(ex);
            } else if (path.equals("/search")) {
                search(ex);
            } else if (path.equals("/cookies")) {
                cookies(ex);
            } else if (path.equals("/slow")) {
                // the gateway sends this page's answer slowly (Gateway.replySlowly)
                StringBuilder lines = new StringBuilder("<p>This page took a few seconds.</p><p><a href=\"/site/\">Home</a></p>");
                for (int i = 1; i <= 150; i++) {
                    lines.append("<p>Line ").append(i).append("</p>");
                }
                html(ex, 200, "Slow page", lines.toString());
            } else {
                file(ex, path);
            }
        } finally {
            ex.close();
        }
    }

    private void file(HttpExchange ex, String path) throws IOException {
        if (path.endsWith("/")) {
            path = path + "index.html";
        }
        File f = new File(root, path);
        String rootPath = root.getCanonicalPath() + File.separator;
        if (!f.getCanonicalPath().startsWith(rootPath) || !f.isFile()) {
            html(ex, 404, "Not found", "<p>There is no page " + Html.escape(path) + " on this site.</p>"
                    + "<p><a href=\"/site/\">Home</a></p>");
            return;
        }
        FileInputStream in = new FileInputStream(f);
        byte[] data = Gateway.readAll(in);
        if (path.endsWith(".txt")) {
            ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + f.getName() + "\"");
        }
        Gateway.reply(ex, 200, typeOf(f.getName()), data);
    }

    private static String typeOf(String name) {
        if (name.endsWith(".html") || name.endsWith(".htm")) {
            return "text/html; charset=utf-8";
        }
        if (name.endsWith(".png")) {
            return "image/png";
        }
        if (name.endsWith(".txt")) {
            return "text/plain; charset=utf-8";
        }
        return "application/octet-stream";
    }

    private Map<String, List<String>> fields(HttpExchange ex) throws IOException {
        Map<String, List<String>> fields = new LinkedHashMap<String, List<String>>();
        Gateway.parseQuery(ex.getRequestURI().getRawQuery(), fields);
        String body = new String(Gateway.readAll(ex.getRequestBody()), StandardCharsets.ISO_8859_1);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0 || !type.toLowerCase(java.util.Locale.ROOT).startsWith("multipart/form-data")) {
            Gateway.parseQuery(body, fields);
            return fields;
        }
        // multipart/form-data: a field's value is its text; a file's is "name (type, N bytes)"
        String boundary = "--" + type.substring(b + 9).replace("\"", "").trim();
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0 || !part.endsWith("\r\n")) {
                continue;
            }
            String head = utf8(part.substring(0, end));
            String value = part.substring(end + 4, part.length() - 2);
            String name = param(head, "name");
            String file = param(head, "filename");
            if (file != null) {
                int t = head.toLowerCase(java.util.Locale.ROOT).indexOf("content-type:");
                String ftype = t < 0 ? "?" : head.substring(t + 13).split("\r\n")[0].trim();
                value = file + " (" + ftype + ", " + value.length() + " bytes)";
            } else {
                value = utf8(value);
            }
            if (name != null) {
                if (!fields.containsKey(name)) {
                    fields.put(name, new java.util.ArrayList<String>());
                }
                fields.get(name).add(value);
            }
        }
        return fields;
    }

    private static String utf8(String latin1) {
        return new String(latin1.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }

    /** The value of a header parameter: name="value". */
    private static String param(String head, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private void echo(HttpExchange ex) throws IOException {
        Map<String, List<String>> fields = fields(ex);
        StringBuilder b = new StringBuilder();
        b.append("<p>Method: ").append(ex.getRequestMethod()).append("</p>");
        if (fields.isEmpty()) {
            b.append("<p>No fields were received.</p>");
        } else {
            b.append("<p>Fields received:</p><ul>");
            for (Map.Entry<String, List<String>> e : fields.entrySet()) {
                for (String v : e.getValue()) {
                    b.append("<li>").append(Html.escape(e.getKey())).append(" = ").append(Html.escape(v)).append("</li>");
                }
            }
            b.append("</ul>");
        }
        b.append("<p><a href=\"form.html\">Back to the form</a> | <a href=\"index.html\">Home</a></p>");
        html(ex, 200, "Form received", b.toString());
    }

    private void search(HttpExchange ex) throws IOException {
        String q = Gateway.first(fields(ex), "q");
        q = q == null ? "" : q;
        String body = "<p>You searched for: <b>" + Html.escape(q) + "</b></p>"
                + "<p>This sample site has no index; the query is only echoed.</p>"
                + "<form action=\"search\" method=\"get\"><input type=\"text\" name=\"q\" value=\""
                + Html.escape(q) + "\"/> <input type=\"submit\" value=\"Search\"/></form>"
                + "<p><a href=\"index.html\">Home</a></p>";
        html(ex, 200, "Search: " + q, body);
    }

    private void cookies(HttpExchange ex) throws IOException {
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        int visits = 0;
        if (cookie != null) {
            for (String part : cookie.split(";")) {
                String p = part.trim();
                if (p.startsWith("visits=")) {
                    visits = Transcoder.number(p.substring(7), 0);
                }
            }
        }
        visits++;
        ex.getResponseHeaders().add("Set-Cookie", "visits=" + visits + "; Path=/");
        String body = "<p>Cookie header received: " + (cookie == null ? "(none)" : Html.escape(cookie)) + "</p>"
                + "<p>Visits counted by the cookie: " + visits + "</p>"
                + "<p><a href=\"cookies\">Again</a> | <a href=\"index.html\">Home</a></p>";
        html(ex, 200, "Cookies", body);
    }

    private static void html(HttpExchange ex, int status, String title, String body) throws IOException {
        String page = "<html><head><title>" + Html.escape(title) + "</title></head><body><h1>"
                + Html.escape(title) + "</h1>" + body + "</body></html>";
        Gateway.reply(ex, status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }
}
