package gateway;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Part of the stand-in for the transcoding gateway (see Gateway.java): turns a fetched HTML page
 * into the page stream (title, text, links, images, forms and their controls), through
 * PageWriter. Images are fetched with the same cookies and sent as PNG, scaled down to the page
 * width when wider; an animated GIF is sent as its frames (toAnimation).
 */
final class Transcoder {
    private final Gateway gateway;
    private final PageWriter page;
    private String base;

    private int bold;
    private int pre;
    private boolean inTitle;
    private int formId;
    private String selectName;
    private boolean selectMultiple;
    private List<String[]> options;
    private String[] option; // {label, value, selected}
    private String[] textarea; // {name, rows, cols, maxLength}
    private int maxFileSize = -1; // a form's hidden MAX_FILE_SIZE, for its file fields
    /** The client commands a page may ask for with a meta element (name = command, content = value). */
    static final List<String> META_COMMANDS = java.util.Arrays.asList("show_lp", "show_site_bar");
    private final List<String[]> commands = new ArrayList<String[]>(); // sent after the body

    Transcoder(Gateway gateway, PageWriter page, String baseUrl) {
        this.gateway = gateway;
        this.page = page;
        this.base = baseUrl;
    }

    void render(String html) {
        StringBuilder title = new StringBuilder();
        for (Html.Token t : Html.tokenize(html)) {
            if (t.tag == null) {
                onText(t.text, title);
            } else if (t.end) {
                onEnd(t.tag);
            } else {
                onStart(t);
            }
        }
        closeSelect();
        page.endLink();
        for (String[] c : commands) {
            page.laterCommand(c[0], c[1]);
        }
        if (page.getTitle().length() == 0) {
            page.setTitle(title.toString().replaceAll("\\s+", " "));
        }
    }

    private void onText(String text, StringBuilder title) {
        if (inTitle) {
            title.append(text);
            return;
        }
        if (textarea != null) {
            textarea[4] = textarea[4] + text;
            return;
        }
        if (option != null) {
            option[0] = option[0] + text;
            return;
        }
        if (selectName != null) {
            return;
        }
        if (pre > 0) {
            String[] lines = text.split("\r?\n", -1);
            for (int i = 0; i < lines.length; i++) {
                if (i > 0) {
                    page.lineBreak();
                }
                // no-break spaces keep the line's own spacing
                page.text(lines[i].replace('\t', ' ').replace(" ", "\u00a0"), bold > 0 ? PageWriter.BOLD : 0);
            }
            return;
        }
        page.text(text, bold > 0 ? PageWriter.BOLD : 0);
    }

    private void onStart(Html.Token t) {
        String tag = t.tag;
        if (t.has("id") || tag.equals("a") && t.has("name")) {
            page.anchor(t.has("id") ? t.attr("id") : t.attr("name"));
        }
        if (tag.equals("title")) {
            inTitle = true;
        } else if (tag.equals("meta") && META_COMMANDS.contains(t.attr("name", ""))) {
            commands.add(new String[] {t.attr("name"), t.attr("content", "")});
        } else if (tag.equals("base")) {
            if (t.has("href")) {
                base = resolve(t.attr("href"));
            }
        } else if (tag.equals("br")) {
            page.lineBreak();
        } else if (tag.equals("p") || tag.equals("div") || tag.equals("table") || tag.equals("blockquote")
                || tag.equals("ul") || tag.equals("ol") || tag.equals("dl") || tag.equals("center")) {
            page.blockGap();
        } else if (tag.equals("pre")) {
            page.blockGap();
            pre++;
        } else if (tag.matches("h[1-6]")) {
            page.blockGap();
            bold++;
        } else if (tag.equals("b") || tag.equals("strong") || tag.equals("th")) {
            bold++;
        } else if (tag.equals("li") || tag.equals("dt") || tag.equals("dd")) {
            page.breakLine();
            if (tag.equals("li")) {
                page.text("- ", 0);
            } else if (tag.equals("dd")) {
                page.text("  ", 0);
            }
        } else if (tag.equals("tr")) {
            page.breakLine();
        } else if (tag.equals("td")) {
            page.space();
        } else if (tag.equals("hr")) {
            page.rule();
        } else if (tag.equals("a")) {
            if (t.has("href") && !t.attr("href").startsWith("javascript:")) {
                page.beginLink(resolve(t.attr("href")));
            }
        } else if (tag.equals("img")) {
            image(t);
        } else if (tag.equals("form")) {
            String method = t.attr("method", "get").toLowerCase(Locale.ROOT);
            String action = t.has("action") && t.attr("action").length() > 0 ? resolve(t.attr("action")) : base;
            formId = page.form(action, method.equals("post"));
        } else if (tag.equals("input")) {
            input(t);
        } else if (tag.equals("button")) {
            String label = t.attr("value", "Submit");
            page.input(1, formId, t.attr("name", ""), label, false,
                    label.length() * PageWriter.CHAR_W + 12, PageWriter.CONTROL_H);
        } else if (tag.equals("textarea")) {
            textarea = new String[] {t.attr("name", ""), t.attr("rows", "3"), t.attr("cols", "20"),
                t.attr("maxlength", "1024"), ""};
        } else if (tag.equals("select")) {
            closeSelect();
            selectName = t.attr("name", "");
            selectMultiple = t.has("multiple");
            options = new ArrayList<String[]>();
        } else if (tag.equals("option")) {
            endOption();
            if (selectName != null) {
                option = new String[] {"", t.attr("value"), t.has("selected") ? "1" : "0"};
            }
        }
    }

    private void onEnd(String tag) {
        if (tag.equals("title")) {
            inTitle = false;
        } else if (tag.equals("p") || tag.equals("div") || tag.equals("table") || tag.equals("blockquote")
                || tag.equals("ul") || tag.equals("ol") || tag.equals("dl") || tag.equals("center")) {
            page.blockGap();
        } else if (tag.equals("pre")) {
            pre = Math.max(0, pre - 1);
            page.blockGap();
        } else if (tag.matches("h[1-6]")) {
            bold = Math.max(0, bold - 1);
            page.blockGap();
        } else if (tag.equals("b") || tag.equals("strong") || tag.equals("th")) {
            bold = Math.max(0, bold - 1);
        } else if (tag.equals("li") || tag.equals("tr") || tag.equals("dt") || tag.equals("dd")) {
            page.breakLine();
        } else if (tag.equals("a")) {
            page.endLink();
        } else if (tag.equals("form")) {
            page.breakLine();
            formId = 0;
            maxFileSize = -1;
        } else if (tag.equals("textarea") && textarea != null) {
            int rows = number(textarea[1], 3);
            int cols = number(textarea[2], 20);
            page.textInput(3, formId, textarea[0], stripFirstNewline(textarea[4]), number(textarea[3], 1024),
                    cols * PageWriter.CHAR_W + 8, rows * PageWriter.LINE_H + 4);
            textarea = null;
        } else if (tag.equals("option")) {
            endOption();
        } else if (tag.equals("select")) {
            closeSelect();
        }
    }

    private void input(Html.Token t) {
        String type = t.attr("type", "text").toLowerCase(Locale.ROOT);
        String name = t.attr("name", "");
        String value = t.attr("value", "");
        if (type.equals("hidden")) {
            page.hidden(formId, name, value);
            if (name.equals("MAX_FILE_SIZE")) {
                maxFileSize = number(value, -1); // the file fields after it take no larger file
            }
        } else if (type.equals("checkbox") || type.equals("radio")) {
            page.input(type.equals("checkbox") ? 4 : 5, formId, name, t.has("value") ? value : "on",
                    t.has("checked"), PageWriter.LINE_H, PageWriter.LINE_H);
        } else if (type.equals("submit") || type.equals("image") || type.equals("button") || type.equals("reset")) {
            String label = value.length() > 0 ? value : (type.equals("reset") ? "Reset" : "Submit");
            int kind = type.equals("submit") || type.equals("image") ? 1 : type.equals("reset") ? 7 : 8;
            page.input(kind, formId, name, label, false,
                    label.length() * PageWriter.CHAR_W + 12, PageWriter.CONTROL_H);
        } else if (type.equals("file")) {
            page.fileInput(formId, name, value, t.has("capture"), acceptList(t.attr("accept", "")), maxFileSize,
                    number(t.attr("size"), 20) * PageWriter.CHAR_W + 8);
        } else {
            int size = number(t.attr("size"), 16);
            page.textInput(type.equals("password") ? 2 : 1, formId, name, value, number(t.attr("maxlength"), 1024),
                    size * PageWriter.CHAR_W + 8, PageWriter.CONTROL_H);
        }
    }

    /**
     * The accept attribute as the client checks it: file extensions without dots ("txt,png");
     * "image/*" gives the picture types, "type/sub" gives sub.
     */
    static String acceptList(String accept) {
        StringBuilder b = new StringBuilder();
        for (String a : accept.toLowerCase(Locale.ROOT).split(",")) {
            a = a.trim();
            String ext = a.equals("image/*") ? "png,jpg,jpeg,gif,bmp" : a.startsWith(".") ? a.substring(1)
                    : a.indexOf('/') > 0 && !a.endsWith("/*") ? a.substring(a.indexOf('/') + 1) : "";
            if (ext.length() > 0) {
                b.append(b.length() > 0 ? "," : "").append(ext.equals("plain") ? "txt" : ext);
            }
        }
        return b.toString();
    }

    private void endOption() {
        if (option != null && options != null) {
            String label = option[0].replaceAll("\\s+", " ").trim();
            options.add(new String[] {label, option[1] == null ? label : option[1], option[2]});
        }
        option = null;
    }

    private void closeSelect() {
        endOption();
        if (selectName != null) {
            page.select(formId, selectName, selectMultiple, options);
        }
        selectName = null;
        options = null;
    }

    private void image(Html.Token t) {
        String alt = t.attr("alt", "");
        if (!t.has("src")) {
            return;
        }
        String src = resolve(t.attr("src"));
        BufferedImage img = null;
        Gateway.Fetched f = gateway.fetch(src, "GET", null, base);
        if (f.error == null && f.status < 400) {
            img = readImage(f.body);
        }
        if (img == null) {
            if (alt.length() > 0) {
                page.text("[" + alt + "]", 0);
            }
            return;
        }
        int w = number(t.attr("width"), img.getWidth());
        int h = number(t.attr("height"), img.getHeight());
        int max = page.innerWidth();
        if (w > max) {
            h = Math.max(1, h * max / w);
            w = max;
        }
        byte[] frames = toAnimation(f.body, w, h);
        if (frames != null) {
            page.animation(frames, w, h, alt, src);
        } else {
            page.image(toPng(img, w, h), w, h, alt, src);
        }
    }

    private String resolve(String href) {
        if (href.startsWith("ext:cf:")) {
            // a question link (ext:cf:question`label:url`label:url`extra`extra, then ext:cf: and a default url):
            // its answers' targets and its default resolve as links do; an empty target stays empty
            int dft = href.indexOf("ext:cf:", 7);
            String[] parts = (dft < 0 ? href : href.substring(0, dft)).split("`", -1);
            for (int i = 1; i < 3 && i < parts.length; i++) {
                int colon = parts[i].indexOf(':');
                if (colon >= 0) {
                    parts[i] = parts[i].substring(0, colon + 1) + resolveTarget(parts[i].substring(colon + 1));
                }
            }
            return String.join("`", parts) + (dft < 0 ? "" : "ext:cf:" + resolveTarget(href.substring(dft + 7)));
        }
        try {
            return new URI(base).resolve(href.trim().replace(" ", "%20")).toString();
        } catch (Exception e) {
            return href;
        }
    }

    private String resolveTarget(String target) {
        return target.isEmpty() ? target : resolve(target);
    }

    static BufferedImage readImage(byte[] data) {
        try {
            return ImageIO.read(new ByteArrayInputStream(data));
        } catch (IOException e) {
            return null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * A picture of more than one frame (an animated GIF) as the body of resource packet 10015:
     * u2 frame count, then per frame u2 delay in ms, i32 length and the frame as PNG at w x h
     * (each frame drawn over the ones before it at its place). Null for a still picture.
     */
    static byte[] toAnimation(byte[] data, int w, int h) {
        try {
            ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(data));
            Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
            if (!readers.hasNext()) {
                return null;
            }
            ImageReader reader = readers.next();
            reader.setInput(in);
            int n = reader.getNumImages(true);
            if (n < 2) {
                return null;
            }
            BufferedImage canvas = new BufferedImage(reader.getWidth(0), reader.getHeight(0), BufferedImage.TYPE_INT_ARGB);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeShort(n);
            for (int i = 0; i < n; i++) {
                int left = 0;
                int top = 0;
                int delay = 100;
                IIOMetadata meta = reader.getImageMetadata(i);
                Node node = meta.getAsTree(meta.getNativeMetadataFormatName()).getFirstChild();
                for (; node != null; node = node.getNextSibling()) {
                    NamedNodeMap a = node.getAttributes();
                    if (node.getNodeName().equals("ImageDescriptor")) {
                        left = Integer.parseInt(a.getNamedItem("imageLeftPosition").getNodeValue());
                        top = Integer.parseInt(a.getNamedItem("imageTopPosition").getNodeValue());
                    } else if (node.getNodeName().equals("GraphicControlExtension")) {
                        int cs = Integer.parseInt(a.getNamedItem("delayTime").getNodeValue());
                        delay = cs > 0 ? cs * 10 : 100;
                    }
                }
                Graphics2D g = canvas.createGraphics();
                g.drawImage(reader.read(i), left, top, null);
                g.dispose();
                byte[] png = toPng(canvas, w, h);
                out.writeShort(Math.min(delay, 65535));
                out.writeInt(png.length);
                out.write(png);
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            return null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The image as PNG bytes at w x h. */
    static byte[] toPng(BufferedImage img, int w, int h) {
        BufferedImage out = img;
        if (w != img.getWidth() || h != img.getHeight() || img.getType() == BufferedImage.TYPE_CUSTOM) {
            out = new BufferedImage(Math.max(1, w), Math.max(1, h), BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = out.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(img, 0, 0, w, h, null);
            g.dispose();
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            ImageIO.write(out, "png", bytes);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    static int number(String s, int fallback) {
        if (s == null) {
            return fallback;
        }
        try {
            int v = Integer.parseInt(s.trim().replace("px", ""));
            return v > 0 ? v : fallback;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String stripFirstNewline(String s) {
        if (s.startsWith("\r\n")) {
            return s.substring(2);
        }
        return s.startsWith("\n") ? s.substring(1) : s;
    }
}
