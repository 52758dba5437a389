/*
 * Decodes a server-rendered page response, and also a protocol-buffer style encoding of Bookmark
 * trees. readMainStream runs parseStream over the body stream. Each framed packet there is an
 * image or favicon for the page's factory, a page body that processOpcodes turns into PageView
 * calls, a nested container parsed recursively, or an unknown packet that is skipped. readMessage
 * and writeMessage, with computeSize and the varint helpers, map the wire format onto Bookmark
 * nodes, and readResponse, applyConfig, storeResources and decodeRecords use them for
 * configuration and cached records. processOpcodes registers image ids in the tables that
 * setTables supplies, and later image packets look them up there.
 */
package unnamed;

import cn.uc.application.app.WebClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

public final class ConfigCodec {

    /**
     * Page under construction. It receives every layout call from processOpcodes and the image,
     * animation and favicon bytes from parseStream, and finish ends its loading.
     */
    private PageView pageView;
    /**
     * Stream that readResponse reads its four-byte header and record body from. closeStreams
     * closes and nulls it, so it can only be used until reset or readMainStream has run.
     */
    private DataInputStream input;
    /**
     * Body stream of framed packets. parseStream wraps it in a DataInputStream and also builds
     * LimitedInputStream views directly over it for nested and length-limited sections.
     * DataInputStream adds no buffering, so all these views advance the same position. The error
     * path in parseStream skips on it directly.
     */
    private CountingStream bodyStream;
    /**
     * Declared length of the latest page body, read from its header. It sizes the memory request
     * made before processOpcodes and sets the limit for opcode 20008 bodies. It starts at 1 until
     * a body header arrives.
     */
    private int contentLength;
    /**
     * Running sum of the declared lengths of image packets, starting from 1. It grows even when a
     * packet is then skipped for lack of memory.
     */
    private int bytesReceived;
    /**
     * Number of image packets whose length was read, skipped ones included.
     */
    private int packetCount;
    private BrowserScreen browser;
    private BrowserWindow controller;
    /**
     * Connection this response belongs to. When it is set, its isActive result stops both parse
     * loops. Its progress[0] counter locates unread packet bytes after a failure, and its url and
     * urlBytes feed cache keys, config records and link matching. The paths that read progress,
     * url or networkType expect it to be set.
     */
    public Connection task;
    /**
     * Download request assembled from successive commands in handleCommand. Slot 0 comes from
     * dwurl, 1 from dwreferer, 2 from dwcookie, 3 from dwfilename, 4 is the fixed marker written
     * with the cookie, 5 comes from dl_method, 6 from dl_bodydata and 7 from dl_headers. The array
     * is created on the first such command and dropped by reset.
     */
    private String[] downloadParams;
    /**
     * Set by a download_type command: -1 until one arrives, then 0 or 1 for the two recognised
     * values. The dwcookie command dispatches the download only for 0 or 1, so download_type has
     * to arrive before it.
     */
    private int downloadType;
    /**
     * Constructor flags. Only bit 2 is tested: when it is set, a show_site_bar command updates the
     * page's panel without creating and inserting a start page.
     */
    private int flags;
    /**
     * Maps an image id string to long[]{cache key, max age in seconds}. storeCacheEntry fills it
     * while a body is laid out, and it is read when that image's packet arrives so the bytes can
     * be stored under the key.
     */
    private Hashtable expiryTable;
    /**
     * Cache key derived from the task's URL. It is computed on the first cacheable image and
     * reused for the rest of this response.
     */
    private String cacheKey;
    /**
     * True while the most recent link definition (opcode 33) points at exactly the task's own URL
     * bytes. While it is true, each anchor opened for link text records the page's offset and line
     * count.
     */
    private boolean extParamSet;
    /**
     * Maps an image id string to Object[]{int[]{image index in the page}, image info bytes}.
     * Opcode 2 in processOpcodes fills it, and parseStream consults it to route an incoming image
     * packet to its placeholder.
     */
    private Hashtable resourceMap;
    /**
     * Link and form definitions of the body being decoded, each stored as {Integer id, value}. The
     * value is a link byte array from opcode 33 or an Integer form index from opcode 35. The
     * vector is static, so every instance shares it, and it is replaced at the start of each
     * processOpcodes call.
     */
    private static Vector pendingItems;

    /**
     * Same as the full constructor with no flags, so show_site_bar also creates a start page.
     */
    public ConfigCodec(BrowserScreen browser, BrowserWindow controller, PageView pageView, DataInputStream input, CountingStream bodyStream) {
        this(browser, controller, pageView, input, bodyStream, 0);
    }

    /**
     * Every field is first set to its default, then the arguments are stored. contentLength and
     * bytesReceived start at 1, and downloadType starts at -1 (no download type received). The
     * tables and task are set separately.
     */
    public ConfigCodec(BrowserScreen browser, BrowserWindow controller, PageView pageView, DataInputStream input, CountingStream bodyStream, int flags) {
        this.pageView = null;
        this.input = null;
        this.bodyStream = null;
        this.contentLength = 1;
        this.bytesReceived = 1;
        this.packetCount = 0;
        this.browser = null;
        this.controller = null;
        this.task = null;
        this.downloadParams = null;
        this.downloadType = -1;
        this.flags = 0;
        this.expiryTable = null;
        this.cacheKey = null;
        this.extParamSet = false;
        this.resourceMap = null;

        this.pageView = pageView;
        this.input = input;
        this.bodyStream = bodyStream;
        this.browser = browser;
        this.controller = controller;
        this.flags = flags;
    }

    /**
     * tables[0] becomes expiryTable and tables[1] becomes resourceMap; a null array leaves both
     * unchanged. This has to run before a body is decoded, because opcode 2 writes to resourceMap
     * and image packets read from it.
     */
    public final void setTables(Object[] tables) {
        if (tables != null) {
            this.expiryTable = (Hashtable) tables[0];
            this.resourceMap = (Hashtable) tables[1];
        }
    }

    /**
     * Drops the window, screen, download request and cache key, then closes both streams.
     * Afterwards this instance can neither parse nor read a response.
     */
    public final void reset() {
        this.controller = null;
        this.browser = null;
        this.downloadParams = null;
        this.cacheKey = null;
        closeStreams();
    }

    /**
     * Each stream is closed quietly and its field nulled, so a later reset or readMainStream finds
     * nothing left to close.
     */
    private final void closeStreams() {
        IoUtil.closeQuietly(this.input);
        this.input = null;
        IoUtil.closeQuietly(this.bodyStream);
        this.bodyStream = null;
    }

    /**
     * Runs the packet parser over the body stream and swallows whatever it throws. The finally
     * block closes both streams whether parsing ended at the end marker, on cancellation or on an
     * error.
     */
    public final void readMainStream() {
        try {
            parseStream(this.bodyStream);
        } catch (Throwable e) {
            return;
        } finally {
            closeStreams();
        }
    }

    /**
     * Reads packets, each starting with an int opcode, until opcode -1, cancellation, end of
     * stream or an error. Image opcodes 2, 10010, 10011, 10012 and 10015 carry an int length, a
     * UTF name and the bytes. Opcodes 20008, 20011 and 20012 carry a page body, and 40001 wraps
     * further packets, read by calling this method again over a length-limited view of bodyStream.
     * Anything else is skipped by its length and name.
     */
    private void parseStream(InputStream inputStream) {
        DataInputStream dis = new DataInputStream(inputStream);
        try {
            // Asks for 128 KiB (131072 bytes) of free memory before any packet is read.
            WebClient.screen.ensureFreeMemory(131072);
            while (true) {
                // Checked before every packet, so a cancelled task stops parsing at the next
                // packet boundary.
                if (this.task != null && !this.task.isActive()) {
                    return;
                }
                int opcode = dis.readInt();
                switch (opcode) {
                    case -1:
                        return;
                    case 2:
                    case 10010:
                    case 10011:
                    case 10012:
                    case 10015: {
                        int startOffset = 0;
                        int length = 0;
                        try {
                            length = dis.readInt();
                            this.bytesReceived += length;
                            this.packetCount++;
                            // The first image packet of a task in state 2 moves it to state 3;
                            // later packets find it already in state 3.
                            if (this.task != null && this.task.state == 2) {
                                this.task.setState(3);
                            }
                            String name = dis.readUTF();
                            // The packet is skipped only when the browser cannot free twice its
                            // length plus 64 KiB and the platform also reports low memory for its
                            // length plus 5 KiB. For a 10000-byte image the two requests are 85536
                            // and 15120 bytes.
                            if (!this.browser.ensureFreeMemory((length << 1) + 65536) && Platform.isLowMemory(length + 5120)) {
                                dis.skipBytes(length);
                                continue;
                            }
                            try {
                                // The stream position before reading is kept so the failure
                                // handler can tell how much of this packet is still unread.
                                startOffset = this.task.progress[0];
                                // Reads in chunks of 8192 bytes when the task's network type is 2,
                                // otherwise 2048.
                                byte[] data = IoUtil.readBytes(dis, length, this.task.networkType == 2 ? 8192 : 2048);
                                // Names starting with ext:favicon register the bytes as the page
                                // icon and bypass both the image map and caching.
                                if (StringUtil.isNotEmpty(name) && name.startsWith("ext:favicon")) {
                                    this.pageView.faviconId = (short) this.pageView.factory.addIcon(ByteUtil.toUtf8(name), data);
                                    continue;
                                }
                                // The name is the image id string that opcode 2 registered. When
                                // it is not found, nothing is drawn, but caching below still runs
                                // with type 1.
                                Object[] resource = (Object[]) this.resourceMap.get(name);
                                int cacheType = 1;
                                if (resource != null) {
                                    int imageIndex = ((int[]) resource[0])[0];
                                    // Opcode 10015 carries an animation, cached with type 6. Every
                                    // other image opcode carries a still image, cached with type
                                    // 1.
                                    if (opcode == 10015) {
                                        cacheType = 6;
                                        this.pageView.factory.setAnimation(imageIndex, data);
                                    } else {
                                        cacheType = 1;
                                        this.pageView.factory.setImage(imageIndex, data);
                                    }
                                }
                                // Bytes are stored only when Strings accepts the type and data and
                                // an expiry table exists, and only for ids that storeCacheEntry
                                // recorded with a positive max age. The age in seconds is scaled
                                // to milliseconds, so 3600 becomes 3600000.
                                if (Strings.isCacheable(cacheType, data) && this.expiryTable != null) {
                                    if (this.cacheKey == null) {
                                        this.cacheKey = UrlUtil.cacheKeyOf(this.task.url);
                                    }
                                    long[] expiry = (long[]) this.expiryTable.get(name);
                                    if (expiry != null) {
                                        Strings.store(cacheType, new Long(expiry[0]), data, expiry[1] * 1000L, this.cacheKey);
                                    }
                                }
                            } catch (OutOfMemoryError e) {
                                // Out of memory while reading or storing the image: the browser is
                                // asked for twice the length plus 128 KiB, and the loop goes on
                                // with the next packet.
                                this.browser.ensureFreeMemory((length << 1) + 131072);
                            }
                        } catch (OutOfMemoryError e2) {
                            // Same recovery when memory runs out while reading the length or name,
                            // before the inner block.
                            this.browser.ensureFreeMemory((length << 1) + 131072);
                        } catch (Throwable th2) {
                            // Example: if reading started at progress 1000, the packet is 500
                            // bytes and progress now shows 1200, the remaining 300 bytes are
                            // skipped so the next readInt lands on the next packet's opcode. A
                            // failure of the skip itself is ignored.
                            try {
                                int unread;
                                // skip whatever part of the packet was not consumed
                                if (startOffset != 0 && length != 0 && (unread = startOffset + length - this.task.progress[0]) > 0) {
                                    this.bodyStream.skip(unread);
                                }
                            } catch (Exception e3) {
                            }
                        }
                        continue;
                    }
                    // Both body opcodes set the page's load state to 2 and then leave the switch
                    // to read the body header. 20012 reads a body without changing the state.
                    case 20008:
                    case 20011:
                        this.pageView.setLoadState(2);
                        break;
                    case 20012:
                        break;
                    // A container holds an int length, a discarded name, then packets read through
                    // a view of bodyStream limited to that length. The recursive call stops at the
                    // inner -1 opcode or when the view runs out, and an error inside ends only the
                    // container.
                    case 40001:
                        try {
                            int nestedLength = dis.readInt();
                            dis.readUTF();
                            LimitedInputStream limitedInputStream = new LimitedInputStream(this.bodyStream);
                            limitedInputStream.limit = nestedLength;
                            parseStream(limitedInputStream);
                        } catch (Exception e4) {
                        }
                        continue;
                    // Unknown packets use the same length-and-name framing, so they can be skipped
                    // without knowing their content.
                    default: {
                        int skipLength = dis.readInt();
                        dis.readUTF();
                        dis.skipBytes(skipLength);
                        continue;
                    }
                }
                // Only opcode 20008 bodies are read through a view limited to contentLength. The
                // others are read straight from the packet stream and end wherever processOpcodes
                // stops.
                boolean limited = opcode == 20008;
                // Body header: an int length, a UTF media string, then an int that is read and
                // discarded.
                this.contentLength = dis.readInt();
                String media = dis.readUTF();
                int mediaType = 1;
                // A media string containing media:wml selects type 2, one containing media:xhtml
                // selects type 3, and anything else selects type 1.
                if (media.indexOf("media:wml") != -1) {
                    mediaType = 2;
                } else if (media.indexOf("media:xhtml") != -1) {
                    mediaType = 3;
                }
                // The layout cache is reset, and the page is told its media type, phase 2 and
                // length before any opcode arrives.
                PageView.resetLayoutCache();
                this.pageView.setProperty(1, mediaType);
                this.pageView.setPhase(2);
                this.pageView.setContentLength((long) this.contentLength);
                try {
                    dis.readInt();
                    // Requests four times the body length plus 64 KiB; a 20000-byte body asks for
                    // 145536 bytes.
                    WebClient.screen.ensureFreeMemory((this.contentLength << 2) + 65536);
                    DataInputStream body = dis;
                    if (limited) {
                        LimitedInputStream limitedInputStream = new LimitedInputStream(this.bodyStream);
                        limitedInputStream.limit = this.contentLength;
                        body = new DataInputStream(limitedInputStream);
                    }
                    // Errors while laying out a body are swallowed, and the loop goes on with the
                    // next packet.
                    processOpcodes(body);
                } catch (Throwable th3) {
                }
            }
        } catch (OutOfMemoryError e5) {
            // Out of memory outside an image packet ends the whole parse after the browser
            // reserves memory again. Any other throwable, end of stream included, ends it
            // silently.
            this.browser.reserveMemory();
            return;
        } catch (Throwable th4) {
        }
    }

    /**
     * Called after parsing. It ends the page's loading and flushes its factory only for pages
     * whose id is not -1. It then commits pending bookmark data, refreshing the favourites panel
     * when that reports true, and repaints the window if one is attached.
     */
    public final void finish() {
        this.pageView.finishLoading();
        if (this.pageView.pageId != -1) {
            this.pageView.factory.flush();
        }
        // The favourites a page sent (favorec chunks, FavoriteUtil) replace the list once it is read.
        if (BookmarkPage.commitPendingData()) {
            this.browser.refreshFavorPanel(false);
        }
        if (this.controller != null) {
            this.controller.repaintContent();
        }
    }

    /**
     * Applies one name/value command pair from opcode 34. Both halves are converted with
     * Base64Codec.decodeUtf8 and the name is compared in lower case. Unknown names are ignored,
     * and any exception drops the command. Some commands build state over several calls: the dw
     * and dl_ commands fill downloadParams, download_type chooses how it is sent, and dwcookie
     * dispatches whatever has been collected by then.
     */
    private void handleCommand(byte[] nameBytes, byte[] valueBytes) {
        try {
            String command = Base64Codec.decodeUtf8(nameBytes);
            String value = Base64Codec.decodeUtf8(valueBytes);
            try {
                String lowerCase = command.toLowerCase();
                // The value is handed to the page to schedule its jump.
                if ("sleep_and_jump".equals(lowerCase)) {
                    this.pageView.scheduleJump(value);
                } else if ("show_site_bar".equals(lowerCase) && (this.task == null || (this.pageView != null && UrlSafeManager.isTrusted(this.pageView.url)))) {
                    // replacePanel returns -1 when nothing was placed. Otherwise the page gets
                    // flag bit 4 and is resized and repositioned from the screen's metrics so it
                    // sits below the panel.
                    int index = this.browser.replacePanel(value, this.pageView);
                    if (index != -1) {
                        this.pageView.flags |= 4;
                        this.pageView.setBounds(BrowserScreen.loadFlags, BrowserScreen.screenWidth, BrowserScreen.clipHeight - BrowserScreen.loadFlags);
                        this.pageView.setPosition(BrowserScreen.contentWidth, BrowserScreen.clipHeight - this.pageView.height);
                        // Unless constructor flag bit 2 is set, a start page gets the site bar. It
                        // is inserted at this page's position in the window, or removed again when
                        // this page is not found there.
                        if (!Flags.isSet(this.flags, 2)) {
                            PageView page = this.browser.createStartPage();
                            this.controller.attachSiteBar(page, index);
                            int position = this.controller.indexOfPage(this.pageView);
                            if (position == -1) {
                                this.controller.removePage(page);
                            } else {
                                this.controller.insertPage(page, position);
                            }
                        }
                    }
                } else if (!"show_model".equals(lowerCase)) {
                    // show_model stops at the test above and does nothing; show_ad2 returns
                    // without any effect.
                    if ("show_ad2".equals(lowerCase)) {
                        return;
                    }
                    if (lowerCase.equals("dwurl")) {
                        if (this.downloadParams == null) {
                            this.downloadParams = new String[8];
                        }
                        this.downloadParams[0] = value;
                    } else if (lowerCase.equals("dwreferer")) {
                        if (this.downloadParams == null) {
                            this.downloadParams = new String[8];
                        }
                        this.downloadParams[1] = value;
                    } else if (lowerCase.equals("dwfilename")) {
                        if (this.downloadParams == null) {
                            this.downloadParams = new String[8];
                        }
                        this.downloadParams[3] = value;
                    } else if (lowerCase.equals("dl_method")) {
                        if (this.downloadParams == null) {
                            this.downloadParams = new String[8];
                        }
                        this.downloadParams[5] = value;
                    } else if (lowerCase.equals("dl_bodydata")) {
                        if (this.downloadParams == null) {
                            this.downloadParams = new String[8];
                        }
                        this.downloadParams[6] = value;
                    } else if (lowerCase.equals("dl_headers")) {
                        if (this.downloadParams == null) {
                            this.downloadParams = new String[8];
                        }
                        this.downloadParams[7] = value;
                    } else if (lowerCase.equals("dwcookie")) {
                        if (this.downloadParams == null) {
                            this.downloadParams = new String[8];
                        }
                        // The cookie completes the request: slot 4 gets a fixed marker and the
                        // collected parameters are dispatched as type 0 or 1. With no
                        // download_type received yet, nothing is dispatched and the parameters
                        // wait for a later dwcookie.
                        this.downloadParams[2] = value;
                        this.downloadParams[4] = "down:ser";
                        if (this.downloadType == 0) {
                            this.browser.handleDownloadCommand(this.controller, this.downloadParams, (byte) 0);
                        } else if (this.downloadType == 1) {
                            this.browser.handleDownloadCommand(this.controller, this.downloadParams, (byte) 1);
                        }
                    } else if (lowerCase.equals("download_prompt")) {
                    } else if (lowerCase.equals("set_para")) {
                        // Only values beginning with upload_href are kept, stored whole with the
                        // prefix included in the static Connection.uploadHref.
                        if (value.startsWith("upload_href")) {
                            Connection.uploadHref = value;
                        }
                    } else if (lowerCase.toLowerCase().equals("favorec")) {
                        FavoriteUtil.addFavorite(value);
                    } else if (!lowerCase.equals("pt")) {
                        // download_type recognises two values, mapped to 0 and 1. Any other value
                        // leaves the previous choice in place.
                        if ("download_type".equals(lowerCase)) {
                            if ("download_by_ucweb".equals(value)) {
                                this.downloadType = 0;
                            } else if ("download_by_external_browser".equals(value)) {
                                this.downloadType = 1;
                            }
                        } else if ("ucfocus".equals(lowerCase) && this.pageView.pageId == -1) {
                            // The focus command applies only to pages without an id (pageId -1).
                            // getMenu is called first and its result discarded.
                            this.browser.getMenu();
                            UrlSafeManager.focus(this.pageView, value);
                        } else if ("show_lp".equals(lowerCase)) {
                            this.browser.getMenu();
                            UrlSafeManager.showLandingPage(this.pageView, value, this.browser);
                        } else if ("ucweb_ext_param".equals(lowerCase) && this.pageView != null && this.pageView.siteInfo != null) {
                            // The extension-parameter command needs a page with site info.
                            // Existing extension parameters are cleared, this value is applied for
                            // the site's id, and the task is marked as having received them.
                            UrlSafeManager.resetExtParams();
                            UrlSafeManager.applyExtParam(value, this.pageView.siteInfo.id);
                            this.task.extParamReceived = true;
                        }
                    }
                }
            } catch (Exception e) {
            }
        } catch (Exception e2) {
        }
    }

    /**
     * Zigzag mapping that turns small negative numbers into small unsigned ones: 0 becomes 0, -1
     * becomes 1, 1 becomes 2 and -2 becomes 3. readMessage reverses it for types 3 and 8.
     */
    private static int zigzagEncode(int value) {
        return (value >> 31) ^ (value << 1);
    }

    /**
     * Counts the bytes writeMessage would emit for the children of bookmark. It walks each child's
     * next chain for repeated values and skips null values and values of the wrong Java type. It
     * has to match writeMessage case for case, because writeMessage writes this number as the
     * length prefix of a nested message.
     */
    private static int computeSize(Bookmark bookmark) {
        int size = 0;
        int childCount = childCount(bookmark);
        for (int index = 0; index < childCount; index++) {
            Bookmark child = getChild(bookmark, index);
            if (child != null) {
                do {
                    Object value = child.value;
                    if (value != null) {
                        switch (child.type) {
                            case 1:
                                if (value instanceof Integer) {
                                    short tag = child.tag;
                                    int intValue = ((Integer) value).intValue();
                                    // Type 1 writes a negative int as the five-byte unsigned
                                    // varint. For example, tag 1 with value -3 costs 1 + 5 = 6
                                    // bytes.
                                    size += varintSize(tag << 3) + (intValue < 0 ? 5 : varintSize(intValue));
                                    break;
                                } else {
                                    break;
                                }
                            case 2:
                                if (value instanceof Integer) {
                                    short tag = child.tag;
                                    int intValue = ((Integer) value).intValue();
                                    size += varintSize(tag << 3) + varintSize(intValue);
                                    break;
                                } else {
                                    break;
                                }
                            case 3:
                                if (value instanceof Integer) {
                                    short tag = child.tag;
                                    int intValue = ((Integer) value).intValue();
                                    // Type 3 is sized after zigzag mapping, so -3 (zigzag 5) costs
                                    // one byte after the tag instead of five.
                                    size += varintSize(tag << 3) + varintSize(zigzagEncode(intValue));
                                    break;
                                } else {
                                    break;
                                }
                            // Types 4 and 5 are fixed 32-bit fields of four bytes, 9 and 10 are
                            // fixed 64-bit fields of eight bytes, and 11 is a one-byte boolean
                            // varint, each written after the tag varint.
                            case 4:
                                if (value instanceof Integer) {
                                    size += varintSize(child.tag << 3);
                                    size += 4;
                                    break;
                                } else {
                                    break;
                                }
                            case 5:
                                if (value instanceof Integer) {
                                    size += varintSize(child.tag << 3);
                                    size += 4;
                                    break;
                                } else {
                                    break;
                                }
                            case 9:
                                if (value instanceof Long) {
                                    size += varintSize(child.tag << 3);
                                    size += 8;
                                    break;
                                } else {
                                    break;
                                }
                            case 10:
                                if (value instanceof Long) {
                                    size += varintSize(child.tag << 3);
                                    size += 8;
                                    break;
                                } else {
                                    break;
                                }
                            case 11:
                                if (value instanceof Boolean) {
                                    size += varintSize(child.tag << 3);
                                    size++;
                                    break;
                                } else {
                                    break;
                                }
                            case 12:
                                if (value instanceof String) {
                                    size += sizeOfBytesField(child.tag, ByteUtil.toUtf8((String) value));
                                    break;
                                } else {
                                    break;
                                }
                            case 13:
                                if (value instanceof byte[]) {
                                    size += sizeOfBytesField(child.tag, (byte[]) value);
                                    break;
                                } else {
                                    break;
                                }
                            case 14:
                                // A nested message costs its tag, the varint of its own size, and
                                // that size, computed recursively. For a tag below 16, a nested
                                // size of 200 gives 1 + 2 + 200 = 203.
                                short tag = child.tag;
                                int nestedSize = computeSize(child);
                                size += varintSize(tag << 3) + varintSize(nestedSize) + nestedSize;
                                break;
                            default:
                                break;
                        }
                    }
                    child = child.next;
                } while (child != null);
            }
        }
        return size;
    }

    /**
     * Makes an empty copy of a field template to hold one more repeated value. Tag, type and mode
     * are copied, and a nested message (type 14) gets copies of its child templates. Scalar
     * values, next and pending are left at their defaults.
     */
    private static Bookmark copyField(Bookmark source) {
        Bookmark bookmark = new Bookmark();
        bookmark.tag = source.tag;
        bookmark.type = source.type;
        bookmark.mode = source.mode;
        if (source.type == 14) {
            Object[] fields = (Object[]) source.value;
            Object[] copies = new Object[fields.length];
            for (int i = 0; i < fields.length; i++) {
                copies[i] = copyField((Bookmark) fields[i]);
            }
            bookmark.value = copies;
        }
        return bookmark;
    }

    /**
     * Copies only the child templates of a root, giving a fresh empty message of the same shape;
     * decodeRecords uses it so each decoded record keeps its own tree. The root's own tag, type
     * and mode are not carried over.
     */
    private static Bookmark copyGroup(Bookmark source) {
        Bookmark bookmark = new Bookmark();
        Object[] fields = (Object[]) source.value;
        Object[] copies = new Object[fields.length];
        for (int i = 0; i < fields.length; i++) {
            copies[i] = copyField((Bookmark) fields[i]);
        }
        bookmark.value = copies;
        return bookmark;
    }

    /**
     * The key varint of a field holds the field number shifted left by three, with the wire type
     * in the low three bits; tag 3 with wire type 2 gives 26.
     */
    private static void writeTag(int tag, int wireType, DataOutputStream output) throws IOException {
        writeVarint((tag << 3) | wireType, output);
    }

    /**
     * Length-delimited field (wire type 2): the key, a byte-count varint, then the bytes.
     */
    private static void writeBytesField(int fieldNumber, byte[] data, DataOutputStream output) throws IOException {
        writeTag(fieldNumber, 2, output);
        writeVarint(data.length, output);
        output.write(data, 0, data.length);
    }

    /**
     * Same layout as writeBytesField; tag 1 with 300 bytes costs 1 + 2 + 300 = 303.
     */
    private static int sizeOfBytesField(int fieldNumber, byte[] data) {
        int length = data.length;
        return varintSize(fieldNumber << 3) + varintSize(length) + length;
    }

    /**
     * Each mask tests whether any bit above the low 7, 14, 21 or 28 remains set. 300 has bits
     * above 7 but none above 14, so it takes 2 bytes. Negative values keep their sign bit and take
     * 5.
     */
    private static int varintSize(int value) {
        if ((value & -128) == 0) {
            return 1;
        }
        if ((value & -16384) == 0) {
            return 2;
        }
        if ((-2097152 & value) == 0) {
            return 3;
        }
        return (value & -268435456) == 0 ? 4 : 5;
    }

    /**
     * Non-negative values are built in a five-byte buffer with the continuation bit set on every
     * byte, and that bit is then cleared on the last byte needed. For 300 the first byte is 0xAC
     * and the second is 0x82, cleared to 0x02, so AC 02 is written.
     */
    private static void writeVarint(int value, DataOutputStream output) throws IOException {
        if ((value & 0x80000000) == 0) {
            byte[] bytes = new byte[5];
            int count = 0;
            bytes[0] = (byte) (value | 0x80);
            count++;
            if (value >= 128) {
                bytes[1] = (byte) (value >> 7 | 0x80);
                count++;
                if (value >= 16384) {
                    bytes[2] = (byte) (value >> 14 | 0x80);
                    count++;
                    if (value >= 2097152) {
                        bytes[3] = (byte) (value >> 21 | 0x80);
                        count++;
                        if (value >= 268435456) {
                            bytes[4] = (byte) (value >> 28);
                            count++;
                        } else {
                            bytes[3] &= 0x7f;
                        }
                    } else {
                        bytes[2] &= 0x7f;
                    }
                } else {
                    bytes[1] &= 0x7f;
                }
            } else {
                bytes[0] &= 0x7f;
            }
            output.write(bytes, 0, count);
            return;
        }
        // Negative values go out seven bits at a time with an unsigned shift, so the sign bit
        // lands in a fifth byte.
        while (true) {
            if ((value & ~0x7fL) == 0L) {
                output.write(value);
                return;
            }
            output.write(value & 0x7f | 0x80);
            value >>>= 7;
        }
    }

    /**
     * Little-endian order: 0x01020304 is written as 04 03 02 01, matching readFixed32.
     */
    private static void writeFixed32(DataOutputStream output, int value) throws IOException {
        output.writeByte(value & 255);
        output.writeByte((value >> 8) & 255);
        output.writeByte((value >> 16) & 255);
        output.writeByte(value >>> 24);
    }

    /**
     * Assembles four bytes least significant first. Each is masked to 0..255 so the sign extension
     * of readByte does not spill into higher bits.
     */
    private static int readFixed32(DataInputStream dataInputStream) throws IOException {
        return (dataInputStream.readByte() & 255) | ((dataInputStream.readByte() & 255) << 8) | ((dataInputStream.readByte() & 255) << 16) | ((dataInputStream.readByte() & 255) << 24);
    }

    /**
     * Decodes up to five bytes of seven bits each; a byte with its top bit clear (non-negative as
     * a Java byte) ends the value. AC 02 gives 44 | (2 << 7) = 300. The fifth byte is shifted by
     * 28, so only its low four bits survive in the int.
     */
    private static int readVarint(DataInputStream dataInputStream) throws IOException {
        byte first = dataInputStream.readByte();
        if (first >= 0) {
            return first;
        }
        int result = first & 0x7f;
        byte second = dataInputStream.readByte();
        if (second >= 0) {
            return result | (second << 7);
        }
        result |= (second & 0x7f) << 7;
        byte third = dataInputStream.readByte();
        if (third >= 0) {
            return result | (third << 14);
        }
        result |= (third & 0x7f) << 14;
        byte fourth = dataInputStream.readByte();
        if (fourth >= 0) {
            return result | (fourth << 21);
        }
        result |= (fourth & 0x7f) << 21;
        byte fifth = dataInputStream.readByte();
        result |= fifth << 28;
        if (fifth < 0) {
            // skip the high bytes of an over-long varint
            for (int i = 0; i < 5; i++) {
                if (dataInputStream.readByte() >= 0) {
                    return result;
                }
            }
        }
        return result;
    }

    /**
     * Little-endian eight-byte read. Each byte is widened to long before shifting so the upper
     * four bytes are not lost.
     */
    private static long readFixed64(DataInputStream dataInputStream) throws IOException {
        return (dataInputStream.readByte() & 0xffL) | ((dataInputStream.readByte() & 0xffL) << 8) | ((dataInputStream.readByte() & 0xffL) << 16) | ((dataInputStream.readByte() & 0xffL) << 24) | ((dataInputStream.readByte() & 0xffL) << 32) | ((dataInputStream.readByte() & 0xffL) << 40) | ((dataInputStream.readByte() & 0xffL) << 48) | ((dataInputStream.readByte() & 0xffL) << 56);
    }

    /**
     * Reads exactly length bytes in chunks of at most 8192, so a large declared length is not
     * allocated in full up front; 20000 bytes take at least three reads. A negative length throws
     * IOException, and an early end of stream throws EOFException.
     */
    private static byte[] readLengthPrefixed(DataInputStream input, int length) throws IOException {
        if (length < 0) {
            throw new IOException();
        }
        int chunk = Math.min(length, 8192);
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunk);
        byte[] buffer = new byte[chunk];
        int remaining = length;
        while (remaining > 0) {
            int read = input.read(buffer, 0, Math.min(remaining, buffer.length));
            if (read < 0) {
                throw new EOFException();
            }
            out.write(buffer, 0, read);
            remaining -= read;
        }
        return out.toByteArray();
    }

    /**
     * Any IOException, end of input included, yields 0, which readMessage treats like a zero key
     * and so ends the message.
     */
    private static int readVarintOrZero(DataInputStream stream) {
        try {
            return readVarint(stream);
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * bookmark.value must be the Object[] of child fields. An index out of range, or a slot that
     * is not a Bookmark, gives null.
     */
    public static Bookmark getChild(Bookmark bookmark, int index) {
        Object[] fields = (Object[]) bookmark.value;
        if (index < fields.length && index >= 0 && fields[index] instanceof Bookmark) {
            return (Bookmark) fields[index];
        }
        return null;
    }

    private static int childCount(Bookmark bookmark) {
        return ((Object[]) bookmark.value).length;
    }

    /**
     * Decodes fields into the template tree target, whose value array lists the expected fields by
     * tag and type. Each key selects the first child with a matching tag. When that child's
     * declared type expects the key's wire type, the value is stored; otherwise the payload is
     * skipped like an unknown field. Non-repeated fields keep the last value read. Reading stops
     * at key 0 or at end of input.
     */
    public static void readMessage(DataInputStream input, Bookmark target) throws IOException {
        if (input == null || target == null) {
            return;
        }
        int key;
        while ((key = readVarintOrZero(input)) != 0) {
            int fieldNumber = key >> 3;
            Object[] fields = (Object[]) target.value;
            Bookmark bookmark = null;
            int length = fields.length;
            for (int i = 0; i < length; i++) {
                if ((fields[i] instanceof Bookmark) && fieldNumber == ((Bookmark) fields[i]).tag) {
                    bookmark = (Bookmark) fields[i];
                    break;
                }
            }
            if (bookmark != null) {
                // Declared types 1, 2, 3, 6, 7, 8 and 11 take varints (wire type 0). Types 4 and 5
                // take fixed 32-bit values (wire type 5), 9 and 10 take fixed 64-bit values (wire
                // type 1), and 12, 13 and 14 take length-delimited data (wire type 2). Other types
                // match no wire type.
                int wireType = key & 7;
                int expectedWireType;
                switch (bookmark.type) {
                    case 1:
                    case 2:
                    case 3:
                    case 6:
                    case 7:
                    case 8:
                    case 11:
                        expectedWireType = 0;
                        break;
                    case 4:
                    case 5:
                        expectedWireType = 5;
                        break;
                    case 9:
                    case 10:
                        expectedWireType = 1;
                        break;
                    case 12:
                    case 13:
                    case 14:
                        expectedWireType = 2;
                        break;
                    default:
                        expectedWireType = -1;
                        break;
                }
                if (wireType == expectedWireType) {
                    Bookmark slot = bookmark;
                    Bookmark tail = null;
                    // Mode 3 marks a repeated field. While the template node still has pending
                    // set, the first value fills the node itself and clears pending. Otherwise a
                    // fresh copy is appended after the current last node of the next chain, so a
                    // template without pending keeps an empty head and holds values from its
                    // second node on.
                    boolean repeated = bookmark.mode == 3;
                    if (repeated) {
                        if (!bookmark.pending) {
                            for (tail = bookmark; tail.next != null; tail = tail.next) {
                            }
                            slot = copyField(bookmark);
                        } else {
                            bookmark.pending = false;
                        }
                    }
                    switch (slot.type) {
                        case 1:
                        case 2:
                        case 6:
                        case 7:
                            slot.value = new Integer(readVarint(input));
                            break;
                        case 8:
                        // Zigzag decoding: 3 becomes (3 >>> 1) ^ -(3 & 1) = 1 ^ -1 = -2.
                        case 3: {
                            int encoded = readVarint(input);
                            slot.value = new Integer((encoded >>> 1) ^ (-(encoded & 1)));
                            break;
                        }
                        case 4:
                        case 5:
                            slot.value = new Integer(readFixed32(input));
                            break;
                        case 9:
                        case 10:
                            slot.value = new Long(readFixed64(input));
                            break;
                        case 11:
                            slot.value = new Boolean(readVarint(input) != 0);
                            break;
                        // Type 13 keeps the raw bytes; type 12 converts them with
                        // Base64Codec.decodeUtf8.
                        case 12:
                        case 13: {
                            byte[] bytes = readLengthPrefixed(input, readVarint(input));
                            if (slot.type == 13) {
                                slot.value = bytes;
                                break;
                            }
                            slot.value = Base64Codec.decodeUtf8(bytes);
                            break;
                        }
                        // The nested message is read through a CountingStream bounded by its
                        // length. Whatever the inner read leaves, per the stream's remaining
                        // count, is then skipped so the outer loop resumes at the next key. A
                        // non-empty nested message first resets the slot's status to 0.
                        case 14: {
                            int nestedLength = readVarint(input);
                            if (nestedLength > 0) {
                                slot.status = 0;
                            }
                            CountingStream countingStream = new CountingStream(input, nestedLength);
                            readMessage(new DataInputStream(countingStream), slot);
                            if (countingStream.remaining > 0) {
                                input.skip(countingStream.remaining);
                            }
                            break;
                        }
                        default:
                            break;
                    }
                    if (repeated && tail != null) {
                        tail.next = slot;
                    }
                    continue;
                }
            }
            // unknown field or unexpected wire type: skip its payload
            switch (key & 7) {
                // Wire type 0 skips a varint, 1 skips eight bytes, 2 skips a length-prefixed block
                // and 5 skips four bytes. Any other wire type throws IOException, which ends the
                // decode.
                case 0:
                    readVarint(input);
                    break;
                case 1:
                    readFixed64(input);
                    break;
                case 2:
                    input.skip(readVarint(input));
                    break;
                case 5:
                    readFixed32(input);
                    break;
                default:
                    throw new IOException();
            }
        }
    }

    /**
     * Encodes the children of bookmark in array order, each followed by the rest of its next
     * chain, so repeated values come out consecutively. Null values and values of the wrong Java
     * type are omitted, and types 6, 7 and 8 have no case here and are not written. Each nested
     * message is preceded by the size computeSize reports.
     */
    public static void writeMessage(DataOutputStream output, Bookmark bookmark) throws IOException {
        int childCount = childCount(bookmark);
        for (int i = 0; i < childCount; i++) {
            Bookmark child = getChild(bookmark, i);
            if (child != null) {
                Bookmark field = child;
                while (true) {
                    Bookmark current = field;
                    short tag = current.tag;
                    Object value = current.value;
                    if (value != null) {
                        switch (current.type) {
                            case 1:
                                if (value instanceof Integer) {
                                    int intValue = ((Integer) value).intValue();
                                    writeTag(tag, 0, output);
                                    writeVarint(intValue, output);
                                }
                                break;
                            case 2:
                                if (value instanceof Integer) {
                                    int intValue = ((Integer) value).intValue();
                                    writeTag(tag, 0, output);
                                    writeVarint(intValue, output);
                                }
                                break;
                            case 3:
                                if (value instanceof Integer) {
                                    int intValue = ((Integer) value).intValue();
                                    writeTag(tag, 0, output);
                                    writeVarint(zigzagEncode(intValue), output);
                                }
                                break;
                            case 4:
                                if (value instanceof Integer) {
                                    int intValue = ((Integer) value).intValue();
                                    writeTag(tag, 5, output);
                                    writeFixed32(output, intValue);
                                }
                                break;
                            case 5:
                                if (value instanceof Integer) {
                                    int intValue = ((Integer) value).intValue();
                                    writeTag(tag, 5, output);
                                    writeFixed32(output, intValue);
                                }
                                break;
                            case 9:
                            case 10:
                                if (value instanceof Long) {
                                    long longValue = ((Long) value).longValue();
                                    writeTag(tag, 1, output);
                                    // The 64-bit value goes out least significant byte first, the
                                    // order readFixed64 expects.
                                    output.write(((int) longValue) & 255);
                                    output.write(((int) (longValue >> 8)) & 255);
                                    output.write(((int) (longValue >> 16)) & 255);
                                    output.write(((int) (longValue >> 24)) & 255);
                                    output.write(((int) (longValue >> 32)) & 255);
                                    output.write(((int) (longValue >> 40)) & 255);
                                    output.write(((int) (longValue >> 48)) & 255);
                                    output.write(((int) (longValue >> 56)) & 255);
                                }
                                break;
                            case 11:
                                if (value instanceof Boolean) {
                                    boolean booleanValue = ((Boolean) value).booleanValue();
                                    writeTag(tag, 0, output);
                                    writeVarint(booleanValue ? 1 : 0, output);
                                }
                                break;
                            case 12:
                                if (value instanceof String) {
                                    writeBytesField(tag, ByteUtil.toUtf8((String) value), output);
                                }
                                break;
                            case 13:
                                if (value instanceof byte[]) {
                                    writeBytesField(tag, (byte[]) value, output);
                                }
                                break;
                            case 14: {
                                int nestedSize = computeSize(current);
                                writeTag(tag, 2, output);
                                writeVarint(nestedSize, output);
                                writeMessage(output, current);
                                break;
                            }
                            default:
                                break;
                        }
                    }
                    Bookmark next = current.next;
                    field = next;
                    if (next == null) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Reads a four-byte header from input: a kind byte, two ignored bytes and a status byte. Kind
     * 92 with status 200 is a configuration response passed to applyConfig, whose result is
     * returned. Kind 98 carries thumbnails for page history. Any other kind, or any exception,
     * returns false.
     */
    public final boolean readResponse(Hashtable response) {
        boolean result = false;
        try {
            int kind = 255 & this.input.readByte();
            this.input.readByte();
            this.input.readByte();
            int status = 255 & this.input.readByte();
            switch (kind) {
                case 92:
                    if (200 == status) {
                        result = applyConfig(this.input, response);
                    }
                    break;
                case 98: {
                    DataInputStream dataInputStream = this.input;
                    Bookmark bookmark = null;
                    PageHistory pageHistory = PageHistory.getInstance();
                    try {
                        // Twelve more header bytes are skipped before the record message.
                        dataInputStream.skipBytes(12);
                        bookmark = pageHistory.buildDefaultEntry();
                        readMessage(dataInputStream, bookmark);
                        // Child 0 of the decoded message is a repeated record chain. Each record
                        // gives its format in child 2, its URL in child 3 and its image bytes in
                        // child 4.
                        for (Bookmark child = getChild(bookmark, 0); child != null; child = child.next) {
                            String format = String.valueOf(getChild(child, 2).value);
                            boolean knownType = false;
                            if (format != null) {
                                String lowerCase = format.toLowerCase();
                                for (int i = 0; i < PageHistory.IMAGE_FORMATS.length; i++) {
                                    if (lowerCase.equals(PageHistory.IMAGE_FORMATS[i])) {
                                        knownType = true;
                                        break;
                                    }
                                }
                            }
                            Bookmark urlField = getChild(child, 3);
                            Bookmark imageField = getChild(child, 4);
                            String url = String.valueOf(urlField.value);
                            byte[] data = (byte[]) imageField.value;
                            if (StringUtil.isNotEmpty(url)) {
                                // A thumbnail is stored with type 1 when it has bytes and its
                                // lower-cased format is one of PageHistory.IMAGE_FORMATS,
                                // otherwise with type 2. The URL is then removed from the recent
                                // list.
                                pageHistory.setThumbnail(url, data, data.length != 0 && knownType ? (byte) 1 : (byte) 2);
                                pageHistory.removeRecent(url);
                            }
                        }
                    } finally {
                        // The decoded tree goes back to ByteUtil.recycle even when decoding fails.
                        ByteUtil.recycle(bookmark);
                    }
                    break;
                }
                default:
                    break;
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Decodes a configuration message and applies it. Its resource records go into response
     * through storeResources, whose result becomes the return value. Children 1 to 5 update the
     * remote tag and three remote setting strings, child 8 carries name/value parameters, and a
     * reslist entry in response then registers hosts. Settings are saved once when anything
     * changed, and any exception returns false.
     */
    private boolean applyConfig(DataInputStream dataInputStream, Hashtable response) {
        boolean failed = false;
        Bookmark config = null;
        try {
            // Skips the twelve remaining header bytes after the four that readResponse consumed.
            dataInputStream.skipBytes(12);
            this.browser.getMenu();
            config = UrlSafeManager.buildConfigTemplate();
            readMessage(dataInputStream, config);
            boolean stored = storeResources(response, config);
            String remoteTag = UrlSafeManager.stringOr(getChild(config, 1), (String) null);
            if (StringUtil.isNotEmpty(remoteTag)) {
                this.browser.getMenu().remoteTag = remoteTag;
            }
            boolean changed = false;
            String webRoot = UrlSafeManager.stringOr(getChild(config, 2), (String) null);
            if (StringUtil.isNotEmpty(webRoot)) {
                SettingsStore.webRoot = webRoot;
                changed = true;
            }
            String secondarySetting = UrlSafeManager.stringOr(getChild(config, 3), (String) null);
            if (StringUtil.isNotEmpty(secondarySetting)) {
                BrowserScreen.remoteSettingSecondary = secondarySetting;
                changed = true;
            }
            String reportUrl = UrlSafeManager.stringOr(getChild(config, 4), (String) null);
            if (StringUtil.isNotEmpty(reportUrl)) {
                UrlSafeManager.reportUrl = reportUrl;
                changed = true;
            }
            String referrerUrl = UrlSafeManager.stringOr(getChild(config, 5), (String) null);
            if (StringUtil.isNotEmpty(referrerUrl)) {
                UrlSafeManager.referrerUrl = referrerUrl;
                changed = true;
            }
            // When no client version was recorded, or the recorded one differs, a help update is
            // flagged and the current version recorded, which also forces a save.
            if (StringUtil.isEmpty(UrlSafeManager.lastHelpVersion) || !BrowserScreen.clientVersion.equals(UrlSafeManager.lastHelpVersion)) {
                changed = true;
                UrlSafeManager.needHelpUpdate = true;
                UrlSafeManager.lastHelpVersion = BrowserScreen.clientVersion;
            }
            // Parameters are walked through the next chain of child 8, and only statistic_switch
            // is acted on. Its value goes through StringUtil.parseInt with 0 as fallback and is
            // narrowed to a byte. A change is stored, re-enables statistics when
            // Connection.isStatisticOn reports true, and counts as a settings change.
            Bookmark param = getChild(config, 8);
            boolean statisticChanged = false;
            do {
                String name = UrlSafeManager.stringOr(getChild(param, 0), (String) null);
                String value = UrlSafeManager.stringOr(getChild(param, 1), (String) null);
                if ("statistic_switch".equals(name)) {
                    byte statistic = (byte) StringUtil.parseInt(value, 0);
                    if (Connection.statisticSwitch != statistic) {
                        Connection.statisticSwitch = statistic;
                        if (Connection.isStatisticOn()) {
                            Connection.setStatistic(Connection.statisticTarget, true);
                        }
                        statisticChanged = true;
                    }
                }
            } while ((param = param.next) != null);
            if (statisticChanged) {
                changed = true;
            }
            if (changed) {
                SettingsStore.saveQuiet();
            }
            // reslist is one of the keys storeResources may have just filled. Its first decoded
            // record holds a chain of resource entries in child 0. Each entry has a key (child 0),
            // a host (1), a max age (2, default 86400), a timestamp flag (3) and an extra string
            // (4).
            if (response.containsKey("reslist")) {
                this.browser.getMenu();
                Vector records = decodeRecords(response, "reslist", UrlSafeManager.buildSimpleGroup(), null);
                if (records != null && !records.isEmpty()) {
                    Bookmark firstBookmark = (Bookmark) records.elementAt(0);
                    Bookmark resource = getChild(firstBookmark, 0);
                    Vector hosts = new Vector();
                    hosts.addElement(this.task.url);
                    do {
                        String host = UrlSafeManager.stringOr(getChild(resource, 1), (String) null);
                        if (StringUtil.isNotEmpty(host)) {
                            if (host.startsWith("http://")) {
                                host = host.substring(7);
                            }
                            hosts.addElement(host);
                        }
                        // A host the menu does not yet know gets a table entry under the
                        // resource's key, with key and version set to the text null. Its meta
                        // holds the host, a timestamp of zero when the flag is 1 or the current
                        // time otherwise, and the extra string.
                        if (StringUtil.isNotEmpty(host) && !this.browser.getMenu().hasHost(host)) {
                            Bookmark keyField = getChild(resource, 0);
                            Bookmark maxAgeField = getChild(resource, 2);
                            Bookmark timestampField = getChild(resource, 3);
                            int maxAge = UrlSafeManager.intOr(maxAgeField, 86400);
                            String resourceKey = (String) keyField.value;
                            Bookmark entry = new Bookmark();
                            entry.key = "null";
                            entry.version = "null";
                            int noTimestamp = UrlSafeManager.intOr(timestampField, 0);
                            String extra = UrlSafeManager.stringOr(getChild(resource, 4), "");
                            entry.meta = new Object[]{host, new Long(noTimestamp == 1 ? 0L : System.currentTimeMillis()), extra};
                            entry.maxAge = maxAge;
                            this.browser.getMenuTable().put(resourceKey, entry);
                        }
                    } while ((resource = resource.next) != null);
                    // hosts holds at least the task URL, so addHosts is reached whenever records
                    // were decoded. The vector is cleared afterwards and the record tree recycled.
                    if (hosts.size() > 0) {
                        this.browser.getMenu().addHosts(hosts);
                    }
                    hosts.removeAllElements();
                    ByteUtil.recycle(firstBookmark);
                }
            }
            return stored;
        } catch (Exception e) {
            return failed;
        } finally {
            ByteUtil.recycle(config);
        }
    }

    /**
     * Walks the record chain in child 0 of the configuration and merges each record into hashtable
     * under its key string. Returns true when at least one entry was added, changed or removed.
     * Fields are key (0), version (1), max age (2, default 86400 seconds), text flag (3), pending
     * flag (4), header flag (5) and data (7), and the flags count only when they hold Integer 1.
     * An exception in one record skips just that record.
     */
    private boolean storeResources(Hashtable hashtable, Bookmark bookmark) {
        boolean stored = false;
        Bookmark record = getChild(bookmark, 0);
        long now = System.currentTimeMillis();
        do {
            try {
                Bookmark keyField = getChild(record, 0);
                Bookmark versionField = getChild(record, 1);
                Bookmark maxAgeField = getChild(record, 2);
                Bookmark textField = getChild(record, 3);
                Bookmark pendingField = getChild(record, 4);
                Bookmark headerField = getChild(record, 5);
                Bookmark dataField = getChild(record, 7);
                String key = UrlSafeManager.stringOr(keyField, (String) null);
                String version = UrlSafeManager.stringOr(versionField, (String) null);
                int maxAge = UrlSafeManager.intOr(maxAgeField, 86400);
                boolean isText = textField.value instanceof Integer && ((Integer) textField.value).intValue() == 1;
                boolean pending = pendingField.value instanceof Integer && ((Integer) pendingField.value).intValue() == 1;
                boolean hasHeader = headerField.value instanceof Integer && ((Integer) headerField.value).intValue() == 1;
                byte[] data = UrlSafeManager.bytesOf(dataField);
                if (StringUtil.isNotEmpty(key)) {
                    // The all-zero version string deletes the key: its whole chain is recycled and
                    // removed, and a missing key is left alone. A record with another version and
                    // no data changes nothing.
                    if ("00000000".equals(version)) {
                        if (hashtable.containsKey(key)) {
                            ByteUtil.recycleChain((Bookmark) hashtable.get(key));
                            hashtable.remove(key);
                            stored = true;
                        }
                    } else if (data != null) {
                        Bookmark previous = null;
                        Bookmark entry;
                        if (hashtable.containsKey(key)) {
                            Bookmark existing = (Bookmark) hashtable.get(key);
                            // An lp_dialog entry that already holds more than one byte of data
                            // keeps its head, whose version is updated. The new data is appended
                            // as a further node at the end of its chain, and decodeRecords reads
                            // each node as a separate record.
                            if ("lp_dialog".equals(key) && existing.value != null && ((byte[]) existing.value).length > 1) {
                                existing.version = version;
                                for (; existing.next != null; existing = existing.next) {
                                }
                                entry = new Bookmark();
                                existing.next = entry;
                            } else if ("iu_url_input".equals(key)) {
                                previous = existing;
                                existing.tag = -1;
                                entry = new Bookmark();
                                hashtable.put(key, entry);
                            } else {
                                entry = existing;
                            }
                        } else {
                            entry = new Bookmark();
                            hashtable.put(key, entry);
                        }
                        entry.key = key;
                        entry.version = version;
                        // meta records the task URL, the time of this call and an empty string.
                        // type 0 marks text data and 1 marks binary data.
                        entry.meta = new Object[]{this.task.url, new Long(now), ""};
                        entry.maxAge = maxAge;
                        entry.type = isText ? (byte) 0 : (byte) 1;
                        entry.pending = pending;
                        entry.mode = 0;
                        // With the header flag, mode holds the header length from HeaderParser (0
                        // if it throws), narrowed to a byte. decodeRecords then leaves that many
                        // bytes off the end of the data, and starts 8 bytes in when mode is 10.
                        if (hasHeader) {
                            int headerLength = 0;
                            try {
                                headerLength = HeaderParser.headerLength(data);
                            } catch (Exception e) {
                            }
                            entry.mode = (byte) headerLength;
                        }
                        entry.value = data;
                        // Tag -1 marks the entry as filled, and decodeRecords refuses any entry
                        // with another tag.
                        entry.tag = -1;
                        if ("iu_url_input".equals(key)) {
                            this.browser.getMenu().replace(previous, entry);
                        }
                        stored = true;
                    }
                }
            } catch (Exception e) {
                record = record.next;
                continue;
            }
            record = record.next;
        } while (record != null);
        return stored;
    }

    /**
     * Decodes the records stored under name without a screen, so empty entries are skipped rather
     * than reloaded.
     */
    public static Vector decodeRecords(Hashtable table, String name, Bookmark target) {
        return decodeRecords(table, name, target, null);
    }

    /**
     * Returns only the first decoded tree and empties the vector; gives null when nothing was
     * decoded.
     */
    public static Bookmark decodeFirstRecord(Hashtable table, String name, Bookmark target) {
        Vector records = decodeRecords(table, name, target, null);
        Bookmark first = null;
        if (records != null && records.size() > 0) {
            first = (Bookmark) records.elementAt(0);
            records.removeAllElements();
        }
        return first;
    }

    /**
     * Decodes each node of the chain stored under name in table into target, giving each node
     * after the first a fresh copy of the template through copyGroup, and returns the decoded
     * trees in order. Nodes whose bytes fail to decode are left out. Returns null when the name is
     * absent, when an empty node cannot be reloaded, or when a node's tag is not -1, even if
     * earlier nodes were decoded.
     */
    public static Vector decodeRecords(Hashtable table, String name, Bookmark target, BrowserScreen screen) {
        Vector records = null;
        if (table.containsKey(name)) {
            Bookmark entry = (Bookmark) table.get(name);
            do {
                byte[] data = (byte[]) entry.value;
                // A node with no data or a single byte counts as not loaded. With a screen,
                // UrlSafeManager.loadCached is tried, then Strings.load if that gives null.
                // Without a screen the node is kept and, still empty, skipped for its next node. A
                // reload that yields no entry returns null for the whole call, and a reloaded
                // entry without data moves on to its own next node.
                if (data == null || data.length <= 1) {
                    if (screen != null) {
                        screen.getMenu();
                        entry = UrlSafeManager.loadCached(name);
                    }
                    if (entry == null) {
                        entry = Strings.load(name);
                    }
                    if (entry == null) {
                        return null;
                    }
                    data = (byte[]) entry.value;
                    if (data == null || data.length <= 1) {
                        entry = entry.next;
                        continue;
                    }
                }
                if (entry.tag != -1) {
                    return null;
                }
                // mode is the number of trailing bytes to drop, and mode 10 also starts 8 bytes
                // in. A 100-byte body with mode 10 is read from offset 8 for 90 bytes, ending 2
                // bytes before the end of the array; mode 0 reads the whole array.
                int offset = entry.mode == 10 ? 8 : 0;
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data, offset, data.length - entry.mode);
                LimitedInputStream limitedInputStream = null;
                DataInputStream dataInputStream;
                // Pending entries are read through a LimitedInputStream with an unbounded limit
                // instead of the bare array stream.
                if (entry.pending) {
                    limitedInputStream = new LimitedInputStream(byteArrayInputStream);
                    limitedInputStream.limit = Integer.MAX_VALUE;
                    dataInputStream = new DataInputStream(limitedInputStream);
                } else {
                    dataInputStream = new DataInputStream(byteArrayInputStream);
                }
                try {
                    readMessage(dataInputStream, target);
                    if (records == null) {
                        records = new Vector();
                    }
                    records.addElement(target);
                } catch (Exception e) {
                    // A failed decode drops this record but still prepares a fresh template for
                    // the next node, so the partly filled tree is not reused.
                    if ((entry = entry.next) != null) {
                        target = copyGroup(target);
                    }
                    IoUtil.closeQuietly(byteArrayInputStream);
                    IoUtil.closeQuietly(limitedInputStream);
                    IoUtil.closeQuietly(dataInputStream);
                    continue;
                } catch (Throwable th) {
                    if (entry.next != null) {
                        copyGroup(target);
                    }
                    IoUtil.closeQuietly(byteArrayInputStream);
                    IoUtil.closeQuietly(limitedInputStream);
                    IoUtil.closeQuietly(dataInputStream);
                    throw th;
                }
                if ((entry = entry.next) != null) {
                    target = copyGroup(target);
                }
                IoUtil.closeQuietly(byteArrayInputStream);
                IoUtil.closeQuietly(limitedInputStream);
                IoUtil.closeQuietly(dataInputStream);
            } while (entry != null);
            return records;
        }
        return null;
    }

    /**
     * Lays out one page body. Each opcode record from readOpcode lands in argument arrays that are
     * cleared and reused for every record. Between records the loop tracks an open anchor, an open
     * select, an open table, the most recent link, and the id of the queued link whose anchor is
     * open. It ends at opcode 112, on cancellation or sustained low memory, at end of stream or on
     * any error, and each exit sets the page's state flag 1 and notifies the task.
     */
    private void processOpcodes(DataInputStream dataInputStream) {
        // Slot arrays filled by readOpcode hold booleans, bytes, ints, shorts and byte arrays.
        // presentMask has one entry per kind (0 ints, 1 shorts, 2 bytes, 3 booleans, 4 byte
        // arrays), with bit n set when slot n was sent.
        boolean[] boolArgs = new boolean[4];
        byte[] byteArgs = new byte[4];
        int[] intArgs = new int[7];
        short[] shortArgs = new short[4];
        byte[][] dataArgs = new byte[5][];
        // Scroll offsets taken from the body opcode (32) and applied at its end (112) when either
        // one is positive.
        int scrollX = -1;
        int scrollY = -1;
        byte[] presentMask = new byte[5];
        int opCount = 0;
        int selectId = 0;
        boolean tableOpen = false;
        boolean anchorOpen = false;
        boolean selectOpen = false;
        short openLinkId = -1;
        byte[] currentLink = null;
        // A fresh vector for each body, so link and form ids resolve only against definitions
        // earlier in the same body.
        pendingItems = new Vector(10);
        new TextStyle();
        try {
            while (true) {
                byte op = readOpcode(dataInputStream, dataArgs, intArgs, byteArgs, boolArgs, shortArgs, presentMask);
                opCount++;
                // Text inside a link (12) and images (2) keep the anchor open; any other opcode
                // closes it first.
                if (anchorOpen && op != 12 && op != 2) {
                    anchorOpen = false;
                    openLinkId = -1;
                    this.pageView.closeAnchor();
                }
                // Only opcodes 7, 37 and 38 continue a select; anything else ends the open one.
                if (selectOpen && op != 7 && op != 37 && op != 38) {
                    selectOpen = false;
                    this.pageView.endSelect(selectId);
                    selectId = 0;
                }
                // A cancelled task stops layout at any record. Every 128th record also checks
                // memory, and layout stops when the platform reports low memory, a 128 KiB request
                // fails and memory is still low.
                if (this.task != null && !this.task.isActive() || (opCount & 127) == 0 && Platform.isLowMemory(1024) && !this.browser.ensureFreeMemory(131072) && Platform.isLowMemory(1024)) {
                    break;
                }
                // Every 32nd record, when more than 400 ms have passed since the last full paint,
                // the window's progress is updated.
                if ((opCount & 31) == 0 && System.currentTimeMillis() - BrowserScreen.lastFullPaintTime > 400L && this.controller != null) {
                    this.controller.updateProgress();
                }
                switch (op) {
                    case 1:
                    case 12: {
                        // Positions pack two values into one int, the top 12 bits and the low 20
                        // bits, so 0x00A00032 gives 10 and 50. Every positioned opcode uses the
                        // same packing.
                        int x0 = intArgs[0] >>> 20;
                        int y0 = intArgs[0] & 1048575;
                        int x1 = intArgs[1] >>> 20;
                        int y1 = intArgs[1] & 1048575;
                        byte[] text = dataArgs[0];
                        String plainText = null;
                        // Without UTF bytes in byte-array slot 0, the text comes from slot 1 as
                        // characters through Base64Codec.decodeChars.
                        boolean plain = text == null;
                        if (plain) {
                            plainText = new String(Base64Codec.decodeChars(dataArgs[1]));
                        }
                        // Plain text (opcode 1) uses int slot 2 as its colour, which is 0 when
                        // absent. Link text (12) uses slot 2 only when Flags.isSet finds bit 4,
                        // the present bit of int slot 2 (1 << 2), and theme colour 142 otherwise.
                        int color = op != 1 && !Flags.isSet(presentMask[0], 4) ? SettingsStore.themeColors[142] : intArgs[2];
                        byte fontSize = byteArgs[0];
                        byte style = byteArgs[1];
                        if (op == 12) {
                            // Link id 0 refers to the most recent opcode 33 link and opens an
                            // anchor only if none is open. Any other id looks up a queued link
                            // whose first byte is 14, and reopens the anchor when it differs from
                            // the one already open. A link's last byte is its type and is cut from
                            // the data.
                            short linkId = shortArgs[0];
                            if (linkId == 0 && currentLink != null) {
                                if (!anchorOpen) {
                                    byte[] linkData = new byte[currentLink.length - 1];
                                    System.arraycopy(currentLink, 0, linkData, 0, linkData.length);
                                    int linkType = currentLink[currentLink.length - 1] & 255;
                                    this.pageView.beginAnchor(null, linkData, linkType);
                                    if (this.extParamSet) {
                                        this.pageView.anchorOffset = this.pageView.currentOffset();
                                        this.pageView.anchorLine = this.pageView.lineCount;
                                    }
                                    anchorOpen = true;
                                }
                            } else {
                                byte[] queued = (byte[]) findQueued(linkId);
                                if (queued != null && queued[0] == 14 && openLinkId != linkId) {
                                    openLinkId = linkId;
                                    this.pageView.closeAnchor();
                                    byte[] linkData = new byte[queued.length - 1];
                                    System.arraycopy(queued, 0, linkData, 0, linkData.length);
                                    int linkType = queued[queued.length - 1] & 255;
                                    this.pageView.beginAnchor(null, linkData, linkType);
                                    if (this.extParamSet) {
                                        this.pageView.anchorOffset = this.pageView.currentOffset();
                                        this.pageView.anchorLine = this.pageView.lineCount;
                                    }
                                    anchorOpen = true;
                                }
                            }
                        }
                        byte font = ByteUtil.resolveFont(fontSize, style & 1);
                        // A width or height of 0 is replaced by the measured text width or by the
                        // font's height.
                        if (x1 == 0) {
                            if (plain) {
                                x1 = ByteUtil.textWidth(font, plainText);
                            } else {
                                x1 = ByteUtil.textWidth(font, Base64Codec.decodeUtf8(text));
                            }
                        }
                        if (y1 == 0) {
                            y1 = ByteUtil.fontHeight(font);
                        }
                        // Style bit 16 centres and bit 32 right-aligns. Bit 1 goes to
                        // ByteUtil.resolveFont together with the size.
                        if ((style & 16) != 0) {
                            this.pageView.alignCenter();
                        } else if ((style & 32) != 0) {
                            this.pageView.alignRight();
                        }
                        // Empty text adds nothing and sets no box.
                        if (text != null && text.length > 0 || !StringUtil.isEmpty(plainText)) {
                            TextStyle textStyle = new TextStyle();
                            textStyle.put(4, color, (byte) 17);
                            textStyle.put(7, font, (byte) 19);
                            this.pageView.applyStyle(textStyle);
                            if (text != null && text.length > 0) {
                                this.pageView.appendText(text);
                            } else {
                                this.pageView.appendString(plainText);
                            }
                            this.pageView.setBox(x0, y0, x1, y1);
                        }
                        continue;
                    }
                    case 2: {
                        int x0 = intArgs[0] >>> 20;
                        int y0 = intArgs[0] & 1048575;
                        int x1 = intArgs[1] >>> 20;
                        int y1 = intArgs[1] & 1048575;
                        short imageId = shortArgs[0];
                        byte[] imageInfo = dataArgs[0];
                        byte[] altText = dataArgs[1];
                        int imageMode = 0;
                        int animation = intArgs[6];
                        short linkId = shortArgs[1];
                        // Link id -1 closes any open anchor and adds the image with mode bit 4. Id
                        // 0 uses the most recent link. Other ids reopen a queued link, even the
                        // one already open when its tag attribute is img.
                        if (linkId == -1) {
                            if (anchorOpen) {
                                anchorOpen = false;
                                openLinkId = -1;
                                this.pageView.closeAnchor();
                            }
                            imageMode = 4;
                        } else if (linkId == 0 && currentLink != null) {
                            if (!anchorOpen) {
                                byte[] linkData = new byte[currentLink.length - 1];
                                System.arraycopy(currentLink, 0, linkData, 0, linkData.length);
                                int linkType = currentLink[currentLink.length - 1] & 255;
                                this.pageView.beginAnchor(null, linkData, linkType);
                                anchorOpen = true;
                            }
                        } else {
                            byte[] queued = (byte[]) findQueued(linkId);
                            if (queued != null && queued[0] == 14
                                    && (openLinkId != linkId || AttrUtil.getAttribute(queued, PageView.tagAttribute, 0).equals("img"))) {
                                openLinkId = linkId;
                                this.pageView.closeAnchor();
                                byte[] linkData = new byte[queued.length - 1];
                                System.arraycopy(queued, 0, linkData, 0, linkData.length);
                                int linkType = queued[queued.length - 1] & 255;
                                this.pageView.beginAnchor(null, linkData, linkType);
                                anchorOpen = true;
                            }
                        }
                        // Animation timing packs two values the same way as positions, and each is
                        // multiplied by 1000 before it is applied as a style, so 0x00200005 gives
                        // 2000 and 5000.
                        if (animation != 0) {
                            int frameDelay = animation >>> 20;
                            int loopDelay = animation & 1048575;
                            TextStyle textStyle = new TextStyle();
                            textStyle.put(42, frameDelay * 1000, (byte) 9);
                            textStyle.put(43, loopDelay * 1000, (byte) 9);
                            this.pageView.applyStyleAt(textStyle, -1);
                        }
                        // The image id is written into four bytes as the placeholder's key.
                        // storeCacheEntry may then fill the image from cache at once or record its
                        // expiry. The id string is mapped to the placeholder index for the image
                        // packet that parseStream receives later.
                        byte[] idBytes = new byte[4];
                        IoUtil.putInt(idBytes, 0, (int) imageId);
                        int imageIndex = this.pageView.addImage(idBytes, altText, null, 0, 0, imageMode | 2);
                        this.pageView.setBox(x0, y0, x1, y1);
                        // Int slots 4 and 5 are the low and high halves of the cache key, and slot
                        // 3 is the max age in seconds.
                        storeCacheEntry(intArgs[4], intArgs[5], imageId, imageIndex, intArgs[3]);
                        this.resourceMap.put(Integer.toString(imageId), new Object[]{new int[]{imageIndex}, imageInfo});
                        continue;
                    }
                    case 3: {
                        int x0 = intArgs[0] >>> 20;
                        int y0 = intArgs[0] & 1048575;
                        int x1 = intArgs[1] >>> 20;
                        int y1 = intArgs[1] & 1048575;
                        // Without int slot 2 the separator is plain; with it, the colour is
                        // applied first.
                        int color = Flags.isSet(presentMask[0], 4) ? intArgs[2] : -1;
                        if (color == -1) {
                            this.pageView.addSeparator();
                        } else {
                            TextStyle textStyle = new TextStyle();
                            textStyle.put(0, color, (byte) 17);
                            this.pageView.applyStyle(textStyle);
                            this.pageView.addStyledSeparator();
                        }
                        this.pageView.setBox(x0, y0, x1, y1);
                        continue;
                    }
                    case 4: {
                        int x0 = intArgs[0] >>> 20;
                        int y0 = intArgs[0] & 1048575;
                        int x1 = intArgs[1] >>> 20;
                        int y1 = intArgs[1] & 1048575;
                        byte kind = byteArgs[0];
                        short id = shortArgs[0];
                        byte[] idBytes = String.valueOf(id).getBytes();
                        byte[] name = dataArgs[0];
                        byte[] value = dataArgs[1];
                        byte options = byteArgs[1];
                        short formId = shortArgs[1];
                        // Option bit 1 means checked and bit 2 means disabled; extra bits 1 and 2
                        // are passed through.
                        boolean checked = (options & 1) != 0;
                        boolean disabled = (options & 2) != 0;
                        byte extra = byteArgs[2];
                        boolean extra1 = (extra & 1) != 0;
                        boolean extra2 = (extra & 2) != 0;
                        // Kinds 1 to 9 become controls: 1, 7 and 8 become input type 3, 2 becomes
                        // type 2, and 3, 6 and 9 become type 1. Kind 4 is a checkbox and 5 a radio
                        // button. Other kinds are dropped without a box.
                        if (kind > 0 && kind < 10) {
                            Object formEntry = findQueued(formId);
                            // The form id resolves to a form index queued by opcode 35. An unknown
                            // id, or one that finds a link entry, gives form 0.
                            int formIndex = formEntry != null && formEntry instanceof Integer ? ((Integer) formEntry).intValue() : 0;
                            switch (kind) {
                                case 1:
                                case 7:
                                case 8:
                                    this.pageView.addInput(formIndex, name, idBytes, value, x1, y1, 3, disabled, extra1, extra2);
                                    break;
                                case 2:
                                    this.pageView.addInput(formIndex, name, idBytes, value, x1, y1, 2, disabled, extra1, extra2);
                                    break;
                                case 3:
                                case 6:
                                case 9:
                                    this.pageView.addInput(formIndex, name, idBytes, value, x1, y1, 1, disabled, extra1, extra2);
                                    break;
                                case 4:
                                    this.pageView.addCheckbox(formIndex, name, idBytes, value, x1, y1, checked, disabled, extra1, extra2);
                                    break;
                                case 5:
                                    this.pageView.addRadio(formIndex, name, idBytes, value, x1, y1, checked, disabled, extra1, extra2);
                                    break;
                                default:
                                    break;
                            }
                            this.pageView.setBox(x0, y0, x1, y1);
                        }
                        continue;
                    }
                    case 5: {
                        int x0 = intArgs[0] >>> 20;
                        int y0 = intArgs[0] & 1048575;
                        int x1 = intArgs[1] >>> 20;
                        int y1 = intArgs[1] & 1048575;
                        byte kind = byteArgs[0];
                        short id = shortArgs[0];
                        byte[] idBytes = String.valueOf(id).getBytes();
                        byte[] name = dataArgs[0];
                        byte[] value = dataArgs[1];
                        short formId = shortArgs[1];
                        short maxLength = shortArgs[2];
                        byte options = byteArgs[1];
                        boolean option1 = (options & 1) != 0;
                        boolean option2 = (options & 2) != 0;
                        byte extra = byteArgs[2];
                        boolean extra1 = (extra & 1) != 0;
                        boolean extra2 = (extra & 2) != 0;
                        // Kinds 1 and 2 are single-line fields, kind 2 with input mode 3, and kind
                        // 3 is a multi-line field. A single-line field takes a saved value for its
                        // decoded name from the factory's value table and puts it into the control
                        // just added.
                        if (kind > 0 && kind < 4) {
                            Object formEntry = findQueued(formId);
                            int formIndex = formEntry != null && formEntry instanceof Integer ? ((Integer) formEntry).intValue() : 0;
                            switch (kind) {
                                case 1:
                                case 2: {
                                    this.pageView.addTextField(formIndex, name, idBytes, value, x1, y1, maxLength, 1, kind == 2 ? 3 : 1, option2, extra1, extra2, option1);
                                    String saved = PageViewFactory.lookupValue(this.pageView.factory.values, Base64Codec.decodeUtf8(name));
                                    if (StringUtil.isNotEmpty(saved)) {
                                        this.pageView.factory.setText(this.pageView.controls.size() - 1, saved.toCharArray());
                                    }
                                    break;
                                }
                                case 3:
                                    this.pageView.addTextField(formIndex, name, idBytes, value, x1, y1, maxLength, 2, kind == 2 ? 3 : 1, option2, extra1, extra2, option1);
                                    break;
                                default:
                                    break;
                            }
                            this.pageView.setBox(x0, y0, x1, y1);
                        }
                        continue;
                    }
                    case 6: {
                        int x0 = intArgs[0] >>> 20;
                        int y0 = intArgs[0] & 1048575;
                        int x1 = intArgs[1] >>> 20;
                        int y1 = intArgs[1] & 1048575;
                        byte[] idBytes = String.valueOf(shortArgs[0]).getBytes();
                        byte[] name = dataArgs[0];
                        byte[] image = dataArgs[3];
                        byte[] label = dataArgs[1];
                        short formId = shortArgs[1];
                        boolean camera = dataArgs[2] != null && "cameraModel".equals(Base64Codec.decodeUtf8(dataArgs[2]));
                        // The label is used only when both the image and the label are non-empty.
                        boolean hasLabel = image != null && image.length > 0 && label != null && label.length > 0;
                        Object formEntry = findQueued(formId);
                        int formIndex = formEntry != null && formEntry instanceof Integer ? ((Integer) formEntry).intValue() : 0;
                        byte[] action = dataArgs[4];
                        int color = Flags.isSet(presentMask[0], 4) ? intArgs[2] : -1;
                        int custom = 0;
                        int buttonFlags;
                        // The flags are 16 when capture is supported and data slot 2 decodes to
                        // cameraModel. Otherwise they are 8, or 24 with capture support, plus 32
                        // when byte slot 0 is 0. custom is 1 for any result other than 8, so no
                        // capture support with byte slot 0 set to 1 gives 8 and custom 0.
                        if (Platform.supportsCapture() && camera) {
                            buttonFlags = 16;
                        } else {
                            buttonFlags = 8;
                            if (Platform.supportsCapture()) {
                                buttonFlags = 24;
                            }
                            if (byteArgs[0] == 0) {
                                buttonFlags |= 32;
                            }
                            if (buttonFlags != 8) {
                                custom = 1;
                            }
                        }
                        this.pageView.addButton(formIndex, name, idBytes, hasLabel ? label : null, image, action, color, x1, y1, custom, buttonFlags);
                        this.pageView.setBox(x0, y0, x1, y1);
                        continue;
                    }
                    case 7: {
                        int x0 = intArgs[0] >>> 20;
                        int y0 = intArgs[0] & 1048575;
                        int x1 = intArgs[1] >>> 20;
                        int y1 = intArgs[1] & 1048575;
                        byte[] idBytes = String.valueOf(shortArgs[0]).getBytes();
                        boolean multiple = byteArgs[0] == 1;
                        byte options = byteArgs[1];
                        boolean option1 = (options & 1) != 0;
                        boolean option2 = (options & 2) != 0;
                        byte[] name = dataArgs[0];
                        Object formEntry = findQueued(shortArgs[2]);
                        int formIndex = formEntry != null && formEntry instanceof Integer ? ((Integer) formEntry).intValue() : 0;
                        // A new select closes any open one. Later options (opcode 37) are added
                        // under this select's form index.
                        if (selectOpen) {
                            this.pageView.endSelect(selectId);
                        }
                        selectId = formIndex;
                        this.pageView.beginSelect(formIndex, name, idBytes, x1, y1, option1, option2, multiple);
                        selectOpen = true;
                        this.pageView.setBox(x0, y0, x1, y1);
                        continue;
                    }
                    case 13: {
                        int x0 = intArgs[0] >>> 20;
                        int y0 = intArgs[0] & 1048575;
                        int x1 = intArgs[1] >>> 20;
                        int y1 = intArgs[1] & 1048575;
                        byte kind = byteArgs[0];
                        byte options = byteArgs[1];
                        short id = shortArgs[0];
                        byte[] data = dataArgs[0];
                        this.pageView.addMarker(id, kind, options, data);
                        this.pageView.setBox(x0, y0, x1, y1);
                        continue;
                    }
                    case 14: {
                        int x0 = intArgs[0] >>> 20;
                        int y0 = intArgs[0] & 1048575;
                        int x1 = intArgs[1] >>> 20;
                        int y1 = intArgs[1] & 1048575;
                        short id = shortArgs[0];
                        byte options = byteArgs[1];
                        // A new table closes the previous block, and the table gets a region
                        // rather than a box.
                        if (tableOpen) {
                            this.pageView.closeBlock();
                        }
                        tableOpen = true;
                        this.pageView.beginTable(id, options & 1);
                        this.pageView.setRegion(x0, y0, x1, y1);
                        continue;
                    }
                    case 32: {
                        int width = intArgs[0] >>> 20;
                        // The packed height is used only when the width exceeds twice the screen
                        // width; otherwise the screen height is used. With screen width 240, width
                        // 600 keeps the packed height and width 400 takes the screen height.
                        int height = width > this.pageView.screenWidth << 1 ? intArgs[0] & 1048575 : this.pageView.screenHeight;
                        int color = intArgs[2];
                        this.pageView.setPageSize(width, height);
                        // A wrapped page is laid out again and takes the larger of the measured
                        // root height and the current content height. A wide page that is not
                        // wrapped resets the cursor instead.
                        if (this.pageView.isWrapped()) {
                            this.pageView.relayout();
                            this.pageView.contentHeight = height = Math.max(this.pageView.measureHeight(this.pageView.rootIndex), this.pageView.contentHeight);
                        } else if (this.pageView.contentWidth > this.pageView.screenWidth) {
                            this.pageView.setCursor(-1, this.pageView.rootIndex);
                        }
                        scrollX = intArgs[3] >>> 20;
                        scrollY = intArgs[3] & 1048575;
                        if (Flags.isSet(presentMask[0], 4)) {
                            TextStyle textStyle = new TextStyle();
                            textStyle.put(0, color, (byte) 17);
                            this.pageView.applyStyle(textStyle);
                        }
                        this.pageView.beginBody();
                        this.pageView.setRegion(0, 0, width, height);
                        continue;
                    }
                    case 33: {
                        byte[] url = dataArgs[0];
                        short linkId = shortArgs[0];
                        Object formEntry = findQueued(shortArgs[1]);
                        int formIndex = formEntry != null && formEntry instanceof Integer ? ((Integer) formEntry).intValue() : 0;
                        // Links bound to a form (non-zero index) use the fixed wml:anchor target
                        // instead of their URL.
                        if (formIndex != 0) {
                            url = ByteUtil.toUtf8("wml:anchor");
                        }
                        byte[] target = dataArgs[2];
                        // The raw link is compared with the task's URL bytes before it is
                        // resolved; the result drives extParamSet.
                        this.extParamSet = url != null && url.length == this.task.urlLength && Crypto.bytesEqual(this.task.urlBytes, url);
                        byte[] resolved = UrlResolver.resolve(this.pageView.baseUrl, url);
                        currentLink = this.pageView.createLink(resolved, target, formIndex);
                        // Link id 0 is not queued; text and images reach it as the current link.
                        if (linkId != 0) {
                            pendingItems.addElement(new Object[]{new Integer(linkId), currentLink});
                        }
                        continue;
                    }
                    case 34:
                        handleCommand(dataArgs[0], dataArgs[1]);
                        continue;
                    case 35: {
                        short formId = shortArgs[0];
                        byte[] action = dataArgs[0];
                        byte method = byteArgs[0];
                        byte encoding = byteArgs[1];
                        byte[] extra = dataArgs[1];
                        if (action != null) {
                            action = UrlResolver.resolve(this.pageView.baseUrl, action);
                        }
                        int formIndex = this.pageView.addForm(action, method, encoding, extra);
                        // The form index is queued as an Integer under its form id, for the
                        // inputs, hidden fields and links that refer to it.
                        pendingItems.addElement(new Integer[]{new Integer(formId), new Integer(formIndex)});
                        continue;
                    }
                    case 36: {
                        byte[] name = dataArgs[0];
                        byte[] value = dataArgs[1];
                        short formId = shortArgs[0];
                        byte[] idBytes = String.valueOf(shortArgs[0]).getBytes();
                        Object formEntry = findQueued(formId);
                        int formIndex = formEntry != null && formEntry instanceof Integer ? ((Integer) formEntry).intValue() : 0;
                        this.pageView.addHidden(name, idBytes, value, formIndex);
                        continue;
                    }
                    case 37: {
                        byte selected = byteArgs[0];
                        byte[] label = dataArgs[0];
                        byte[] value = dataArgs[1];
                        // Options go to the select opened last, under its form index, or to 0
                        // before any select.
                        this.pageView.addOption(selectId, label, value, selected == 1);
                        continue;
                    }
                    case 39:
                        this.pageView.setTitle(dataArgs[0]);
                        continue;
                    case 40: {
                        byte[] markup = dataArgs[0];
                        int x0 = intArgs[0] >>> 20;
                        int y0 = intArgs[0] & 1048575;
                        String markupText = Base64Codec.decodeUtf8(markup);
                        // Markup is placed at the packed position with a zero-size box.
                        this.pageView.appendMarkup(markupText);
                        this.pageView.setBox(x0, y0, 0, 0);
                        continue;
                    }
                    case 112:
                        // End of body: the open table is closed, the document height is set from
                        // the content height, the view is scrolled when either offset is positive,
                        // and the loop is left.
                        if (tableOpen) {
                            this.pageView.closeBlock();
                        }
                        this.pageView.endBody();
                        this.pageView.setDocumentHeight(this.pageView.contentHeight);
                        if (scrollX <= 0 && scrollY <= 0) {
                            break;
                        }
                        this.pageView.scrollTo(scrollX, scrollY);
                        break;
                    default:
                        // Unknown opcodes, 38 included, are ignored.
                        continue;
                }
                break;
            }
        } catch (Throwable th) {
            this.pageView.stateFlags |= 1;
            if (this.task != null) {
                this.task.notifyFinished();
            }
            return;
        }
        this.pageView.stateFlags |= 1;
        if (this.task != null) {
            this.task.notifyFinished();
        }
    }

    /**
     * Reads one opcode record into the slot arrays after clearing them and their present masks.
     * The record is an opcode byte, an unsigned short byte count, then arguments until the count
     * is used up or marker -1 appears. The count only bounds the loop; each argument's payload is
     * read in full.
     */
    private static byte readOpcode(DataInputStream dataInputStream, byte[][] dataArgs, int[] intArgs, byte[] byteArgs, boolean[] boolArgs, short[] shortArgs, byte[] presentMask) throws IOException {
        for (int i = 0; i < presentMask.length; i++) {
            presentMask[i] = 0;
        }
        for (int i = 0; i < dataArgs.length; i++) {
            dataArgs[i] = null;
        }
        for (int i = 0; i < intArgs.length; i++) {
            intArgs[i] = 0;
        }
        for (int i = 0; i < byteArgs.length; i++) {
            byteArgs[i] = 0;
        }
        for (int i = 0; i < boolArgs.length; i++) {
            boolArgs[i] = false;
        }
        for (int i = 0; i < shortArgs.length; i++) {
            shortArgs[i] = 0;
        }
        byte opcode = dataInputStream.readByte();
        int remaining = dataInputStream.readUnsignedShort();
        // each argument starts with a marker byte whose range selects its type and slot
        while (remaining > 0) {
            byte marker = dataInputStream.readByte();
            remaining--;
            if (marker == -1) {
                break;
            }
            // Markers from 100 fill short slot marker-100, from 80 a byte-array slot with an
            // unsigned short length, from 60 an int slot, from 40 a boolean with no payload, and
            // from 20 a byte slot. Markers 0 to 19 carry an int count of ints that are read and
            // dropped, and other negative markers consume nothing. Payloads for slots beyond the
            // arrays are still read. Marker 62 with four bytes sets int slot 2 and subtracts 5 in
            // all.
            if (marker >= 100) {
                byte slot = (byte) (marker - 100);
                short value = dataInputStream.readShort();
                remaining -= 2;
                if (slot >= 0 && slot < shortArgs.length) {
                    shortArgs[slot] = value;
                    presentMask[1] |= 1 << slot;
                }
                continue;
            }
            if (marker >= 80) {
                byte slot = (byte) (marker - 80);
                int length = dataInputStream.readUnsignedShort();
                byte[] data = new byte[length];
                dataInputStream.readFully(data, 0, length);
                remaining -= 2 + data.length;
                if (slot >= 0 && slot < dataArgs.length) {
                    dataArgs[slot] = data;
                    presentMask[4] |= 1 << slot;
                }
                continue;
            }
            if (marker >= 60) {
                byte slot = (byte) (marker - 60);
                int value = dataInputStream.readInt();
                remaining -= 4;
                if (slot >= 0 && slot < intArgs.length) {
                    intArgs[slot] = value;
                    presentMask[0] |= 1 << slot;
                }
                continue;
            }
            if (marker >= 40) {
                byte slot = (byte) (marker - 40);
                if (slot >= 0 && slot < boolArgs.length) {
                    boolArgs[slot] = true;
                    presentMask[3] |= 1 << slot;
                }
                continue;
            }
            if (marker >= 20) {
                byte slot = (byte) (marker - 20);
                byte value = dataInputStream.readByte();
                remaining--;
                if (slot >= 0 && slot < byteArgs.length) {
                    byteArgs[slot] = value;
                    presentMask[2] |= 1 << slot;
                }
                continue;
            }
            if (marker >= 0) {
                int ignoredCount = dataInputStream.readInt();
                // A negative count cannot be skipped and ends the record with IOException.
                if (ignoredCount < 0) {
                    throw new IOException();
                }
                remaining -= 4;
                for (int i = 0; i < ignoredCount; i++) {
                    dataInputStream.readInt();
                    remaining -= 4;
                }
            }
        }
        return opcode;
    }

    /**
     * Combines low and high into a 64-bit cache key (high 1 and low 2 give 4294967298); when
     * either half is 0 nothing happens. A positive max age records the key and age for the coming
     * image packet. Otherwise an entry found by Strings.lookup is applied at once: as a still
     * image when bits 8 to 15 of its second long equal 1, as an animation otherwise.
     * Strings.release runs for the key in every case, null included.
     */
    private final void storeCacheEntry(int low, int high, int imageId, int imageIndex, int maxAge) {
        Long key = null;
        try {
            if (low != 0 && high != 0) {
                key = new Long((((long) high) << 32) | (((long) low) & 4294967295L));
            }
            if (key != null) {
                Object[] cached = Strings.lookup(key);
                long age = maxAge;
                if (age > 0) {
                    this.expiryTable.put(Integer.toString(imageId), new long[]{key.longValue(), age});
                } else if (cached != null) {
                    if (((((long[]) cached[1])[1] >> 8) & 255) == 1) {
                        this.pageView.factory.setImage(imageIndex, (byte[]) cached[0]);
                    } else {
                        this.pageView.factory.setAnimation(imageIndex, (byte[]) cached[0]);
                    }
                }
            }
        } catch (Throwable th) {
            return;
        } finally {
            Strings.release(key);
        }
    }

    /**
     * Searches from the newest entry back, so a redefined id resolves to its latest value. An id
     * of -1, a missing vector or an empty one gives null.
     */
    private static Object findQueued(int target) {
        int size;
        if (target != -1 && pendingItems != null && (size = pendingItems.size()) != 0) {
            for (int i = size - 1; i >= 0; i--) {
                Object[] item = (Object[]) pendingItems.elementAt(i);
                if (((Integer) item[0]).intValue() == target) {
                    return item[1];
                }
            }
            return null;
        }
        return null;
    }

    /* The records named name in the resource table data, read into target as decodeRecords does; null with no table. */
    public static Vector findEntries(Object data, String name, Bookmark target, BrowserScreen screen) {
        return data instanceof Hashtable ? decodeRecords((Hashtable) data, name, target, screen) : null;
    }
}
