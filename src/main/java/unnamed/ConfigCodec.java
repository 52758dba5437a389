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

    private PageView pageView;
    private DataInputStream input;
    private CountingStream bodyStream;
    private int contentLength;
    private int bytesReceived;
    private int packetCount;
    private BrowserScreen browser;
    private BrowserWindow controller;
    public Connection task;
    private String[] downloadParams;
    private int downloadType;
    private int flags;
    private Hashtable expiryTable;
    private String cacheKey;
    private boolean extParamSet;
    private Hashtable resourceMap;
    private static Vector pendingItems;

    public ConfigCodec(BrowserScreen browser, BrowserWindow controller, PageView pageView, DataInputStream input, CountingStream bodyStream) {
        this(browser, controller, pageView, input, bodyStream, 0);
    }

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

    public final void setTables(Object[] tables) {
        if (tables != null) {
            this.expiryTable = (Hashtable) tables[0];
            this.resourceMap = (Hashtable) tables[1];
        }
    }

    public final void reset() {
        this.controller = null;
        this.browser = null;
        this.downloadParams = null;
        this.cacheKey = null;
        closeStreams();
    }

    private final void closeStreams() {
        IoUtil.closeQuietly(this.input);
        this.input = null;
        IoUtil.closeQuietly(this.bodyStream);
        this.bodyStream = null;
    }

    public final void readMainStream() {
        try {
            parseStream(this.bodyStream);
        } catch (Throwable e) {
            return;
        } finally {
            closeStreams();
        }
    }

    private void parseStream(InputStream inputStream) {
        DataInputStream dis = new DataInputStream(inputStream);
        try {
            WebClient.screen.ensureFreeMemory(131072);
            while (true) {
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
                            if (this.task != null && this.task.state == 2) {
                                this.task.setState(3);
                            }
                            String readUTF = dis.readUTF();
                            if (!this.browser.ensureFreeMemory((length << 1) + 65536) && Platform.isLowMemory(length + 5120)) {
                                dis.skipBytes(length);
                                continue;
                            }
                            try {
                                startOffset = this.task.progress[0];
                                byte[] data = IoUtil.readBytes(dis, length, this.task.networkType == 2 ? 8192 : 2048);
                                if (StringUtil.isNotEmpty(readUTF) && readUTF.startsWith("ext:favicon")) {
                                    this.pageView.faviconId = (short) this.pageView.factory.addIcon(ByteUtil.toUtf8(readUTF), data);
                                    continue;
                                }
                                Object[] objArr = (Object[]) this.resourceMap.get(readUTF);
                                int cacheType = 1;
                                if (objArr != null) {
                                    int imageIndex = ((int[]) objArr[0])[0];
                                    if (opcode == 10015) {
                                        cacheType = 6;
                                        this.pageView.factory.setAnimation(imageIndex, data);
                                    } else {
                                        cacheType = 1;
                                        this.pageView.factory.setImage(imageIndex, data);
                                    }
                                }
                                if (Strings.isCacheable(cacheType, data) && this.expiryTable != null) {
                                    if (this.cacheKey == null) {
                                        this.cacheKey = UrlUtil.cacheKeyOf(this.task.url);
                                    }
                                    long[] expiry = (long[]) this.expiryTable.get(readUTF);
                                    if (expiry != null) {
                                        Strings.store(cacheType, new Long(expiry[0]), data, expiry[1] * 1000L, this.cacheKey);
                                    }
                                }
                            } catch (OutOfMemoryError e) {
                                this.browser.ensureFreeMemory((length << 1) + 131072);
                            }
                        } catch (OutOfMemoryError e2) {
                            this.browser.ensureFreeMemory((length << 1) + 131072);
                        } catch (Throwable th2) {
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
                    case 20008:
                    case 20011:
                        this.pageView.setLoadState(2);
                        break;
                    case 20012:
                        break;
                    case 40001:
                        try {
                            int readInt = dis.readInt();
                            dis.readUTF();
                            LimitedInputStream limitedInputStream = new LimitedInputStream(this.bodyStream);
                            limitedInputStream.limit = readInt;
                            parseStream(limitedInputStream);
                        } catch (Exception e4) {
                        }
                        continue;
                    default: {
                        int readInt2 = dis.readInt();
                        dis.readUTF();
                        dis.skipBytes(readInt2);
                        continue;
                    }
                }
                boolean limited = opcode == 20008;
                this.contentLength = dis.readInt();
                String readUTF2 = dis.readUTF();
                int mediaType = 1;
                if (readUTF2.indexOf("media:wml") != -1) {
                    mediaType = 2;
                } else if (readUTF2.indexOf("media:xhtml") != -1) {
                    mediaType = 3;
                }
                PageView.resetLayoutCache();
                this.pageView.setProperty(1, mediaType);
                this.pageView.setPhase(2);
                this.pageView.setContentLength((long) this.contentLength);
                try {
                    dis.readInt();
                    WebClient.screen.ensureFreeMemory((this.contentLength << 2) + 65536);
                    DataInputStream body = dis;
                    if (limited) {
                        LimitedInputStream limitedInputStream = new LimitedInputStream(this.bodyStream);
                        limitedInputStream.limit = this.contentLength;
                        body = new DataInputStream(limitedInputStream);
                    }
                    processOpcodes(body);
                } catch (Throwable th3) {
                }
            }
        } catch (OutOfMemoryError e5) {
            this.browser.hasFlag();
            return;
        } catch (Throwable th4) {
        }
    }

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

    private void handleCommand(byte[] nameBytes, byte[] valueBytes) {
        try {
            String command = Base64Codec.decodeUtf8(nameBytes);
            String value = Base64Codec.decodeUtf8(valueBytes);
            try {
                String lowerCase = command.toLowerCase();
                String str = value;
                if ("sleep_and_jump".equals(lowerCase)) {
                    this.pageView.scheduleJump(str);
                } else if ("show_site_bar".equals(lowerCase) && (this.task == null || (this.pageView != null && UrlSafeManager.isTrusted(this.pageView.url)))) {
                    int index = this.browser.replacePanel(str, this.pageView);
                    if (index != -1) {
                        this.pageView.flags |= 4;
                        this.pageView.setBounds(BrowserScreen.loadFlags, BrowserScreen.screenWidth, BrowserScreen.clipHeight - BrowserScreen.loadFlags);
                        this.pageView.setPosition(BrowserScreen.contentWidth, BrowserScreen.clipHeight - this.pageView.height);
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
                    if ("show_ad2".equals(lowerCase)) {
                        return;
                    }
                    if (lowerCase.equals("dwurl")) {
                        if (this.downloadParams == null) {
                            this.downloadParams = new String[8];
                        }
                        this.downloadParams[0] = str;
                    } else if (lowerCase.equals("dwreferer")) {
                        if (this.downloadParams == null) {
                            this.downloadParams = new String[8];
                        }
                        this.downloadParams[1] = str;
                    } else if (lowerCase.equals("dwfilename")) {
                        if (this.downloadParams == null) {
                            this.downloadParams = new String[8];
                        }
                        this.downloadParams[3] = str;
                    } else if (lowerCase.equals("dl_method")) {
                        if (this.downloadParams == null) {
                            this.downloadParams = new String[8];
                        }
                        this.downloadParams[5] = str;
                    } else if (lowerCase.equals("dl_bodydata")) {
                        if (this.downloadParams == null) {
                            this.downloadParams = new String[8];
                        }
                        this.downloadParams[6] = str;
                    } else if (lowerCase.equals("dl_headers")) {
                        if (this.downloadParams == null) {
                            this.downloadParams = new String[8];
                        }
                        this.downloadParams[7] = str;
                    } else if (lowerCase.equals("dwcookie")) {
                        if (this.downloadParams == null) {
                            this.downloadParams = new String[8];
                        }
                        this.downloadParams[2] = str;
                        this.downloadParams[4] = "down:ser";
                        if (this.downloadType == 0) {
                            this.browser.handleDownloadCommand(this.controller, this.downloadParams, (byte) 0);
                        } else if (this.downloadType == 1) {
                            this.browser.handleDownloadCommand(this.controller, this.downloadParams, (byte) 1);
                        }
                    } else if (lowerCase.equals("download_prompt")) {
                    } else if (lowerCase.equals("set_para")) {
                        String str2 = str;
                        if (str.startsWith("upload_href")) {
                            Connection.uploadHref = str2;
                        }
                    } else if (lowerCase.toLowerCase().equals("favorec")) {
                        FavoriteUtil.addFavorite(str);
                    } else if (!lowerCase.equals("pt")) {
                        if ("download_type".equals(lowerCase)) {
                            if ("download_by_ucweb".equals(str)) {
                                this.downloadType = 0;
                            } else if ("download_by_external_browser".equals(str)) {
                                this.downloadType = 1;
                            }
                        } else if ("ucfocus".equals(lowerCase) && this.pageView.pageId == -1) {
                            this.browser.getMenu();
                            UrlSafeManager.focus(this.pageView, str);
                        } else if ("show_lp".equals(lowerCase)) {
                            this.browser.getMenu();
                            UrlSafeManager.showLandingPage(this.pageView, value, this.browser);
                        } else if ("ucweb_ext_param".equals(lowerCase) && this.pageView != null && this.pageView.siteInfo != null) {
                            UrlSafeManager.resetExtParams();
                            UrlSafeManager.applyExtParam(str, this.pageView.siteInfo.id);
                            this.task.extParamReceived = true;
                        }
                    }
                }
            } catch (Exception e) {
            }
        } catch (Exception e2) {
        }
    }

    private static int zigzagEncode(int value) {
        return (value >> 31) ^ (value << 1);
    }

    private static int computeSize(Bookmark bookmark) {
        int i = 0;
        int childCount = childCount(bookmark);
        for (int i2 = 0; i2 < childCount; i2++) {
            Bookmark child = getChild(bookmark, i2);
            if (child != null) {
                do {
                    Object obj = child.value;
                    if (obj != null) {
                        switch (child.type) {
                            case 1:
                                if (obj instanceof Integer) {
                                    short s = child.tag;
                                    int intValue = ((Integer) obj).intValue();
                                    i += varintSize(s << 3) + (intValue < 0 ? 5 : varintSize(intValue));
                                    break;
                                } else {
                                    break;
                                }
                            case 2:
                                if (obj instanceof Integer) {
                                    short s2 = child.tag;
                                    int intValue2 = ((Integer) obj).intValue();
                                    i += varintSize(s2 << 3) + varintSize(intValue2);
                                    break;
                                } else {
                                    break;
                                }
                            case 3:
                                if (obj instanceof Integer) {
                                    short s3 = child.tag;
                                    int intValue3 = ((Integer) obj).intValue();
                                    i += varintSize(s3 << 3) + varintSize(zigzagEncode(intValue3));
                                    break;
                                } else {
                                    break;
                                }
                            case 4:
                                if (obj instanceof Integer) {
                                    i += varintSize(child.tag << 3);
                                    i += 4;
                                    break;
                                } else {
                                    break;
                                }
                            case 5:
                                if (obj instanceof Integer) {
                                    i += varintSize(child.tag << 3);
                                    i += 4;
                                    break;
                                } else {
                                    break;
                                }
                            case 9:
                                if (obj instanceof Long) {
                                    i += varintSize(child.tag << 3);
                                    i += 8;
                                    break;
                                } else {
                                    break;
                                }
                            case 10:
                                if (obj instanceof Long) {
                                    i += varintSize(child.tag << 3);
                                    i += 8;
                                    break;
                                } else {
                                    break;
                                }
                            case 11:
                                if (obj instanceof Boolean) {
                                    i += varintSize(child.tag << 3);
                                    i++;
                                    break;
                                } else {
                                    break;
                                }
                            case 12:
                                if (obj instanceof String) {
                                    i += sizeOfBytesField(child.tag, ByteUtil.toUtf8((String) obj));
                                    break;
                                } else {
                                    break;
                                }
                            case 13:
                                if (obj instanceof byte[]) {
                                    i += sizeOfBytesField(child.tag, (byte[]) obj);
                                    break;
                                } else {
                                    break;
                                }
                            case 14:
                                short s4 = child.tag;
                                int computeSize = computeSize(child);
                                i += varintSize(s4 << 3) + varintSize(computeSize) + computeSize;
                                break;
                            default:
                                break;
                        }
                    }
                    child = child.next;
                } while (child != null);
            }
        }
        return i;
    }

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

    private static void writeTag(int tag, int wireType, DataOutputStream output) throws IOException {
        writeVarint((tag << 3) | wireType, output);
    }

    private static void writeBytesField(int fieldNumber, byte[] data, DataOutputStream output) throws IOException {
        writeTag(fieldNumber, 2, output);
        writeVarint(data.length, output);
        output.write(data, 0, data.length);
    }

    private static int sizeOfBytesField(int fieldNumber, byte[] data) {
        int length = data.length;
        return varintSize(fieldNumber << 3) + varintSize(length) + length;
    }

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
        while (true) {
            if ((value & ~0x7fL) == 0L) {
                output.write(value);
                return;
            }
            output.write(value & 0x7f | 0x80);
            value >>>= 7;
        }
    }

    private static void writeFixed32(DataOutputStream output, int value) throws IOException {
        output.writeByte(value & 255);
        output.writeByte((value >> 8) & 255);
        output.writeByte((value >> 16) & 255);
        output.writeByte(value >>> 24);
    }

    private static int readFixed32(DataInputStream dataInputStream) throws IOException {
        return (dataInputStream.readByte() & 255) | ((dataInputStream.readByte() & 255) << 8) | ((dataInputStream.readByte() & 255) << 16) | ((dataInputStream.readByte() & 255) << 24);
    }

    private static int readVarint(DataInputStream dataInputStream) throws IOException {
        byte readByte = dataInputStream.readByte();
        if (readByte >= 0) {
            return readByte;
        }
        int result = readByte & 0x7f;
        byte readByte1 = dataInputStream.readByte();
        if (readByte1 >= 0) {
            return result | (readByte1 << 7);
        }
        result |= (readByte1 & 0x7f) << 7;
        byte readByte2 = dataInputStream.readByte();
        if (readByte2 >= 0) {
            return result | (readByte2 << 14);
        }
        result |= (readByte2 & 0x7f) << 14;
        byte readByte3 = dataInputStream.readByte();
        if (readByte3 >= 0) {
            return result | (readByte3 << 21);
        }
        result |= (readByte3 & 0x7f) << 21;
        byte readByte4 = dataInputStream.readByte();
        result |= readByte4 << 28;
        if (readByte4 < 0) {
            // skip the high bytes of an over-long varint
            for (int i = 0; i < 5; i++) {
                if (dataInputStream.readByte() >= 0) {
                    return result;
                }
            }
        }
        return result;
    }

    private static long readFixed64(DataInputStream dataInputStream) throws IOException {
        return (dataInputStream.readByte() & 0xffL) | ((dataInputStream.readByte() & 0xffL) << 8) | ((dataInputStream.readByte() & 0xffL) << 16) | ((dataInputStream.readByte() & 0xffL) << 24) | ((dataInputStream.readByte() & 0xffL) << 32) | ((dataInputStream.readByte() & 0xffL) << 40) | ((dataInputStream.readByte() & 0xffL) << 48) | ((dataInputStream.readByte() & 0xffL) << 56);
    }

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

    private static int readVarintOrZero(DataInputStream stream) {
        try {
            return readVarint(stream);
        } catch (IOException e) {
            return 0;
        }
    }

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
            for (int i2 = 0; i2 < length; i2++) {
                if ((fields[i2] instanceof Bookmark) && fieldNumber == ((Bookmark) fields[i2]).tag) {
                    bookmark = (Bookmark) fields[i2];
                    break;
                }
            }
            if (bookmark != null) {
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
                        case 3: {
                            int readVarint = readVarint(input);
                            slot.value = new Integer((readVarint >>> 1) ^ (-(readVarint & 1)));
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

    public static void writeMessage(DataOutputStream output, Bookmark bookmark) throws IOException {
        int childCount = childCount(bookmark);
        for (int i = 0; i < childCount; i++) {
            Bookmark child = getChild(bookmark, i);
            if (child != null) {
                DataOutputStream dataOutputStream = output;
                Bookmark bookmark2 = child;
                while (true) {
                    Bookmark bookmark3 = bookmark2;
                    short s = bookmark3.tag;
                    Object obj = bookmark3.value;
                    if (obj != null) {
                        switch (bookmark3.type) {
                            case 1:
                                if (obj instanceof Integer) {
                                    int intValue = ((Integer) obj).intValue();
                                    writeTag(s, 0, dataOutputStream);
                                    writeVarint(intValue, dataOutputStream);
                                }
                                break;
                            case 2:
                                if (obj instanceof Integer) {
                                    int intValue2 = ((Integer) obj).intValue();
                                    writeTag(s, 0, dataOutputStream);
                                    writeVarint(intValue2, dataOutputStream);
                                }
                                break;
                            case 3:
                                if (obj instanceof Integer) {
                                    int intValue3 = ((Integer) obj).intValue();
                                    writeTag(s, 0, dataOutputStream);
                                    writeVarint(zigzagEncode(intValue3), dataOutputStream);
                                }
                                break;
                            case 4:
                                if (obj instanceof Integer) {
                                    int intValue4 = ((Integer) obj).intValue();
                                    writeTag(s, 5, dataOutputStream);
                                    writeFixed32(dataOutputStream, intValue4);
                                }
                                break;
                            case 5:
                                if (obj instanceof Integer) {
                                    int intValue5 = ((Integer) obj).intValue();
                                    writeTag(s, 5, dataOutputStream);
                                    writeFixed32(dataOutputStream, intValue5);
                                }
                                break;
                            case 9:
                            case 10:
                                if (obj instanceof Long) {
                                    long longValue = ((Long) obj).longValue();
                                    writeTag(s, 1, dataOutputStream);
                                    dataOutputStream.write(((int) longValue) & 255);
                                    dataOutputStream.write(((int) (longValue >> 8)) & 255);
                                    dataOutputStream.write(((int) (longValue >> 16)) & 255);
                                    dataOutputStream.write(((int) (longValue >> 24)) & 255);
                                    dataOutputStream.write(((int) (longValue >> 32)) & 255);
                                    dataOutputStream.write(((int) (longValue >> 40)) & 255);
                                    dataOutputStream.write(((int) (longValue >> 48)) & 255);
                                    dataOutputStream.write(((int) (longValue >> 56)) & 255);
                                }
                                break;
                            case 11:
                                if (obj instanceof Boolean) {
                                    boolean booleanValue = ((Boolean) obj).booleanValue();
                                    writeTag(s, 0, dataOutputStream);
                                    writeVarint(booleanValue ? 1 : 0, dataOutputStream);
                                }
                                break;
                            case 12:
                                if (obj instanceof String) {
                                    writeBytesField(s, ByteUtil.toUtf8((String) obj), dataOutputStream);
                                }
                                break;
                            case 13:
                                if (obj instanceof byte[]) {
                                    writeBytesField(s, (byte[]) obj, dataOutputStream);
                                }
                                break;
                            case 14: {
                                int computeSize = computeSize(bookmark3);
                                writeTag(s, 2, dataOutputStream);
                                writeVarint(computeSize, dataOutputStream);
                                writeMessage(dataOutputStream, bookmark3);
                                break;
                            }
                            default:
                                break;
                        }
                    }
                    Bookmark bookmark5 = bookmark3.next;
                    bookmark2 = bookmark5;
                    if (bookmark5 == null) {
                        break;
                    }
                }
            }
        }
    }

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
                        dataInputStream.skipBytes(12);
                        bookmark = pageHistory.buildDefaultEntry();
                        readMessage(dataInputStream, bookmark);
                        for (Bookmark child = getChild(bookmark, 0); child != null; child = child.next) {
                            String valueOf = String.valueOf(getChild(child, 2).value);
                            boolean knownType = false;
                            if (valueOf != null) {
                                String lowerCase = valueOf.toLowerCase();
                                for (int i = 0; i < PageHistory.IMAGE_FORMATS.length; i++) {
                                    if (lowerCase.equals(PageHistory.IMAGE_FORMATS[i])) {
                                        knownType = true;
                                        break;
                                    }
                                }
                            }
                            Bookmark child2 = getChild(child, 3);
                            Bookmark child3 = getChild(child, 4);
                            String valueOf2 = String.valueOf(child2.value);
                            byte[] data = (byte[]) child3.value;
                            if (StringUtil.isNotEmpty(valueOf2)) {
                                pageHistory.setThumbnail(valueOf2, data, data.length != 0 && knownType ? (byte) 1 : (byte) 2);
                                pageHistory.removeRecent(valueOf2);
                            }
                        }
                    } finally {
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

    private boolean applyConfig(DataInputStream dataInputStream, Hashtable hashtable) {
        boolean failed = false;
        Bookmark config = null;
        try {
            dataInputStream.skipBytes(12);
            this.browser.getMenu();
            config = UrlSafeManager.buildConfigTemplate();
            readMessage(dataInputStream, config);
            boolean storeResources = storeResources(hashtable, config);
            String stringOr = UrlSafeManager.stringOr(getChild(config, 1), (String) null);
            if (StringUtil.isNotEmpty(stringOr)) {
                this.browser.getMenu().remoteTag = stringOr;
            }
            boolean changed = false;
            String stringOr2 = UrlSafeManager.stringOr(getChild(config, 2), (String) null);
            if (StringUtil.isNotEmpty(stringOr2)) {
                SettingsStore.webRoot = stringOr2;
                changed = true;
            }
            String stringOr3 = UrlSafeManager.stringOr(getChild(config, 3), (String) null);
            if (StringUtil.isNotEmpty(stringOr3)) {
                BrowserScreen.remoteSettingSecondary = stringOr3;
                changed = true;
            }
            String stringOr4 = UrlSafeManager.stringOr(getChild(config, 4), (String) null);
            if (StringUtil.isNotEmpty(stringOr4)) {
                UrlSafeManager.reportUrl = stringOr4;
                changed = true;
            }
            String stringOr5 = UrlSafeManager.stringOr(getChild(config, 5), (String) null);
            if (StringUtil.isNotEmpty(stringOr5)) {
                UrlSafeManager.referrerUrl = stringOr5;
                changed = true;
            }
            if (StringUtil.isEmpty(UrlSafeManager.lastHelpVersion) || !BrowserScreen.clientVersion.equals(UrlSafeManager.lastHelpVersion)) {
                changed = true;
                UrlSafeManager.needHelpUpdate = true;
                UrlSafeManager.lastHelpVersion = BrowserScreen.clientVersion;
            }
            Bookmark child6 = getChild(config, 8);
            boolean statisticChanged = false;
            do {
                String name = UrlSafeManager.stringOr(getChild(child6, 0), (String) null);
                String value = UrlSafeManager.stringOr(getChild(child6, 1), (String) null);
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
            } while ((child6 = child6.next) != null);
            if (statisticChanged) {
                changed = true;
            }
            if (changed) {
                SettingsStore.saveQuiet();
            }
            if (hashtable.containsKey("reslist")) {
                this.browser.getMenu();
                Vector decodeRecords = decodeRecords(hashtable, "reslist", UrlSafeManager.buildSimpleGroup(), null);
                if (decodeRecords != null && !decodeRecords.isEmpty()) {
                    Bookmark firstBookmark = (Bookmark) decodeRecords.elementAt(0);
                    Bookmark child7 = getChild(firstBookmark, 0);
                    Vector vector = new Vector();
                    vector.addElement(this.task.url);
                    do {
                        String host = UrlSafeManager.stringOr(getChild(child7, 1), (String) null);
                        if (StringUtil.isNotEmpty(host)) {
                            if (host.startsWith("http://")) {
                                host = host.substring(7);
                            }
                            vector.addElement(host);
                        }
                        if (StringUtil.isNotEmpty(host) && !this.browser.getMenu().hasHost(host)) {
                            Bookmark child9 = getChild(child7, 0);
                            Bookmark child10 = getChild(child7, 2);
                            Bookmark child11 = getChild(child7, 3);
                            int maxAge = UrlSafeManager.intOr(child10, 86400);
                            String resourceKey = (String) child9.value;
                            Bookmark entry = new Bookmark();
                            entry.key = "null";
                            entry.version = "null";
                            int noTimestamp = UrlSafeManager.intOr(child11, 0);
                            String extra = UrlSafeManager.stringOr(getChild(child7, 4), "");
                            entry.meta = new Object[]{host, new Long(noTimestamp == 1 ? 0L : System.currentTimeMillis()), extra};
                            entry.maxAge = maxAge;
                            this.browser.getMenuTable().put(resourceKey, entry);
                        }
                    } while ((child7 = child7.next) != null);
                    if (vector.size() > 0) {
                        this.browser.getMenu().addHosts(vector);
                    }
                    vector.removeAllElements();
                    ByteUtil.recycle(firstBookmark);
                }
            }
            return storeResources;
        } catch (Exception e) {
            return failed;
        } finally {
            ByteUtil.recycle(config);
        }
    }

    private boolean storeResources(Hashtable hashtable, Bookmark bookmark) {
        boolean stored = false;
        Bookmark child8 = getChild(bookmark, 0);
        long currentTimeMillis = System.currentTimeMillis();
        do {
            try {
                Bookmark child = getChild(child8, 0);
                Bookmark child2 = getChild(child8, 1);
                Bookmark child3 = getChild(child8, 2);
                Bookmark child4 = getChild(child8, 3);
                Bookmark child5 = getChild(child8, 4);
                Bookmark child6 = getChild(child8, 5);
                Bookmark child7 = getChild(child8, 7);
                String str = UrlSafeManager.stringOr(child, (String) null);
                String str2 = UrlSafeManager.stringOr(child2, (String) null);
                int maxAge = UrlSafeManager.intOr(child3, 86400);
                boolean isText = child4.value instanceof Integer && ((Integer) child4.value).intValue() == 1;
                boolean pending = child5.value instanceof Integer && ((Integer) child5.value).intValue() == 1;
                boolean hasHeader = child6.value instanceof Integer && ((Integer) child6.value).intValue() == 1;
                byte[] data = UrlSafeManager.bytesOf(child7);
                if (StringUtil.isNotEmpty(str)) {
                    if ("00000000".equals(str2)) {
                        if (hashtable.containsKey(str)) {
                            ByteUtil.recycleChain((Bookmark) hashtable.get(str));
                            hashtable.remove(str);
                            stored = true;
                        }
                    } else if (data != null) {
                        Bookmark previous = null;
                        Bookmark entry;
                        if (hashtable.containsKey(str)) {
                            Bookmark existing = (Bookmark) hashtable.get(str);
                            if ("lp_dialog".equals(str) && existing.value != null && ((byte[]) existing.value).length > 1) {
                                existing.version = str2;
                                for (; existing.next != null; existing = existing.next) {
                                }
                                entry = new Bookmark();
                                existing.next = entry;
                            } else if ("iu_url_input".equals(str)) {
                                previous = existing;
                                existing.tag = -1;
                                entry = new Bookmark();
                                hashtable.put(str, entry);
                            } else {
                                entry = existing;
                            }
                        } else {
                            entry = new Bookmark();
                            hashtable.put(str, entry);
                        }
                        entry.key = str;
                        entry.version = str2;
                        entry.meta = new Object[]{this.task.url, new Long(currentTimeMillis), ""};
                        entry.maxAge = maxAge;
                        entry.type = isText ? (byte) 0 : (byte) 1;
                        entry.pending = pending;
                        entry.mode = 0;
                        if (hasHeader) {
                            int headerLength = 0;
                            try {
                                headerLength = HeaderParser.headerLength(data);
                            } catch (Exception e) {
                            }
                            entry.mode = (byte) headerLength;
                        }
                        entry.value = data;
                        entry.tag = -1;
                        if ("iu_url_input".equals(str)) {
                            this.browser.getMenu().replace(previous, entry);
                        }
                        stored = true;
                    }
                }
            } catch (Exception e) {
                child8 = child8.next;
                continue;
            }
            child8 = child8.next;
        } while (child8 != null);
        return stored;
    }

    public static Vector decodeRecords(Hashtable hashtable, String str, Bookmark bookmark) {
        return decodeRecords(hashtable, str, bookmark, null);
    }

    public static Bookmark decodeFirstRecord(Hashtable hashtable, String str, Bookmark bookmark) {
        Vector decodeRecords = decodeRecords(hashtable, str, bookmark, null);
        Bookmark bookmark2 = null;
        if (decodeRecords != null && decodeRecords.size() > 0) {
            bookmark2 = (Bookmark) decodeRecords.elementAt(0);
            decodeRecords.removeAllElements();
        }
        return bookmark2;
    }

    public static Vector decodeRecords(Hashtable hashtable, String str, Bookmark bookmark, BrowserScreen browserScreen) {
        Vector vector = null;
        if (hashtable.containsKey(str)) {
            Bookmark bookmark2 = (Bookmark) hashtable.get(str);
            do {
                byte[] data = (byte[]) bookmark2.value;
                if (data == null || data.length <= 1) {
                    if (browserScreen != null) {
                        browserScreen.getMenu();
                        bookmark2 = UrlSafeManager.loadCached(str);
                    }
                    if (bookmark2 == null) {
                        bookmark2 = Strings.load(str);
                    }
                    if (bookmark2 == null) {
                        return null;
                    }
                    data = (byte[]) bookmark2.value;
                    if (data == null || data.length <= 1) {
                        bookmark2 = bookmark2.next;
                        continue;
                    }
                }
                if (bookmark2.tag != -1) {
                    return null;
                }
                int offset = bookmark2.mode == 10 ? 8 : 0;
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data, offset, data.length - bookmark2.mode);
                LimitedInputStream limitedInputStream = null;
                DataInputStream dataInputStream;
                if (bookmark2.pending) {
                    limitedInputStream = new LimitedInputStream(byteArrayInputStream);
                    limitedInputStream.limit = Integer.MAX_VALUE;
                    dataInputStream = new DataInputStream(limitedInputStream);
                } else {
                    dataInputStream = new DataInputStream(byteArrayInputStream);
                }
                try {
                    readMessage(dataInputStream, bookmark);
                    if (vector == null) {
                        vector = new Vector();
                    }
                    vector.addElement(bookmark);
                } catch (Exception e) {
                    if ((bookmark2 = bookmark2.next) != null) {
                        bookmark = copyGroup(bookmark);
                    }
                    IoUtil.closeQuietly(byteArrayInputStream);
                    IoUtil.closeQuietly(limitedInputStream);
                    IoUtil.closeQuietly(dataInputStream);
                    continue;
                } catch (Throwable th) {
                    if (bookmark2.next != null) {
                        copyGroup(bookmark);
                    }
                    IoUtil.closeQuietly(byteArrayInputStream);
                    IoUtil.closeQuietly(limitedInputStream);
                    IoUtil.closeQuietly(dataInputStream);
                    throw th;
                }
                if ((bookmark2 = bookmark2.next) != null) {
                    bookmark = copyGroup(bookmark);
                }
                IoUtil.closeQuietly(byteArrayInputStream);
                IoUtil.closeQuietly(limitedInputStream);
                IoUtil.closeQuietly(dataInputStream);
            } while (bookmark2 != null);
            return vector;
        }
        return null;
    }

    private void processOpcodes(DataInputStream dataInputStream) {
        boolean[] boolArgs = new boolean[4];
        byte[] byteArgs = new byte[4];
        int[] intArgs = new int[7];
        short[] shortArgs = new short[4];
        byte[][] dataArgs = new byte[5][];
        int scrollX = -1;
        int scrollY = -1;
        byte[] presentMask = new byte[5];
        int opCount = 0;
        int selectId = 0;
        boolean tableOpen = false;
        boolean stylePending = false;
        boolean selectOpen = false;
        short form = -1;
        byte[] currentLink = null;
        pendingItems = new Vector(10);
        new TextStyle();
        try {
            while (true) {
                byte op = readOpcode(dataInputStream, dataArgs, intArgs, byteArgs, boolArgs, shortArgs, presentMask);
                opCount++;
                if (stylePending && op != 12 && op != 2) {
                    stylePending = false;
                    form = -1;
                    this.pageView.closeAnchor();
                }
                if (selectOpen && op != 7 && op != 37 && op != 38) {
                    selectOpen = false;
                    this.pageView.endSelect(selectId);
                    selectId = 0;
                }
                if (this.task != null && !this.task.isActive() || (opCount & 127) == 0 && Platform.isLowMemory(1024) && !this.browser.ensureFreeMemory(131072) && Platform.isLowMemory(1024)) {
                    break;
                }
                if ((opCount & 31) == 0 && System.currentTimeMillis() - BrowserScreen.lastFullPaintTime > 400L && this.controller != null) {
                    this.controller.updateProgress();
                }
                switch (op) {
                    case 1:
                    case 12: {
                        int x0 = intArgs[0] >>> 20;
                        int y0 = intArgs[0] & 1048575;
                        int x1 = intArgs[1] >>> 20;
                        int y1 = intArgs[1] & 1048575;
                        byte[] text = dataArgs[0];
                        String str = null;
                        boolean plain = text == null;
                        if (plain) {
                            str = new String(Base64Codec.decodeChars(dataArgs[1]));
                        }
                        int color = op != 1 && !Flags.isSet(presentMask[0], 4) ? SettingsStore.settingsInts[142] : intArgs[2];
                        byte fontSize = byteArgs[0];
                        byte style = byteArgs[1];
                        if (op == 12) {
                            short linkId = shortArgs[0];
                            if (linkId == 0 && currentLink != null) {
                                if (!stylePending) {
                                    byte[] linkData = new byte[currentLink.length - 1];
                                    System.arraycopy(currentLink, 0, linkData, 0, linkData.length);
                                    int linkType = currentLink[currentLink.length - 1] & 255;
                                    this.pageView.beginAnchor(null, linkData, linkType);
                                    if (this.extParamSet) {
                                        this.pageView.anchorOffset = this.pageView.currentOffset();
                                        this.pageView.anchorLine = this.pageView.lineCount;
                                    }
                                    stylePending = true;
                                }
                            } else {
                                byte[] queued = (byte[]) findQueued(linkId);
                                if (queued != null && queued[0] == 14 && form != linkId) {
                                    form = linkId;
                                    this.pageView.closeAnchor();
                                    byte[] linkData = new byte[queued.length - 1];
                                    System.arraycopy(queued, 0, linkData, 0, linkData.length);
                                    int linkType = queued[queued.length - 1] & 255;
                                    this.pageView.beginAnchor(null, linkData, linkType);
                                    if (this.extParamSet) {
                                        this.pageView.anchorOffset = this.pageView.currentOffset();
                                        this.pageView.anchorLine = this.pageView.lineCount;
                                    }
                                    stylePending = true;
                                }
                            }
                        }
                        byte font = ByteUtil.resolveFont(fontSize, style & 1);
                        if (x1 == 0) {
                            if (plain) {
                                x1 = ByteUtil.textWidth(font, str);
                            } else {
                                x1 = ByteUtil.textWidth(font, Base64Codec.decodeUtf8(text));
                            }
                        }
                        if (y1 == 0) {
                            y1 = ByteUtil.fontHeight(font);
                        }
                        if ((style & 16) != 0) {
                            this.pageView.alignCenter();
                        } else if ((style & 32) != 0) {
                            this.pageView.alignRight();
                        }
                        if (text != null && text.length > 0 || !StringUtil.isEmpty(str)) {
                            TextStyle textStyle = new TextStyle();
                            textStyle.put(4, color, (byte) 17);
                            textStyle.put(7, font, (byte) 19);
                            this.pageView.applyStyle(textStyle);
                            if (text != null && text.length > 0) {
                                this.pageView.appendText(text);
                            } else {
                                this.pageView.appendString(str);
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
                        if (linkId == -1) {
                            if (stylePending) {
                                stylePending = false;
                                form = -1;
                                this.pageView.closeAnchor();
                            }
                            imageMode = 4;
                        } else if (linkId == 0 && currentLink != null) {
                            if (!stylePending) {
                                byte[] linkData = new byte[currentLink.length - 1];
                                System.arraycopy(currentLink, 0, linkData, 0, linkData.length);
                                int linkType = currentLink[currentLink.length - 1] & 255;
                                this.pageView.beginAnchor(null, linkData, linkType);
                                stylePending = true;
                            }
                        } else {
                            byte[] queued = (byte[]) findQueued(linkId);
                            if (queued != null && queued[0] == 14
                                    && (form != linkId || AttrUtil.getAttribute(queued, PageView.tagAttribute, 0).equals("img"))) {
                                form = linkId;
                                this.pageView.closeAnchor();
                                byte[] linkData = new byte[queued.length - 1];
                                System.arraycopy(queued, 0, linkData, 0, linkData.length);
                                int linkType = queued[queued.length - 1] & 255;
                                this.pageView.beginAnchor(null, linkData, linkType);
                                stylePending = true;
                            }
                        }
                        if (animation != 0) {
                            int frameDelay = animation >>> 20;
                            int loopDelay = animation & 1048575;
                            TextStyle textStyle2 = new TextStyle();
                            textStyle2.put(42, frameDelay * 1000, (byte) 9);
                            textStyle2.put(43, loopDelay * 1000, (byte) 9);
                            this.pageView.applyStyleAt(textStyle2, -1);
                        }
                        byte[] idBytes = new byte[4];
                        IoUtil.putInt(idBytes, 0, (int) imageId);
                        int imageIndex = this.pageView.addImage(idBytes, altText, null, 0, 0, imageMode | 2);
                        this.pageView.setBox(x0, y0, x1, y1);
                        storeCacheEntry(intArgs[4], intArgs[5], imageId, imageIndex, intArgs[3]);
                        this.resourceMap.put(Integer.toString(imageId), new Object[]{new int[]{imageIndex}, imageInfo});
                        continue;
                    }
                    case 3: {
                        int x0 = intArgs[0] >>> 20;
                        int y0 = intArgs[0] & 1048575;
                        int x1 = intArgs[1] >>> 20;
                        int y1 = intArgs[1] & 1048575;
                        int color = Flags.isSet(presentMask[0], 4) ? intArgs[2] : -1;
                        if (color == -1) {
                            this.pageView.addSeparator();
                        } else {
                            TextStyle textStyle3 = new TextStyle();
                            textStyle3.put(0, color, (byte) 17);
                            this.pageView.applyStyle(textStyle3);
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
                        byte[] bytes = String.valueOf(id).getBytes();
                        byte[] name = dataArgs[0];
                        byte[] value = dataArgs[1];
                        byte options = byteArgs[1];
                        short styleId = shortArgs[1];
                        boolean checked = (options & 1) != 0;
                        boolean disabled = (options & 2) != 0;
                        byte extra = byteArgs[2];
                        boolean extra1 = (extra & 1) != 0;
                        boolean extra2 = (extra & 2) != 0;
                        if (kind > 0 && kind < 10) {
                            Object findQueued = findQueued(styleId);
                            int styleIndex = findQueued != null && findQueued instanceof Integer ? ((Integer) findQueued).intValue() : 0;
                            switch (kind) {
                                case 1:
                                case 7:
                                case 8:
                                    this.pageView.addInput(styleIndex, name, bytes, value, x1, y1, 3, disabled, extra1, extra2);
                                    break;
                                case 2:
                                    this.pageView.addInput(styleIndex, name, bytes, value, x1, y1, 2, disabled, extra1, extra2);
                                    break;
                                case 3:
                                case 6:
                                case 9:
                                    this.pageView.addInput(styleIndex, name, bytes, value, x1, y1, 1, disabled, extra1, extra2);
                                    break;
                                case 4:
                                    this.pageView.addCheckbox(styleIndex, name, bytes, value, x1, y1, checked, disabled, extra1, extra2);
                                    break;
                                case 5:
                                    this.pageView.addRadio(styleIndex, name, bytes, value, x1, y1, checked, disabled, extra1, extra2);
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
                        byte[] bytes2 = String.valueOf(id).getBytes();
                        byte[] name = dataArgs[0];
                        byte[] value = dataArgs[1];
                        short styleId = shortArgs[1];
                        short maxLength = shortArgs[2];
                        byte options = byteArgs[1];
                        boolean option1 = (options & 1) != 0;
                        boolean option2 = (options & 2) != 0;
                        byte extra = byteArgs[2];
                        boolean extra1 = (extra & 1) != 0;
                        boolean extra2 = (extra & 2) != 0;
                        if (kind > 0 && kind < 4) {
                            Object findQueued2 = findQueued(styleId);
                            int styleIndex = findQueued2 != null && findQueued2 instanceof Integer ? ((Integer) findQueued2).intValue() : 0;
                            switch (kind) {
                                case 1:
                                case 2: {
                                    this.pageView.addTextField(styleIndex, name, bytes2, value, x1, y1, maxLength, 1, kind == 2 ? 3 : 1, option2, extra1, extra2, option1);
                                    String saved = PageViewFactory.lookupValue(this.pageView.factory.values, Base64Codec.decodeUtf8(name));
                                    if (StringUtil.isNotEmpty(saved)) {
                                        this.pageView.factory.setText(this.pageView.controls.size() - 1, saved.toCharArray());
                                    }
                                    break;
                                }
                                case 3:
                                    this.pageView.addTextField(styleIndex, name, bytes2, value, x1, y1, maxLength, 2, kind == 2 ? 3 : 1, option2, extra1, extra2, option1);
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
                        byte[] bytes3 = String.valueOf(shortArgs[0]).getBytes();
                        byte[] name = dataArgs[0];
                        byte[] image = dataArgs[3];
                        byte[] label = dataArgs[1];
                        short styleId = shortArgs[1];
                        boolean camera = dataArgs[2] != null && "cameraModel".equals(Base64Codec.decodeUtf8(dataArgs[2]));
                        boolean hasLabel = image != null && image.length > 0 && label != null && label.length > 0;
                        Object findQueued3 = findQueued(styleId);
                        int styleIndex = findQueued3 != null && findQueued3 instanceof Integer ? ((Integer) findQueued3).intValue() : 0;
                        byte[] action = dataArgs[4];
                        int color = Flags.isSet(presentMask[0], 4) ? intArgs[2] : -1;
                        int custom = 0;
                        int buttonFlags;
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
                        this.pageView.addButton(styleIndex, name, bytes3, hasLabel ? label : null, image, action, color, x1, y1, custom, buttonFlags);
                        this.pageView.setBox(x0, y0, x1, y1);
                        continue;
                    }
                    case 7: {
                        int x0 = intArgs[0] >>> 20;
                        int y0 = intArgs[0] & 1048575;
                        int x1 = intArgs[1] >>> 20;
                        int y1 = intArgs[1] & 1048575;
                        byte[] bytes4 = String.valueOf(shortArgs[0]).getBytes();
                        boolean multiple = byteArgs[0] == 1;
                        byte options = byteArgs[1];
                        boolean option1 = (options & 1) != 0;
                        boolean option2 = (options & 2) != 0;
                        byte[] name = dataArgs[0];
                        Object findQueued4 = findQueued(shortArgs[2]);
                        int styleIndex = findQueued4 != null && findQueued4 instanceof Integer ? ((Integer) findQueued4).intValue() : 0;
                        if (selectOpen) {
                            this.pageView.endSelect(selectId);
                        }
                        selectId = styleIndex;
                        this.pageView.beginSelect(styleIndex, name, bytes4, x1, y1, option1, option2, multiple);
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
                        short s8 = shortArgs[0];
                        byte b12 = byteArgs[1];
                        if (tableOpen) {
                            this.pageView.closeBlock();
                        }
                        tableOpen = true;
                        this.pageView.beginTable(s8, b12 & 1);
                        this.pageView.setRegion(x0, y0, x1, y1);
                        continue;
                    }
                    case 32: {
                        int width = intArgs[0] >>> 20;
                        int height = width > this.pageView.screenWidth << 1 ? intArgs[0] & 1048575 : (int) this.pageView.screenHeight;
                        int color = intArgs[2];
                        this.pageView.setPageSize(width, height);
                        if (this.pageView.isWrapped()) {
                            this.pageView.relayout();
                            this.pageView.contentHeight = height = Math.max(this.pageView.measureHeight(this.pageView.rootIndex), this.pageView.contentHeight);
                        } else if (this.pageView.contentWidth > this.pageView.screenWidth) {
                            this.pageView.setCursor(-1, this.pageView.rootIndex);
                        }
                        scrollX = intArgs[3] >>> 20;
                        scrollY = intArgs[3] & 1048575;
                        if (Flags.isSet(presentMask[0], 4)) {
                            TextStyle textStyle4 = new TextStyle();
                            textStyle4.put(0, color, (byte) 17);
                            this.pageView.applyStyle(textStyle4);
                        }
                        this.pageView.beginBody();
                        this.pageView.setRegion(0, 0, width, height);
                        continue;
                    }
                    case 33: {
                        byte[] url = dataArgs[0];
                        short s9 = shortArgs[0];
                        Object findQueued5 = findQueued(shortArgs[1]);
                        int anchorFlag = findQueued5 != null && findQueued5 instanceof Integer ? ((Integer) findQueued5).intValue() : 0;
                        if (anchorFlag != 0) {
                            url = ByteUtil.toUtf8("wml:anchor");
                        }
                        byte[] target = dataArgs[2];
                        this.extParamSet = url != null && url.length == this.task.urlLength && Crypto.bytesEqual(this.task.urlBytes, url);
                        byte[] resolved = UrlResolver.resolve(this.pageView.baseUrl, url);
                        currentLink = this.pageView.createLink(resolved, target, anchorFlag);
                        if (s9 != 0) {
                            pendingItems.addElement(new Object[]{new Integer(s9), currentLink});
                        }
                        continue;
                    }
                    case 34:
                        handleCommand(dataArgs[0], dataArgs[1]);
                        continue;
                    case 35: {
                        short s10 = shortArgs[0];
                        byte[] action = dataArgs[0];
                        byte b13 = byteArgs[0];
                        byte b14 = byteArgs[1];
                        byte[] extra = dataArgs[1];
                        if (action != null) {
                            action = UrlResolver.resolve(this.pageView.baseUrl, action);
                        }
                        int formIndex = this.pageView.addForm(action, b13, b14, extra);
                        pendingItems.addElement(new Integer[]{new Integer(s10), new Integer(formIndex)});
                        continue;
                    }
                    case 36: {
                        byte[] name = dataArgs[0];
                        byte[] value = dataArgs[1];
                        short s11 = shortArgs[0];
                        byte[] bytes5 = String.valueOf(shortArgs[0]).getBytes();
                        Object findQueued6 = findQueued(s11);
                        int styleIndex = findQueued6 != null && findQueued6 instanceof Integer ? ((Integer) findQueued6).intValue() : 0;
                        this.pageView.addHidden(name, bytes5, value, styleIndex);
                        continue;
                    }
                    case 37: {
                        byte b15 = byteArgs[0];
                        byte[] label = dataArgs[0];
                        byte[] value = dataArgs[1];
                        this.pageView.addOption(selectId, label, value, b15 == 1);
                        continue;
                    }
                    case 39:
                        this.pageView.setTitle(dataArgs[0]);
                        continue;
                    case 40: {
                        byte[] markup = dataArgs[0];
                        int x0 = intArgs[0] >>> 20;
                        int y0 = intArgs[0] & 1048575;
                        String b16 = Base64Codec.decodeUtf8(markup);
                        this.pageView.appendMarkup(b16);
                        this.pageView.setBox(x0, y0, 0, 0);
                        continue;
                    }
                    case 112:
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
            if (marker >= 100) {
                byte slot = (byte) (marker - 100);
                short readShort = dataInputStream.readShort();
                remaining -= 2;
                if (slot >= 0 && slot < shortArgs.length) {
                    shortArgs[slot] = readShort;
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
                int readInt = dataInputStream.readInt();
                remaining -= 4;
                if (slot >= 0 && slot < intArgs.length) {
                    intArgs[slot] = readInt;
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
                byte readByte = dataInputStream.readByte();
                remaining--;
                if (slot >= 0 && slot < byteArgs.length) {
                    byteArgs[slot] = readByte;
                    presentMask[2] |= 1 << slot;
                }
                continue;
            }
            if (marker >= 0) {
                int ignoredCount = dataInputStream.readInt();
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

    private final void storeCacheEntry(int low, int high, int imageId, int imageIndex, int maxAge) {
        Long l = null;
        try {
            if (low != 0 && high != 0) {
                l = new Long((((long) high) << 32) | (((long) low) & 4294967295L));
            }
            if (l != null) {
                Object[] cached = Strings.lookup(l);
                long j = maxAge;
                if (j > 0) {
                    this.expiryTable.put(Integer.toString(imageId), new long[]{l.longValue(), j});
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
            Strings.release(l);
        }
    }

    private static Object findQueued(int target) {
        int size;
        if (target != -1 && pendingItems != null && (size = pendingItems.size()) != 0) {
            for (int i = size - 1; i >= 0; i--) {
                Object[] objArr = (Object[]) pendingItems.elementAt(i);
                if (((Integer) objArr[0]).intValue() == target) {
                    return objArr[1];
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
