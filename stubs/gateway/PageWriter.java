package gateway;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Part of the stand-in for the transcoding gateway (see Gateway.java): writes one page as the
 * binary page stream of shared/wire-format.md and lays it out on the way.
 *
 * Layout model: a simple inline flow over a page of the requested width. Text is CHAR_W pixels
 * per character and LINE_H pixels per line; each element op gets the position and size that the
 * flow gives it. The stream is: record 20011 (media "media:xhtml"), op 32, op 39, the body ops,
 * op 112, then one resource packet (code 10010, name = decimal image id) per image (10015 for an
 * animation), then -1.
 */
final class PageWriter {
    static final int CHAR_W = 6;
    static final int LINE_H = 16;
    static final int MARGIN = 2;
    static final int CONTROL_H = 20;
    static final int BLACK = 0x000000;
    static final int WHITE = 0xFFFFFF;

    /** Style bits of op 1 / op 12 (B1). */
    static final int BOLD = 1;
    static final int CENTER = 16;

    final int width;
    private final int right;
    private String title = "";
    private final ByteArrayOutputStream body = new ByteArrayOutputStream();
    private final List<Object[]> images = new ArrayList<Object[]>(); // {Integer id, byte[] png, Integer packet code}
    private final ByteArrayOutputStream later = new ByteArrayOutputStream(); // op 34s of the closing record

    private int x = MARGIN;
    private int y = MARGIN;
    private int lineH = 0;
    private boolean pendingSpace = false;
    private int lastGapY = -1;

    /** The URL of the open link, and whether its op 33 is the latest link definition still open. */
    private String linkUrl;
    private boolean linkEmitted;

    private int nextImageId = 1;
    private int nextFormId = 1;
    private int nextControlId = 1;

    PageWriter(int width) {
        this.width = Math.max(64, Math.min(4000, width));
        this.right = this.width - MARGIN;
    }

    void setTitle(String title) {
        String t = title == null ? "" : title.trim();
        this.title = t.length() > 200 ? t.substring(0, 200) : t;
    }

    String getTitle() {
        return title;
    }

    int innerWidth() {
        return right - MARGIN;
    }

    // ---- flow ----

    /** Ends the current line if it holds anything. */
    void breakLine() {
        if (x > MARGIN || lineH > 0) {
            y += lineH > 0 ? lineH : LINE_H;
        }
        x = MARGIN;
        lineH = 0;
        pendingSpace = false;
    }

    /** A <br>: ends the line, or adds an empty line when the line is empty. */
    void lineBreak() {
        if (x == MARGIN && lineH == 0) {
            y += LINE_H;
        } else {
            breakLine();
        }
    }

    /** Ends the line and leaves a small gap between blocks (once). */
    void blockGap() {
        breakLine();
        if (y != lastGapY && y > MARGIN) {
            y += LINE_H / 2;
            lastGapY = y;
        }
    }

    void space() {
        if (x > MARGIN) {
            pendingSpace = true;
        }
    }

    /** Places a box of w x h on the current line (wrapping first if it does not fit). */
    private int[] place(int w, int h) {
        if (pendingSpace && x > MARGIN) {
            x += CHAR_W;
        }
        pendingSpace = false;
        if (x + w > right && x > MARGIN) {
            breakLine();
        }
        int[] pos = {x, y};
        x += w;
        lineH = Math.max(lineH, h);
        return pos;
    }

    // ---- content ----

    /** Text (op 1, or op 12 while a link is open), broken into lines at the page width. */
    void text(String s, int style) {
        if (s.length() == 0) {
            return;
        }
        boolean lead = Character.isWhitespace(s.charAt(0));
        boolean trail = Character.isWhitespace(s.charAt(s.length() - 1));
        if (lead) {
            space();
        }
        String[] words = s.trim().split("\\s+");
        StringBuilder run = new StringBuilder();
        int runX = x;
        for (String word : words) {
            if (word.length() == 0) {
                continue;
            }
            boolean sp = (pendingSpace || run.length() > 0) && x > MARGIN;
            int w = (word.length() + (sp ? 1 : 0)) * CHAR_W;
            if (x + w > right && x > MARGIN) {
                flushRun(run, runX, style);
                breakLine();
                sp = false;
                w = word.length() * CHAR_W;
            }
            // a word longer than a whole line is cut into pieces
            while (w > right - MARGIN && x == MARGIN) {
                int fit = Math.max(1, (right - MARGIN) / CHAR_W);
                runX = x;
                run.append(word.substring(0, fit));
                x += fit * CHAR_W;
                flushRun(run, runX, style);
                breakLine();
                word = word.substring(fit);
                w = word.length() * CHAR_W;
            }
            if (word.length() == 0) {
                continue;
            }
            if (run.length() == 0) {
                if (sp) {
                    x += CHAR_W; // a space between runs stays outside both
                    w -= CHAR_W;
                    sp = false;
                }
                runX = x;
            }
            if (sp) {
                run.append(' ');
            }
            run.append(word);
            x += w;
            pendingSpace = false;
        }
        flushRun(run, runX, style);
        if (trail) {
            space();
        }
    }

    private void flushRun(StringBuilder run, int runX, int style) {
        if (run.length() == 0) {
            return;
        }
        String s = run.toString();
        run.setLength(0);
        lineH = Math.max(lineH, LINE_H);
        Op op;
        if (linkUrl != null) {
            ensureLink();
            op = new Op(12);
        } else {
            op = new Op(1);
        }
        op.pos(runX, y).size(s.length() * CHAR_W, LINE_H).data(0, utf8(s));
        if (linkUrl == null) {
            op.i(2, BLACK); // op 12 leaves out the colour, so the client's link colour applies
        }
        op.b(0, 0).b(1, style);
        if (linkUrl != null) {
            op.s(0, 0); // 0 = the latest op 33
        }
        emit(op, linkUrl != null);
    }

    void beginLink(String url) {
        linkUrl = url;
        linkEmitted = false;
    }

    void endLink() {
        linkUrl = null;
        linkEmitted = false;
    }

    private void ensureLink() {
        if (!linkEmitted) {
            emit(new Op(33).data(0, utf8(linkUrl)), true);
            linkEmitted = true;
        }
    }

    /** op 3: a horizontal rule over the whole line. */
    void rule() {
        breakLine();
        int[] p = place(innerWidth(), 5);
        emit(new Op(3).pos(p[0], p[1] + 2).size(innerWidth(), 1).i(2, 0x808080), false);
        breakLine();
    }

    /** op 2: an image (PNG bytes); its bytes follow the body as a resource packet. */
    void image(byte[] png, int w, int h, String alt, String src) {
        int id = nextImageId++;
        int[] p = place(w, h);
        Op op = new Op(2).pos(p[0], p[1]).size(w, h).s(0, id);
        if (src != null) {
            op.data(0, utf8(src));
        }
        if (alt != null && alt.length() > 0) {
            op.data(1, utf8(alt));
        }
        if (linkUrl != null) {
            ensureLink();
            op.s(1, 0);
        } else {
            op.s(1, -1);
        }
        emit(op, linkUrl != null);
        images.add(new Object[] {Integer.valueOf(id), png, Integer.valueOf(10010)});
    }

    /** op 2 as image(), for an animation: its bytes (Transcoder.toAnimation) follow as packet 10015. */
    void animation(byte[] frames, int w, int h, String alt, String src) {
        image(frames, w, h, alt, src);
        images.get(images.size() - 1)[2] = Integer.valueOf(10015);
    }

    /** op 13: a named place (a[name], [id]) at the flow's position; an in-page link (#name) scrolls to it. */
    void anchor(String name) {
        emit(new Op(13).pos(x, y).size(0, LINE_H).data(0, utf8(name)), false);
    }

    /** op 35; returns the form id that the controls name. */
    int form(String action, boolean post) {
        breakLine();
        int id = nextFormId++;
        emit(new Op(35).s(0, id).data(0, utf8(action)).b(0, post ? 1 : 0).b(1, 0), false);
        return id;
    }

    /** op 5: kind 1 text, 2 password, 3 textarea. */
    void textInput(int kind, int formId, String name, String value, int maxLength, int w, int h) {
        w = Math.min(w, innerWidth());
        int[] p = place(w, h);
        Op op = new Op(5).pos(p[0], p[1]).size(w, h).b(0, kind).s(0, nextControlId++)
                .s(1, formId).s(2, maxLength).data(0, utf8(name)).data(1, utf8(value));
        emit(op, false);
    }

    /** op 4: kind 1 submit button, 4 checkbox, 5 radio. */
    void input(int kind, int formId, String name, String value, boolean checked, int w, int h) {
        w = Math.min(w, innerWidth());
        int[] p = place(w, h);
        Op op = new Op(4).pos(p[0], p[1]).size(w, h).b(0, kind).s(0, nextControlId++)
                .s(1, formId).data(0, utf8(name)).data(1, utf8(value)).b(1, checked ? 1 : 0);
        emit(op, false);
    }

    /**
     * op 6: a file upload field. D2 "cameraModel" asks for the camera (the HTML capture
     * attribute), D4 the file types it takes ("txt,png"; none: any), I2 the largest file in bytes
     * (-1: any), B0 1 (a plain field).
     */
    void fileInput(int formId, String name, String label, boolean camera, String accept, int maxSize, int w) {
        w = Math.min(w, innerWidth());
        int[] p = place(w, CONTROL_H);
        Op op = new Op(6).pos(p[0], p[1]).size(w, CONTROL_H).s(0, nextControlId++).s(1, formId)
                .data(0, utf8(name)).data(1, utf8(label)).i(2, maxSize).b(0, 1);
        if (camera) {
            op.data(2, utf8("cameraModel"));
        }
        if (accept.length() > 0) {
            op.data(4, utf8(accept));
        }
        emit(op, false);
    }

    /** op 7 and its op 37 options: options[i] = {label, value, "1" if selected}. */
    void select(int formId, String name, boolean multiple, List<String[]> options) {
        int longest = 4;
        for (String[] o : options) {
            longest = Math.max(longest, o[0].length());
        }
        // the client's box keeps 20 px for its button and 5 px on each side of the label, whose
        // letters its font draws up to 8 px wide
        int w = Math.min(longest * 8 + 30, innerWidth());
        int[] p = place(w, CONTROL_H);
        emit(new Op(7).pos(p[0], p[1]).size(w, CONTROL_H).s(0, nextControlId++).s(2, formId)
                .data(0, utf8(name)).b(0, multiple ? 1 : 0), false);
        for (String[] o : options) {
            emit(new Op(37).b(0, "1".equals(o[2]) ? 1 : 0).data(0, utf8(o[0])).data(1, utf8(o[1])), false);
        }
    }

    /** op 36: S0 is both the field's id and its form id, as the client reads it. */
    void hidden(int formId, String name, String value) {
        emit(new Op(36).s(0, formId).data(0, utf8(name)).data(1, utf8(value)), false);
    }

    /** op 34: a command for the client (dwurl, dwfilename, favorec, ...). */
    void command(String name, String value) {
        emit(new Op(34).data(0, utf8(name)).data(1, utf8(value == null ? "" : value)), false);
    }

    /**
     * op 34 in a record 20012 after the page's own (and its pictures): the client reads it once the
     * page is in its window (show_lp and show_site_bar act on that window).
     */
    void laterCommand(String name, String value) {
        try {
            new Op(34).data(0, utf8(name)).data(1, utf8(value == null ? "" : value)).writeTo(later);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void emit(Op op, boolean keepsLink) {
        if (!keepsLink) {
            linkEmitted = false; // the client closes the anchor on any other op
        }
        try {
            op.writeTo(body);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- the whole stream ----

    byte[] toStream() {
        breakLine();
        int height = y + MARGIN;
        try {
            ByteArrayOutputStream ops = new ByteArrayOutputStream();
            new Op(32).i(0, (width << 20) | (height & 0xFFFFF)).i(2, WHITE).writeTo(ops);
            new Op(39).data(0, utf8(title)).writeTo(ops);
            body.writeTo(ops);
            new Op(112).writeTo(ops);
            byte[] bodyBytes = ops.toByteArray();

            ByteArrayOutputStream all = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(all);
            out.writeInt(20011);
            out.writeInt(bodyBytes.length);
            out.writeUTF("media:xhtml");
            out.writeInt(0);
            out.write(bodyBytes);
            for (Object[] img : images) {
                byte[] data = (byte[]) img[1];
                out.writeInt((Integer) img[2]);
                out.writeInt(data.length);
                out.writeUTF(img[0].toString());
                out.write(data);
            }
            if (later.size() > 0) {
                new Op(112).writeTo(later);
                out.writeInt(20012);
                out.writeInt(later.size());
                out.writeUTF("media:xhtml");
                out.writeInt(0);
                later.writeTo(all);
            }
            out.writeInt(-1);
            out.flush();
            return all.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] utf8(String s) {
        return (s == null ? "" : s).getBytes(StandardCharsets.UTF_8);
    }

    /** One body op: u1 op, u2 argument length, arguments (marker byte + payload each). */
    static final class Op {
        private final int code;
        private final ByteArrayOutputStream argBytes = new ByteArrayOutputStream();
        private final DataOutputStream args = new DataOutputStream(argBytes);

        Op(int code) {
            this.code = code;
        }

        Op b(int slot, int v) {
            return put(20 + slot, 1, v);
        }

        Op i(int slot, int v) {
            return put(60 + slot, 4, v);
        }

        Op s(int slot, int v) {
            return put(100 + slot, 2, v);
        }

        Op pos(int x, int y) {
            return i(0, (x << 20) | (y & 0xFFFFF));
        }

        Op size(int w, int h) {
            return i(1, (w << 20) | (h & 0xFFFFF));
        }

        Op data(int slot, byte[] d) {
            if (d.length > 0xFFFF) {
                throw new IllegalArgumentException("op " + code + ": a value longer than 65535 bytes");
            }
            try {
                args.writeByte(80 + slot);
                args.writeShort(d.length);
                args.write(d);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return this;
        }

        private Op put(int marker, int bytes, int v) {
            try {
                args.writeByte(marker);
                if (bytes == 1) {
                    args.writeByte(v);
                } else if (bytes == 2) {
                    args.writeShort(v);
                } else {
                    args.writeInt(v);
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return this;
        }

        void writeTo(ByteArrayOutputStream to) throws IOException {
            DataOutputStream out = new DataOutputStream(to);
            out.writeByte(code);
            out.writeShort(argBytes.size());
            argBytes.writeTo(to);
        }
    }
}
