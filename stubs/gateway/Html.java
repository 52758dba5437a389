/*
 * Splits an HTML string into a flat list of tokens in one left-to-right pass. tokenize gathers
 * text until it meets a '<' followed by a letter or '/', hands that tag to readTag (which reports
 * the index after the tag through a one-element array), and passes pending text through decode.
 * Comments and '<!' or '<?' constructs are dropped. After an opening script, style, title or
 * textarea tag, the content up to its closing tag (matched case-insensitively) is taken whole and
 * kept as one decoded text token only for title and textarea; an end-tag token follows when that
 * closing tag exists. Attribute names are lower-cased, only the first of duplicate names is kept,
 * and values are entity-decoded, while escape goes the other way for generated page text.
 */
package gateway;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Part of the stand-in for the transcoding gateway (see Gateway.java): a small, tolerant HTML
 * tokenizer. It yields text and tags (name lower-cased, attributes lower-cased by name, entities
 * decoded), skips comments and doctype, and keeps the content of script, style, title and
 * textarea as one raw text token.
 */
final class Html {
    static final class Token {
        /** null for text. */
        final String tag;
        final boolean end;
        final boolean selfClosing;
        final Map<String, String> attrs;
        final String text;

        Token(String tag, boolean end, boolean selfClosing, Map<String, String> attrs, String text) {
            this.tag = tag;
            this.end = end;
            this.selfClosing = selfClosing;
            this.attrs = attrs;
            this.text = text;
        }

        String attr(String name) {
            return attrs == null ? null : attrs.get(name);
        }

        String attr(String name, String fallback) {
            String v = attr(name);
            return v == null ? fallback : v;
        }

        boolean has(String name) {
            return attrs != null && attrs.containsKey(name);
        }
    }

    private static final Map<String, String> ENTITIES = new HashMap<String, String>();

    static {
        String[] pairs = {"amp", "&", "lt", "<", "gt", ">", "quot", "\"", "apos", "'", "nbsp", "\u00a0",
            "copy", "\u00a9", "reg", "\u00ae", "middot", "\u00b7", "bull", "\u2022", "hellip", "\u2026",
            "mdash", "\u2014", "ndash", "\u2013", "laquo", "\u00ab", "raquo", "\u00bb"};
        for (int i = 0; i < pairs.length; i += 2) {
            ENTITIES.put(pairs[i], pairs[i + 1]);
        }
    }

    static List<Token> tokenize(String html) {
        List<Token> tokens = new ArrayList<Token>();
        int n = html.length();
        int i = 0;
        StringBuilder text = new StringBuilder();
        while (i < n) {
            char c = html.charAt(i);
            if (c != '<' || i + 1 >= n) {
                text.append(c);
                i++;
                continue;
            }
            char d = html.charAt(i + 1);
            if (html.startsWith("<!--", i)) {
                int e = html.indexOf("-->", i + 4);
                i = e < 0 ? n : e + 3;
                continue;
            }
            if (d == '!' || d == '?') {
                int e = html.indexOf('>', i);
                i = e < 0 ? n : e + 1;
                continue;
            }
            if (!(Character.isLetter(d) || d == '/')) {
                text.append(c);
                i++;
                continue;
            }
            flushText(tokens, text);
            int[] next = new int[1];
            Token t = readTag(html, i, next);
            i = next[0];
            if (t == null) {
                continue;
            }
            tokens.add(t);
            if (!t.end && !t.selfClosing && isRaw(t.tag)) {
                int e = indexOfIgnoreCase(html, "</" + t.tag, i);
                String raw = html.substring(i, e < 0 ? n : e);
                if (!t.tag.equals("script") && !t.tag.equals("style")) {
                    tokens.add(new Token(null, false, false, null, decode(raw)));
                }
                if (e < 0) {
                    i = n;
                } else {
                    int close = html.indexOf('>', e);
                    i = close < 0 ? n : close + 1;
                    tokens.add(new Token(t.tag, true, false, null, null));
                }
            }
        }
        flushText(tokens, text);
        return tokens;
    }

    private static boolean isRaw(String tag) {
        return tag.equals("script") || tag.equals("style") || tag.equals("title") || tag.equals("textarea");
    }

    private static void flushText(List<Token> tokens, StringBuilder text) {
        if (text.length() > 0) {
            tokens.add(new Token(null, false, false, null, decode(text.toString())));
            text.setLength(0);
        }
    }

    /** Reads the tag at html[start] == '<'; next[0] gets the index after it. */
    private static Token readTag(String html, int start, int[] next) {
        int n = html.length();
        int i = start + 1;
        boolean end = false;
        if (html.charAt(i) == '/') {
            end = true;
            i++;
        }
        int nameStart = i;
        while (i < n && !Character.isWhitespace(html.charAt(i)) && html.charAt(i) != '>' && html.charAt(i) != '/') {
            i++;
        }
        String name = html.substring(nameStart, i).toLowerCase(Locale.ROOT);
        Map<String, String> attrs = new LinkedHashMap<String, String>();
        boolean selfClosing = false;
        while (i < n) {
            char c = html.charAt(i);
            if (c == '>') {
                i++;
                break;
            }
            if (c == '/' || Character.isWhitespace(c)) {
                if (c == '/') {
                    selfClosing = true;
                }
                i++;
                continue;
            }
            selfClosing = false;
            int as = i;
            while (i < n && "=>/".indexOf(html.charAt(i)) < 0 && !Character.isWhitespace(html.charAt(i))) {
                i++;
            }
            String an = html.substring(as, i).toLowerCase(Locale.ROOT);
            while (i < n && Character.isWhitespace(html.charAt(i))) {
                i++;
            }
            String value = "";
            if (i < n && html.charAt(i) == '=') {
                i++;
                while (i < n && Character.isWhitespace(html.charAt(i))) {
                    i++;
                }
                if (i < n && (html.charAt(i) == '"' || html.charAt(i) == '\'')) {
                    char q = html.charAt(i);
                    int e = html.indexOf(q, i + 1);
                    if (e < 0) {
                        e = n;
                    }
                    value = html.substring(i + 1, e);
                    i = Math.min(n, e + 1);
                } else {
                    int vs = i;
                    while (i < n && html.charAt(i) != '>' && !Character.isWhitespace(html.charAt(i))) {
                        i++;
                    }
                    value = html.substring(vs, i);
                }
            }
            if (an.length() > 0 && !attrs.containsKey(an)) {
                attrs.put(an, decode(value));
            }
        }
        next[0] = i;
        if (name.length() == 0) {
            return null;
        }
        return new Token(name, end, selfClosing, attrs, null);
    }

    private static int indexOfIgnoreCase(String s, String what, int from) {
        int n = s.length() - what.length();
        for (int i = from; i <= n; i++) {
            if (s.regionMatches(true, i, what, 0, what.length())) {
                return i;
            }
        }
        return -1;
    }

    /** Decodes character references (&amp;, &#65;, &#x41;); unknown ones stay as they are. */
    static String decode(String s) {
        if (s.indexOf('&') < 0) {
            return s;
        }
        StringBuilder b = new StringBuilder(s.length());
        int n = s.length();
        for (int i = 0; i < n; i++) {
            char c = s.charAt(i);
            int semi;
            if (c == '&' && (semi = s.indexOf(';', i)) > i && semi - i <= 10) {
                String ref = s.substring(i + 1, semi);
                String rep = null;
                try {
                    if (ref.startsWith("#x") || ref.startsWith("#X")) {
                        rep = new String(Character.toChars(Integer.parseInt(ref.substring(2), 16)));
                    } else if (ref.startsWith("#")) {
                        rep = new String(Character.toChars(Integer.parseInt(ref.substring(1))));
                    } else {
                        rep = ENTITIES.get(ref.toLowerCase(Locale.ROOT));
                    }
                } catch (RuntimeException e) {
                    rep = null;
                }
                if (rep != null) {
                    b.append(rep);
                    i = semi;
                    continue;
                }
            }
            b.append(c);
        }
        return b.toString();
    }

    /** Escapes text for the sample site's own pages. */
    static String escape(String s) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '&': b.append("&amp;"); break;
                case '"': b.append("&quot;"); break;
                default: b.append(c);
            }
        }
        return b.toString();
    }
}
