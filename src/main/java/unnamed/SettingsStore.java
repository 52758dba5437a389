/*
 * Persists application settings (entry 0), session state (entry 3) and the clipboard and search
 * lists (entry 5) as DataOutputStream records inside one shared Housekeeper record. On the first
 * read of an entry, loadRecord copies it over from its older single store and then deletes that
 * store. Below that sit generic RecordStore helpers: a named store keeps one logical record,
 * written through Codec.encode after a free-space check and read back from its highest record id
 * through Decompressor.inflate. The item store instead holds one record per bookmark, keyed by a
 * string. Five theme slots, two read from bundled files and three from stores, are parsed into
 * themeColors and imageCache and listed on the theme manager page. All state is static and shared
 * with other classes, and each reader must consume fields in exactly the order its writer emits
 * them.
 */
package unnamed;

import cn.uc.application.app.WebClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Holds only static state and static methods, and most store access is synchronized on the class.
 */
public final class SettingsStore
{

    /**
     * Private and empty, so no instance is ever created.
     */
    private SettingsStore()
    {
    }

    /**
     * Returns the new flags. flags is a byte, so bit must be 0..7, and bit 7 makes the value
     * negative.
     */
    public static final byte setFlag(int bit)
    {
        // With flags at its default 1, setFlag(1) stores and returns 3, which isFullScreen then
        // reports as set. The int result of the shift and OR is narrowed back to byte by the
        // compound assignment.
        return flags |= 1 << bit;
    }

    public static final void clearFlag(int bit)
    {
        // ~(1 << bit) keeps every other bit. Clearing bit 0 of 3 leaves 2.
        flags &= ~(1 << bit);
    }

    public static final boolean isFullScreen()
    {
        // Reads index 1 of the same flags byte that setFlag and clearFlag change. resetDefaults
        // returns flags to 1.
        return Flags.isSet(flags, 1);
    }

    public static final boolean isLargeFont()
    {
        // Index 2 of flags. Both isFullScreen and isLargeFont read the byte that readSettings
        // restores.
        return Flags.isSet(flags, 2);
    }

    public static synchronized boolean persistSettings()
    {
    	// Serializes the current fields and stores the bytes as entry 0 of the shared record. The
    	// result is true only when both the Housekeeper write and its commit succeed.
    	return saveRecord((byte)0, serializeSettings());
    }

    private static synchronized boolean loadSettings()
    {
        // Plain delegate to readSettings, which does all the work.
        return readSettings();
    }

    private static synchronized boolean readSettings()
    {
        // Entry 0 may have just been copied from the older store storeNames[0] by loadRecord's
        // migration. Each field is read in exactly the order serializeSettings writes it, and the
        // bare reads skip constant placeholder values.
        byte record[] = loadRecord((byte)0);
        boolean loaded = false;
        if(record != null)
        {
            ByteArrayInputStream byteArrayInputStream = null;
            DataInputStream dataInputStream = null;
            byteArrayInputStream = new ByteArrayInputStream(record);
            dataInputStream = new DataInputStream(byteArrayInputStream);
            try
            {
                BrowserScreen.language = dataInputStream.readUTF();
                BrowserScreen.deviceId = dataInputStream.readUTF();
                launchMode = dataInputStream.readByte();
                colorScheme = dataInputStream.readByte();
                zoomLevel = dataInputStream.readByte();
                cacheMode = dataInputStream.readByte();
                startupMode = dataInputStream.readByte();
                flags = dataInputStream.readByte();
                activeTheme = dataInputStream.readByte();
                shadeLevel = dataInputStream.readByte();
                sortOrder = dataInputStream.readByte();
                pageIndex = dataInputStream.readByte();
                refreshRate = dataInputStream.readByte();
                retryCount = dataInputStream.readByte();
                fontStyle = dataInputStream.readByte();
                // Skips the constant 1 that serializeSettings writes at this position.
                dataInputStream.readByte();
                errorCount = dataInputStream.readByte();
                scrollMode = dataInputStream.readByte();
                // Skips the constant 0 written here.
                dataInputStream.readByte();
                imageLevel = dataInputStream.readByte();
                autoLoad = dataInputStream.readBoolean();
                allowScript = dataInputStream.readBoolean();
                compressImages = dataInputStream.readBoolean();
                showImages = dataInputStream.readBoolean();
                // The writer always stores a count of 0 here, so this loop reads nothing for
                // records written by this class. A nonzero count is consumed as shorts and
                // discarded.
                int elemLen = dataInputStream.readInt();
                for (int i=0;i<elemLen;i++) dataInputStream.readShort();

                // loaded turns true before the later fields are read. A record that ends early
                // throws EOFException, which the empty catch swallows, so the method still reports
                // success and the unread fields keep their current values.
                loaded = true;
                UrlSafeManager.reportUrl = dataInputStream.readUTF();
                BrowserScreen.channel = dataInputStream.readUTF();
                UrlSafeManager.referrerUrl = dataInputStream.readUTF();
                wrapText = dataInputStream.readBoolean();
                dataInputStream.readByte();
                textSize = dataInputStream.readByte();
                backgroundMode = dataInputStream.readByte();
                layoutMode = dataInputStream.readByte();
                imageQuality = dataInputStream.readByte();
                dataInputStream.readBoolean();


                UrlSafeManager.lastHelpVersion = dataInputStream.readUTF();
                dataInputStream.readBoolean();
                cacheImages = dataInputStream.readBoolean();
                dataInputStream.readByte();
                selectedIndex = dataInputStream.readByte();
                preloadPages = dataInputStream.readBoolean();
                speedDialRows = dataInputStream.readByte();
                homePage = dataInputStream.readUTF();
                lastUrl = dataInputStream.readUTF();
                tabIndex = dataInputStream.readByte();
                // A stored 1 (Platform.isEnabled() at save time) makes the platform instance
                // handle event 18 again during load.
                if(1 == dataInputStream.readByte())
                    Platform.getInstance().handleEvent(18);
                dataInputStream.readByte();
                keepAlive = dataInputStream.readBoolean();
                debugMode = dataInputStream.readBoolean();
                dataInputStream.readByte();
                barStyle = dataInputStream.readByte();
                scrollSpeed = dataInputStream.readByte();
                dataInputStream.readByte();
                Connection.connectionType = dataInputStream.readByte();
                dataInputStream.readByte();
                dataInputStream.readByte();
                locale = dataInputStream.readUTF();
                dataInputStream.readByte();
                // The capability level is passed through Capabilities.setLevel rather than
                // assigned, matching getLevel on the writing side.
                Capabilities.setLevel(dataInputStream.readInt());
                Capabilities.enabled = dataInputStream.readBoolean();
                Capabilities.verified = dataInputStream.readBoolean();
                wapProfile = dataInputStream.readByte();
                fontScale = dataInputStream.readByte();
                modified = dataInputStream.readBoolean();
                userLanguage = dataInputStream.readUTF();
                webRoot = dataInputStream.readUTF();
                BrowserScreen.remoteSettingSecondary = dataInputStream.readUTF();
            }
            catch(Exception e)
            {
            }
            finally
            {
                IoUtil.close(dataInputStream);
                IoUtil.close(byteArrayInputStream);
            }
        }
        // refreshRate is never left at 0, whether the record was missing, truncated or held 0.
        // Each of those cases ends with 1, the default.
        if(refreshRate == 0)
            refreshRate = 1;
        return loaded;
    }

    /**
     * Builds the entry 0 record in the exact field order readSettings expects. Returns null when
     * any write throws.
     */
    private static byte[] serializeSettings()
    {
        ByteArrayOutputStream byteArrayOutputStream = null;
        DataOutputStream dataOutputStream = null;
        byte record[] = null;
        // 200 is only the initial buffer size, and the stream grows as needed.
        byteArrayOutputStream = new ByteArrayOutputStream(200);
        dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        try
        {
            // writeUTF throws NullPointerException on a null string. That exception ends in the
            // catch before toByteArray runs, so the method returns null.
            dataOutputStream.writeUTF(BrowserScreen.language);
            dataOutputStream.writeUTF(BrowserScreen.deviceId);
            dataOutputStream.writeByte(launchMode);
            dataOutputStream.writeByte(colorScheme);
            dataOutputStream.writeByte(zoomLevel);
            dataOutputStream.writeByte(cacheMode);
            dataOutputStream.writeByte(startupMode);
            dataOutputStream.writeByte(flags);
            dataOutputStream.writeByte(activeTheme);
            dataOutputStream.writeByte(shadeLevel);
            dataOutputStream.writeByte(sortOrder);
            dataOutputStream.writeByte(pageIndex);
            dataOutputStream.writeByte(refreshRate);
            dataOutputStream.writeByte(retryCount);
            dataOutputStream.writeByte(fontStyle);
            // Constant placeholders keep the layout readSettings expects, and readSettings skips
            // these bytes.
            dataOutputStream.writeByte(1);
            dataOutputStream.writeByte(errorCount);
            dataOutputStream.writeByte(scrollMode);
            dataOutputStream.writeByte(0);
            dataOutputStream.writeByte(imageLevel);
            dataOutputStream.writeBoolean(autoLoad);
            dataOutputStream.writeBoolean(allowScript);
            dataOutputStream.writeBoolean(compressImages);
            dataOutputStream.writeBoolean(showImages);
            // Element count of the short list that readSettings reads and drops. It is always zero
            // here.
            dataOutputStream.writeInt(0);
            dataOutputStream.writeUTF(UrlSafeManager.reportUrl);
            dataOutputStream.writeUTF(BrowserScreen.channel);
            dataOutputStream.writeUTF(UrlSafeManager.referrerUrl);
            dataOutputStream.writeBoolean(wrapText);
            dataOutputStream.writeByte(0);
            dataOutputStream.writeByte(textSize);
            dataOutputStream.writeByte(backgroundMode);
            dataOutputStream.writeByte(layoutMode);
            dataOutputStream.writeByte(imageQuality);
            dataOutputStream.writeBoolean(false);
            dataOutputStream.writeUTF(UrlSafeManager.lastHelpVersion);
            dataOutputStream.writeBoolean(false);
            dataOutputStream.writeBoolean(cacheImages);
            dataOutputStream.writeByte(0);
            dataOutputStream.writeByte(selectedIndex);
            dataOutputStream.writeBoolean(preloadPages);
            dataOutputStream.writeByte(speedDialRows);
            dataOutputStream.writeUTF(homePage);
            dataOutputStream.writeUTF(lastUrl);
            dataOutputStream.writeByte(tabIndex);
            // Stores the platform state as 1 or 0, and readSettings replays it through event 18
            // when it reads 1.
            dataOutputStream.writeByte(Platform.isEnabled() ? 1 : 0);
            // write(0) emits a single byte, the same size as writeByte, matching the readByte
            // skipped at this position.
            dataOutputStream.write(0);
            dataOutputStream.writeBoolean(keepAlive);
            dataOutputStream.writeBoolean(debugMode);
            dataOutputStream.writeByte(0);
            dataOutputStream.writeByte(barStyle);
            dataOutputStream.writeByte(scrollSpeed);
            dataOutputStream.writeByte(0);
            dataOutputStream.writeByte(Connection.connectionType);
            dataOutputStream.writeByte(0);
            dataOutputStream.writeByte(0);
            // Only locale, userLanguage and the config's webRoot and remoteSettingSecondary (null until a
            // config sets them) go through StringUtil.sanitize before writeUTF.
            dataOutputStream.writeUTF(StringUtil.sanitize(locale));
            dataOutputStream.writeByte(0);
            dataOutputStream.writeInt(Capabilities.getLevel());
            dataOutputStream.writeBoolean(Capabilities.enabled);
            dataOutputStream.writeBoolean(Capabilities.verified);
            dataOutputStream.writeByte(wapProfile);
            dataOutputStream.writeByte(fontScale);
            dataOutputStream.writeBoolean(modified);
            dataOutputStream.writeUTF(StringUtil.sanitize(userLanguage));
            dataOutputStream.writeUTF(StringUtil.sanitize(webRoot));
            dataOutputStream.writeUTF(StringUtil.sanitize(BrowserScreen.remoteSettingSecondary));
            // The buffer is copied out before the finally block closes both streams.
            record = byteArrayOutputStream.toByteArray();
        }
        catch(Exception exception) { return record;}
        finally
        {
            IoUtil.close(dataOutputStream);
            IoUtil.close(byteArrayOutputStream);
        }
        return record;
    }

    public static synchronized boolean saveAfterReset()
    {
        // retries is not part of the serialized record. It is reset in memory and the settings are
        // then persisted.
        Connection.retries = 0;
        return persistSettings();
    }

    public static synchronized boolean saveQuiet()
    {
        // Same effect as persistSettings.
        return persistSettings();
    }

    public static synchronized boolean restoreSettings()
    {
        // Settings must load first so activeTheme holds the stored slot index before chooseSlot
        // parses that slot.
        boolean loaded = loadSettings();
        // The colour table comes from the theme in use (chooseSlot falls back to bundled slot 0).
        int slot = chooseSlot(activeTheme);
        // A negative result (slot 0's parse code) leaves activeTheme unchanged. A result of 0 or
        // the requested slot replaces it.
        if(slot >= 0)
            activeTheme = (byte)slot;
        return loaded;
    }

    public static synchronized boolean saveOnExit()
    {
        // Same effect as persistSettings.
        return persistSettings();
    }

    public static synchronized boolean saveOnPause()
    {
        // Same effect as persistSettings.
        return persistSettings();
    }

    /**
     * Overwrites the record of the backup store storeNames[1]. Returns false when there is no
     * room; the old record is then kept (the store is not emptied before the space check).
     */
    public static synchronized boolean saveBackup(byte data[])
    {
        // deleteFirst is false and reserve -1 selects hasSpace's 3072-byte default.
        return writeStore(storeNames[1], data, false, -1);
    }

    public static synchronized byte[] loadBackup()
    {
        // readStore opens without creating, so a backup that was never saved yields null rather
        // than an empty new store.
        return readStore(storeNames[1]);
    }

    /**
     * deleteFirst chooses whether storeNames[4] is deleted before the write.
     */
    public static synchronized boolean saveData(byte data[], boolean deleteFirst)
    {
        // Reserve -1 means data must fit with 3072 bytes to spare.
        return writeStore(storeNames[4], data, deleteFirst, -1);
    }

    public static synchronized byte[] loadData()
    {
        // Null when storeNames[4] does not exist, is empty or cannot be read.
        return readStore(storeNames[4]);
    }

    /**
     * A change of launchMode sets modified. speedDialRows 2 becomes 1 with a PageHistory update. A
     * change of imageQuality sets upgradeNeeded. Identity strings, showImages, retryCount and
     * errorCount are left to clearAll.
     */
    public static synchronized void resetDefaults()
    {
        byte oldLaunchMode;
        oldLaunchMode = launchMode;
        // Comparing the old value with the new one sets modified only when the mode was nonzero
        // before the reset.
        launchMode = 0;
        if(oldLaunchMode != launchMode)
            modified = true;
        // These values equal the fields' initial values, so after a reset the settings match a
        // fresh start apart from the identity fields that clearAll handles.
        cacheMode = 4;
        colorScheme = 3;
        layoutMode = 3;
        sortOrder = 0;
        allowScript = false;
        backgroundMode = 0;
        if(speedDialRows == 2)
        {
            speedDialRows = 1;
            PageHistory.getInstance().updateCount(true);
        }
        zoomLevel = 1;
        if(imageQuality != 1)
            upgradeNeeded = true;
        imageQuality = 1;
        refreshRate = 1;
        scrollMode = 0;
        homePage = "";
        lastUrl = "";
        imageLevel = 3;
        // flags back to 1, its initial value, which clears every bit setFlag may have set from 1
        // to 7.
        flags = 1;
        fontStyle = 0;
        pageIndex = 0;
        autoLoad = true;
        compressImages = false;
        tabIndex = 0;
        barStyle = 2;
        cacheImages = false;
        preloadPages = true;
        activeTheme = 0;
        textSize = 1;
        // The connection retry counter is reset in memory only. Persisting is left to the caller.
        Connection.retries = 0;
        keepAlive = true;
        debugMode = false;
        ByteUtil.reset();
    }

    /**
     * Resets the identity strings and counters that resetDefaults leaves alone, then applies the
     * defaults, then resets the URL rules. Nothing is persisted, so a caller must call
     * persistSettings to keep the result.
     */
    public static synchronized void clearAll()
    {
        BrowserScreen.language = "";
        BrowserScreen.deviceId = "";
        BrowserScreen.channel = "";
        BrowserScreen.proxy = "";
        BrowserScreen.lastUrl = "";
        showImages = true;
        retryCount = 1;
        errorCount = 0;
        // -1 is selectedIndex's initial value.
        selectedIndex = -1;
        resetDefaults();
        UrlSafeManager.resetRules();
    }

    /**
     * Measures the item store storeNames[2], creating it if missing. Returns -1 only when opening
     * or measuring throws.
     */
    public static synchronized int getFreeSpace()
    {
        int free;
        free = -1;
        RecordStore recordStore = null;
        try {
            // openStore throws instead of returning null on failure, and the catch below turns
            // that into the -1 result.
            if ((recordStore = openStore(storeNames[2])) != null) {
                free = recordStore.getSizeAvailable();
            }

        } catch (Exception ignored) {
        } finally
        {
            if (recordStore != null) closeStore(recordStore);
        }
        return free;
    }

    /**
     * openStore creates a missing store, so an unknown name normally yields 0 rather than -1. -1
     * comes only from an exception while opening or counting.
     */
    public static synchronized int getRecordCount(String storeName)
    {
        int count;
        count = -1;
        RecordStore recordStore = null;
        try
        {
            if ((recordStore = openStore(storeName)) != null)
                count = recordStore.getNumRecords();
        }
        catch (Exception ignored) { return count; }
        finally
        {
            closeStore(recordStore);
        }
        return count;
    }

    /**
     * writeStore and readStore use this to reject storeNames[2], which saveItems fills with one
     * record per item instead of a single record.
     */
    private static boolean isNotMainStore(String storeName)
    {
        if(!storeNames[2].equals(storeName))
            return true;
        else
            return false;
    }

    /**
     * Always opens with create true, so calling this on a missing name creates an empty store.
     */
    public static synchronized RecordStore openStore(String storeName)
    {
        return openStoreRaw(storeName, true);
    }

    /**
     * create is passed as createIfNecessary, so false makes a missing store an error. Any failure is
     * wrapped in a plain Exception naming the store and thrown unchecked through rethrow, so
     * callers catching Exception still receive it.
     */
    private static synchronized RecordStore openStoreRaw(String storeName, boolean create)
    {
        // A null name is thrown as IllegalArgumentException directly, not wrapped like the open
        // errors below.
        if(storeName == null)
            throw new IllegalArgumentException("openRMSStore(null)");
        RecordStore recordStore = null;
        String error = null;
        try
        {
            // Authmode 0 with writable false keeps the store private to this MIDlet suite, as
            // defined for RecordStore.openRecordStore.
            recordStore = RecordStore.openRecordStore(storeName, create, 0, false);
        }
        catch(Exception exception)
        {
            error = exception.toString();
        }
        if(error != null)
            throw rethrow(new Exception((new StringBuffer()).append("openRecordStore[table:").append(storeName).append("] fail>>").append(error).toString()));
        else
            return recordStore;
    }

    /**
     * Null is ignored and close errors are swallowed, so finally blocks may pass a store that
     * never opened.
     */
    public static synchronized void closeStore(RecordStore recordStore)
    {
        if(recordStore == null)
            return;
        try
        {
            recordStore.closeRecordStore();
        }
        catch(Exception exception) { }
    }

    /**
     * True only when the store has more than size + reserve bytes free. A negative reserve means a 3072-byte
     * reserve, so storing 10000 bytes needs more than 13072 free.
     */
    private static synchronized boolean hasSpace(RecordStore recordStore, int size, int reserve)
        throws RecordStoreException
    {
        if(recordStore == null)
            throw new IllegalArgumentException("checkRMSAvailableSize(aRS=null)");
        if(reserve < 0)
            reserve = 3072;
        if(recordStore.getSizeAvailable() <= size + reserve)
            return false;
        else
            return true;
    }

    private static synchronized byte[] readRecord(RecordStore recordStore, int recordId)
        throws RecordStoreException
    {
        // Stored bytes always pass through Decompressor.inflate on the way out, while addRecord
        // and setRecord pass data through Codec.encode on the way in.
        return Decompressor.inflate(recordStore.getRecord(recordId));
    }

    private static synchronized int addRecord(RecordStore recordStore, byte data[])
        throws RecordStoreException
    {
        // The space check in writeRecordStore used the length before encoding, and the stored
        // length is taken from the encoded array.
        data = Codec.encode(data, Codec.key);
        // The new record id goes back to writeRecordStore, which compares it with -1.
        return recordStore.addRecord(data, 0, data.length);
    }

    private static synchronized void setRecord(RecordStore recordStore, byte data[], int recordId)
        throws RecordStoreException
    {
        data = Codec.encode(data, Codec.key);
        // Overwrites in place, so the record keeps its id and remains the one readLastRecord
        // picks.
        recordStore.setRecord(recordId, data, 0, data.length);
    }

    /**
     * Deletes each record, closes the store, then deletes the store itself by name. Returns false
     * for a null store or when the final delete throws.
     */
    private static synchronized boolean deleteAllRecords(RecordStore recordStore)
    {
        if(recordStore == null)
            return false;
        String storeName = null;
        try
        {
            // The name is read before closing, since a closed store can no longer report it.
            storeName = recordStore.getName();
            RecordEnumeration recordEnumeration;
            if((recordEnumeration = recordStore.enumerateRecords(null, null, false)) != null)
            {
                // The count is taken once up front, and each nextRecordId call yields a different
                // record.
                int count = recordEnumeration.numRecords();
                for(int j = 0; j < count; j++)
                    recordStore.deleteRecord(recordEnumeration.nextRecordId());
            }
        }
        catch(Exception exception) { }
        finally
        {
            // RecordStore.deleteRecordStore fails while the store is still open in this suite, so
            // the close must come first.
            closeStore(recordStore);
        }
        try
        {
            RecordStore.deleteRecordStore(storeName);
            return true;
        }
        catch (Exception ignored) {
            return false;
        }
    }

    /**
     * openStore creates a missing store, so deleting a name that did not exist normally succeeds.
     * Exceptions from opening become false, while other throwables propagate.
     */
    public static synchronized boolean deleteStore(String storeName)
    {
        if(storeName == null)
            return false;
        try
        {
            return deleteAllRecords(openStore(storeName));
        }
        catch(Exception exception)
        {
            return false;
        }
        catch(Throwable throwable)
        {
            throw throwable;
        }
    }

    /**
     * Keeps one logical record per store. An empty store gets a new record; otherwise the record
     * with the highest id is overwritten and any older ones stay. reserve is the free-space reserve
     * passed to hasSpace, negative for the default. Returns false when the space check fails.
     */
    public static synchronized boolean writeRecordStore(RecordStore recordStore, byte data[], int reserve)
        throws RecordStoreException
    {
        boolean written;
        RecordEnumeration recordEnumeration;
        int count;
        written = false;
        // Returns false without writing when the store is null, the space check fails or
        // enumeration yields null. data must not be null, since its length is read for the space
        // check.
        if(recordStore != null && hasSpace(recordStore, data.length, reserve) && (recordEnumeration = recordStore.enumerateRecords(null, null, false)) != null)
            if((count = recordEnumeration.numRecords()) == 0)
                written = addRecord(recordStore, data) != -1;
            else
            {
                // overwrite the record with the highest id
                int lastId = 0;
                // Record ids need not be contiguous, so the highest one is found by scanning all
                // of them. With ids 3 and 7, record 7 is overwritten and record 3 remains.
                for(int k = 0; k < count; k++)
                    lastId = Math.max(lastId, recordEnumeration.nextRecordId());
                setRecord(recordStore, data, lastId);
                written = true;
            }
        return written;
    }

    /**
     * Turns away the item store storeNames[2] and null data. With deleteFirst set, the store is deleted
     * first, and nothing is written unless that delete succeeded. openStore creates missing
     * stores, so deleting a store that did not exist still counts as success.
     */
    private static synchronized boolean writeStore(String storeName, byte data[], boolean deleteFirst, int reserve)
    {
        if(!isNotMainStore(storeName) || data == null)
            return false;
        boolean written;
        boolean deleted;
        written = false;
        deleted = false;
        if(deleteFirst)
            deleted = deleteStore(storeName);
        // The condition reduces to this: skip the write only when a requested delete failed.
        if(!deleteFirst || deleteFirst && deleted)
        {
            RecordStore recordStore = null;
            try
            {
                recordStore = openStore(storeName);
                // A RecordStoreException or a wrapped open failure lands in the catch and leaves
                // written false.
                written = writeRecordStore(recordStore, data, reserve);
            }
            catch(Exception exception) { return written; }
            finally
            {
                closeStore(recordStore);
            }
        }
        return written;
    }

    public static boolean saveStore(String storeName, byte data[])
    {
        // Replaces the store's contents by deleting it first. saveStore itself is not
        // synchronized, but writeStore is.
        return writeStore(storeName, data, true, -1);
    }

    public static synchronized byte[] readStore(String storeName)
    {
        // Null for the item store and, through the catch, for any open or read failure.
        if (!isNotMainStore(storeName))
            return null;

        RecordStore recordStore = null;
        byte data[] = null;

        try
        {
            // create false makes a missing store throw inside openStoreRaw, so the read returns
            // null without leaving an empty store behind.
            recordStore = openStoreRaw(storeName, false);
            data = readLastRecord(recordStore);
        }
        catch(Exception exception) { return data; }
        finally
        {
            closeStore(recordStore);
        }
        return data;
    }

    /**
     * Reads the record with the highest id, the same one writeRecordStore overwrites. A null or
     * empty store yields null, and a RecordStoreException from reading propagates to the caller.
     */
    public static byte[] readLastRecord(RecordStore recordStore)
        throws RecordStoreException
    {
        RecordEnumeration recordEnumeration;
        int lastId;
        int count;
        int k;
        lastId = -1;
        byte[] data = null;
        if(recordStore != null && (recordEnumeration = recordStore.enumerateRecords(null, null, false)) != null)
        {
            count = recordEnumeration.numRecords();
            lastId = -1;

            for(k = 0; k < count; k++)
                lastId = Math.max(lastId, recordEnumeration.nextRecordId());

            if(lastId != -1)
                data = readRecord(recordStore, lastId);

        }
        return data;
    }

    /**
     * Item record layout: key, title, url, three fields (string, long, string), order, kind,
     * pinned, group, then a length-prefixed payload, read back in the same order by
     * deserializeItem. fields must hold a String, a Long and a String at 0 to 2; other types end
     * in the catch and return null.
     */
    private static byte[] serializeItem(Bookmark item, String key)
    {
        ByteArrayOutputStream byteArrayOutputStream = null;
        DataOutputStream dataOutputStream = null;
        byte bytes[] = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeUTF(key);
            dataOutputStream.writeUTF(item.title);
            dataOutputStream.writeUTF(item.url);
            dataOutputStream.writeUTF((String) item.fields[0]);
            dataOutputStream.writeLong(((Long) item.fields[1]).longValue());
            dataOutputStream.writeUTF((String) item.fields[2]);
            dataOutputStream.writeInt(item.order);
            dataOutputStream.writeByte(item.kind);
            dataOutputStream.writeBoolean(item.pinned);
            dataOutputStream.writeByte(item.group);
            bytes = null;

            // A payload is written only for an item whose kind is not 1 and that has a byte array.
            // Otherwise the item's payload is also dropped in memory and a single zero byte is
            // written, so the stored length is never 0.
            if (item.payload != null && (item.payload instanceof byte[]) && item.kind != 1)
                bytes = item.payload;
            else {
                item.payload = null;
                bytes = new byte[1];
            }

            dataOutputStream.writeInt(bytes.length);
            dataOutputStream.write(bytes, 0, bytes.length);
            bytes = byteArrayOutputStream.toByteArray();
        } catch (Exception e) {
            return null;
        } finally
        {
            IoUtil.close(dataOutputStream);
            IoUtil.close(byteArrayOutputStream);
        }
        return bytes;
    }

    /**
     * An item already in the table keeps its metadata and only takes the stored payload. Others
     * are built from the record and added under key. With items null, a new Bookmark is returned
     * and not stored anywhere.
     */
    private static Bookmark deserializeItem(byte record[], Hashtable items)
    {
        ByteArrayInputStream byteArrayInputStream = null;
        DataInputStream dataInputStream = null;
        Bookmark item = null;
        try
        {
            byteArrayInputStream = new ByteArrayInputStream(record);
            dataInputStream = new DataInputStream(byteArrayInputStream);
            // The key is read first so it can be compared with the table before the item is built.
            String key = dataInputStream.readUTF();
            String title = dataInputStream.readUTF();
            String url = dataInputStream.readUTF();
            String field0 = dataInputStream.readUTF();
            long field1 = dataInputStream.readLong();
            String field2 = dataInputStream.readUTF();
            int order = dataInputStream.readInt();
            byte kind = dataInputStream.readByte();
            boolean pinned = dataInputStream.readBoolean();
            byte group = dataInputStream.readByte();
            int length = dataInputStream.readInt();
            byte payload[] = new byte[length];
            dataInputStream.read(payload);
            if(items != null && items.containsKey(key))
            {
                item = (Bookmark)items.get(key);
                item.payload = payload;
            } else
            {
                item = new Bookmark();
                item.title = title;
                item.url = url;
                item.fields = new Object[] {
                        field0, new Long(field1), field2
                };
                item.order = order;
                item.kind = kind;
                item.pinned = pinned;
                item.group = group;
                item.payload = payload;
                if(items != null)
                    items.put(key, item);
            }
        }
        catch(Exception exception)
        {
            // On a read error, the item built so far is returned, which is null unless the failure
            // came after it was created.
            return item;
        } finally
        {
            IoUtil.close(dataInputStream);
            IoUtil.close(byteArrayInputStream);
        }
        return item;
    }

    /**
     * Scans every record and keeps the last one whose first field equals key. Returns null for an
     * empty key or no match.
     */
    static synchronized Bookmark findItem(String key)
    {
        // An empty key returns null without opening the store.
        if(StringUtil.isEmpty(key))
            return null;
        RecordStore recordStore = null;
        Bookmark item = null;
        try
        {
            RecordEnumeration recordEnumeration;
            if((recordStore = openStore(storeNames[2])) != null && (recordEnumeration = recordStore.enumerateRecords(null, null, false)) != null)
                while(recordEnumeration.hasNextElement())
                {
                    // ByteUtil.splitFields is used only to read the key at field 0. The full parse
                    // by deserializeItem runs only on a match, and a later match replaces an
                    // earlier one.
                    byte[] data = Decompressor.inflate(recordEnumeration.nextRecord());
                    Object fields[] = ByteUtil.splitFields(data);
                    String storedKey = (String) fields[0];
                    if(key.equals(storedKey))
                        item = deserializeItem(data, null);
                }
        }
        catch(Exception exception) { return item; }
        finally
        {
            closeStore(recordStore);
        }
        return item;
    }

    static synchronized boolean loadItemsInto(Hashtable h)
    {
        // A null table returns false.
        if(h == null)
            return false;
        RecordStore recordStore = null;
        boolean loaded = false;
        try
        {
            RecordEnumeration recordEnumeration;
            if((recordStore = openStore(storeNames[2])) != null && (recordEnumeration = recordStore.enumerateRecords(null, null, false)) != null)
            {
                while(recordEnumeration.hasNextElement())
                    deserializeItem(Decompressor.inflate(recordEnumeration.nextRecord()), h);
                // Set once every record has been read, so an empty store also counts as loaded.
                loaded = true;
            }
        }
        catch(Exception exception)
        {
            return loaded;
        }
        finally
        {
            closeStore(recordStore);
        }
        return loaded;
    }

    static synchronized boolean saveItems(Hashtable h)
    {
        // An empty table returns false without touching the stored items.
        if(h == null || h.size() == 0)
            return false;
        // Every stored item is removed before writing, and the table is then written as one record
        // per key. If the delete fails, the old items stay and nothing is written.
        if(!deleteStore(storeNames[2]))
            return false;
        boolean saved = false;
        RecordStore recordStore = null;
        try
        {
            if((recordStore = openStore(storeNames[2])) != null)
            {
                int payloadSize = 0;


                Enumeration enumeration;
                if((enumeration = h.elements()) != null)
                {
                    do
                    {
                        if(!enumeration.hasMoreElements())
                            break;
                        Bookmark item = (Bookmark)enumeration.nextElement();
                        // Only payload bytes count toward the space check. Titles, urls and fields
                        // are not included.
                        if(item.payload instanceof byte[])
                            payloadSize += item.payload.length;
                    } while(true);
                }
                Enumeration keys;
                // The space check uses the 3072-byte default reserve. Two items with 4000 and 2000
                // payload bytes need more than 9072 bytes free.
                if(hasSpace(recordStore, payloadSize, -1) && (keys = h.keys()) != null)
                {
                    while(keys.hasMoreElements())
                    {
                        String key = (String)keys.nextElement();
                        Bookmark item = (Bookmark)h.get(key);
                        byte record[] = serializeItem(item, key);
                        addRecord(recordStore, record);
                    }
                    // saved turns true only after every key has been written. An exception part
                    // way through returns false with the earlier records already stored.
                    saved = true;
                }
            }
        }
        catch(Exception exception) { return saved; }
        finally
        {
            closeStore(recordStore);
        }
        return saved;
    }

    /**
     * Deletes every record store of this suite whose name is not in storeNames, and keeps the
     * stores that are listed. Any throwable ends the scan quietly.
     */
    public static void cleanupStores()
    {
        try
        {
            String names[];
            if((names = RecordStore.listRecordStores()) != null)
                for(int i = 0; i < names.length; i++)
                {
                    int j;
                    for(j = 0; j < storeNames.length; j++)
                        if(names[i].equals(storeNames[j]))
                            break;

                    // j reaching storeNames.length means no listed name matched.
                    if(j >= storeNames.length)
                        deleteStore(names[i]);
                }

        }
        catch (Throwable ignored) { }
    }

    /**
     * Reuses one PageView across calls, clearing it first, and fills it as a document. The page
     * holds a link to webRoot, a table with one row per slot that has a name, the same link again,
     * and a footnote when a slot's second flag is 0. An exception leaves the page part-built, and
     * it is still returned.
     */
    public static PageView buildThemeMenu()
    {
        boolean showNote = false;
        try
        {
            if(SettingsStore.menu == null)
                SettingsStore.menu = PageView.create();
            else
            {
                SettingsStore.menu.reset(true);
                SettingsStore.menu.clear();
            }
            SettingsStore.menu.setType(9);
            SettingsStore.menu.begin();
            PageView.prepare();
            SettingsStore.menu.flags |= 0x2;
            SettingsStore.menu.flags |= 0x4;
            SettingsStore.menu.openDocument();
            SettingsStore.menu.url = "ext:manager_theme";
            SettingsStore.menu.setTitle(Strings.get(47));
            SettingsStore.menu.beginLink((new StringBuffer()).append("ext:wo:").append(SettingsStore.webRoot).toString());
            SettingsStore.menu.addText(Strings.get(49));
            SettingsStore.menu.endLink();
            // slots is filled lazily from the stores and bundled files the first time it is
            // needed.
            if(SettingsStore.slots == null)
                initSlots();
            int shown = 0;
            SettingsStore.menu.beginTable();
            for(int slot = 0; slot < SettingsStore.slots.length; slot++)
                if(!StringUtil.isEmpty((String) SettingsStore.slots[slot][1]))
                {
                    shown++;
                    // A style is set only before the first, third and fifth rows shown. The
                    // TextStyle codes are passed on as they stand.
                    if((shown & 1) == 1)
                    {
                        TextStyle style;
                        (style = new TextStyle()).set(0, 0x7f5ff, (byte)0x11);
                        style.set(0x1c, 0xcde9fd, (byte)0x11);
                        style.set(0x24, 0x1d, (byte)0x10);
                        style.set(0x20, 0x3e8, (byte)0x9);
                        style.set(0x1a, 0xcde9fd, (byte)0x11);
                        style.set(0x22, 0x1d, (byte)0x10);
                        style.set(0x1e, 0x3e8, (byte)0x9);
                        SettingsStore.menu.setStyle(style);
                    }
                    SettingsStore.menu.beginRow();
                    SettingsStore.menu.beginCell();
                    // slots[slot][3], the payload read from the theme data, becomes the row's
                    // image under the id img followed by the slot number.
                    SettingsStore.menu.addImage(ByteUtil.toBytes((new StringBuffer()).append("img").append(slot).toString()), (byte[]) SettingsStore.slots[slot][3]);
                    SettingsStore.menu.endElement();
                    SettingsStore.menu.beginCell();
                    SettingsStore.menu.addText((String) SettingsStore.slots[slot][1]);
                    // The second flag byte is 1 when the stored bytes began with the theme header
                    // and 0 when they were wrapped or only a path was stored. A 0 adds an asterisk
                    // and turns on the footnote.
                    if(((byte[]) SettingsStore.slots[slot][2])[1] == 0)
                    {
                        TextStyle style;
                        (style = new TextStyle()).set(4, 0xff0000, (byte)0x11);
                        SettingsStore.menu.setStyle(style);
                        SettingsStore.menu.addText("*");
                        showNote = true;
                    }
                    SettingsStore.menu.lineBreak();
                    byte validHeader;
                    // Themes with an invalid header get a marker and no use link. The theme in
                    // use, whose index equals activeTheme, shows a label instead of a link.
                    if((validHeader = ((byte[]) SettingsStore.slots[slot][2])[0]) == 0)
                    {
                        TextStyle style;
                        (style = new TextStyle()).set(4, 0x959595, (byte)0x11);
                        SettingsStore.menu.setStyle(style);
                        SettingsStore.menu.addText("*");
                        SettingsStore.menu.addText(Strings.get(270));
                    } else
                    if(slot == SettingsStore.activeTheme)
                    {
                        TextStyle style;
                        (style = new TextStyle()).set(4, 0x959595, (byte)0x11);
                        SettingsStore.menu.setStyle(style);
                        SettingsStore.menu.addText(Strings.get(59));
                    } else
                    if(validHeader == 1)
                    {
                        SettingsStore.menu.beginLink((new StringBuffer()).append("ext:use_theme:").append(slot).toString());
                        SettingsStore.menu.addText(Strings.get(48));
                        SettingsStore.menu.endLink();
                    }
                    // Bundled slots 0 and 1 and the theme in use get no delete link.
                    if(slot < 2 || slot == SettingsStore.activeTheme) {
                    } else {
                        SettingsStore.menu.addText("  ");
                        SettingsStore.menu.beginLink((new StringBuffer()).append("ext:delete_theme:").append(slot).toString());
                        SettingsStore.menu.addText(Strings.get(67));
                        SettingsStore.menu.endLink();
                    }
                    SettingsStore.menu.endElement();
                    SettingsStore.menu.endElement();
                }

            // Closes the table begun before the loop.
            SettingsStore.menu.endElement();
            SettingsStore.menu.beginLink((new StringBuffer()).append("ext:wo:").append(SettingsStore.webRoot).toString());
            SettingsStore.menu.addText(Strings.get(49));
            SettingsStore.menu.endLink();
            if(showNote)
            {
                SettingsStore.menu.lineBreak();
                TextStyle style;
                (style = new TextStyle()).set(0, 0xfdf3d6, (byte)0x11);
                SettingsStore.menu.setStyle(style);
                SettingsStore.menu.beginBlock();
                (style = new TextStyle()).set(0, 0, (byte)0x11);
                SettingsStore.menu.setStyle(style);
                SettingsStore.menu.addText(Strings.get(283));
                SettingsStore.menu.endElement();
            }
            SettingsStore.menu.closeDocument();
        }
        catch(Exception exception) { }
        return SettingsStore.menu;
    }

    /**
     * Deletes storeNames[slot + 4] and clears the slot's name, flags and payload but keeps its store
     * name. usedSlots drops only when the delete succeeds.
     */
    static boolean cleanupSlot(int slot)
    {
        try {
            // For slot 2, this deletes storeNames[6], the same index mapping that loadSlotData and
            // initSlots use.
            if (!deleteStore(storeNames[slot + 4])) return false;
            SettingsStore.usedSlots--;
            SettingsStore.slots[slot][1] = null;
            SettingsStore.slots[slot][2] = null;
            SettingsStore.slots[slot][3] = null;
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Accepts only slots 0..4. A slot that fails to parse falls back to slot 0, so the result is
     * slot, 0, or slot 0's negative parse code, and the recursion is at most one level deep. Parsing
     * with isWrite true loads the theme colour table and image cache as a side effect.
     */
    static int chooseSlot(int slot)
    {
        if(slot < 0 || slot > 4)
            return -1;
        byte data[] = loadSlotData(slot);
        // decodeSlot unwraps stored themes that lack the header, so parseRecord sees the header
        // form. A result of 1 means the colour table and image cache were loaded.
        int result = parseRecord(decodeSlot(data), true);
        if(result == 1)
            result = slot;
        else
        if(slot != 0)
            result = chooseSlot(0);
        return result;
    }

    /**
     * Returns the new slot index, or -1 for null data, an empty name or a failed write, -2 for a
     * bad header and -3 when all five slots hold a theme. Any negative result shows a message, and
     * a reason text is appended for -2, -3 and a failed write.
     */
    static int saveThemeSlot(byte data[], String path)
    {
        int slot = -1;
        String reason = "";
        if(data == null)
            slot = -1;
        else
        if(!isValidMagic(data))
        {
            slot = -2;
            reason = (new StringBuffer()).append("\uFF0C").append(Strings.get(54)).toString();
        } else
        if(getUsedSlots() >= 5)
        {
            slot = -3;
            reason = (new StringBuffer()).append("\uFF0C").append(Strings.get(50)).toString();
        } else
        if(StringUtil.isEmpty(readName(data)))
            slot = -1;
        else
        if((slot = writeSlot(data, path)) == -1)
            reason = (new StringBuffer()).append("\uFF0C").append(Strings.get(282)).toString();
        if(slot < 0)
            WebClient.ui.showMessage(new String[]{(new StringBuffer()).append(Strings.get(108)).append(reason).toString()});
        return slot;
    }

    /**
     * Takes the first empty slot from index 2, leaving 0 and 1 alone. The theme bytes are written
     * with a 20480-byte reserve. If that fails, path is written instead with a 10240-byte reserve and
     * the slot is marked as not stored raw. Returns -1 when no slot is free or both writes fail.
     * Name and payload always come from data.
     */
    private static int writeSlot(byte data[], String path)
    {
        int slot = -1;
        try {
            if (slots == null) initSlots();
            byte candidate = 2;
            // The loop stops at the first slot without a name. Only slots 2 to 4 are candidates.
            for (; candidate < slots.length; candidate++)
                if (StringUtil.isEmpty((String) slots[candidate][1])) {
                    slot = candidate;
                    break;
                }
            if (slot != -1) {
                byte storedRaw = 1;
                // The theme bytes go into the slot's own store without deleting it first.
                // writeRecordStore then overwrites that store's last record.
                if (!writeStore((String) slots[slot][0], data, false, 20480)) {
                    if (writeStore((String) slots[slot][0], ByteUtil.toBytes(path), false, 10240)) storedRaw = 0;
                    else return -1;
                }
                // The counters and slot entries change only after one of the two writes succeeded.
                usedSlots++;
                slots[slot][1] = readName(data);
                slots[slot][2] = (new byte[]{
                        (isValidMagic(data) ? (byte) 1 : 0), storedRaw
                });
                slots[slot][3] = readPayload(data);
            }
        } catch (Exception ignored) {
            return -1;
        }
        return slot;
    }

    private static void initSlots()
    {
        // Five slots of four entries each: store name, display name, flags {valid header, stored
        // raw}, payload. Slots 0 and 1 get no store name since they come from bundled files.
        slots = new Object[5][4];
        for(int i = 0; i < slots.length; i++)
        {
            byte data[] = loadSlotData(i);
            if(i >= 2)
                slots[i][0] = storeNames[i + 4];
            // Missing data or data of 4 bytes or fewer leaves the slot unnamed, so writeSlot can
            // take it.
            if(data == null || data.length <= 4)
                continue;
            // storedRaw records whether the stored bytes already start with the header, checked
            // before decodeSlot replaces data.
            int storedRaw = IoUtil.readInt(data, 0) != 0xfcbc ? 0 : 1;
            // When decoding gives null, the slot still counts as used and shows a fixed label,
            // with header flag 0 and no payload.
            if((data = decodeSlot(data)) == null)
            {
                usedSlots++;
                slots[i][1] = Strings.get(296);
                slots[i][2] = (new byte[] {
                        0, (byte)storedRaw
                });
                slots[i][3] = null;
            }
            else
            {
                usedSlots++;
                slots[i][1] = readName(data);
                slots[i][2] = (new byte[] {
                        (byte)(isValidMagic(data) ? 1 : 0), (byte)storedRaw
                });
                slots[i][3] = readPayload(data);
            }
        }

    }

    /**
     * Slots 0 and 1 read the bundled file "<slot>.uct" under "/" through WebClient.context. Other
     * slots read storeNames[slot + 4], so slot 2 uses storeNames[6]. Null on failure.
     */
    private static byte[] loadSlotData(int slot)
    {
        if(slot < 2)
            try
            {
                return ByteUtil.readFile(StringUtil.join("/", (new StringBuffer()).append(slot).append(".uct").toString()), WebClient.context);
            } catch (Exception exception)
            {
                return null;
            }
        else
            return readStore(SettingsStore.storeNames[slot + 4]);
    }

    /**
     * Bytes not starting with 0xfcbc are unwrapped with Base64Codec and decoded by DownloadStore.decodeRecord. Anything
     * else, including null and arrays of 4 bytes or fewer, is returned unchanged.
     */
    private static byte[] decodeSlot(byte data[])
    {
        if(data != null && data.length > 4 && IoUtil.readInt(data, 0) != 0xfcbc)
            return DownloadStore.decodeRecord(Base64Codec.unwrap(data));
        else
            return data;
    }

    static int getUsedSlots()
    {
        // Forces the lazy slot scan, so the first call also fills slots.
        if(SettingsStore.slots == null)
            initSlots();
        return SettingsStore.usedSlots;
    }

    /**
     * Results are cached under "ext:li:<id>". imageCache[id] null means not yet tried; an empty
     * array records a failed load so resources are not searched again. Indices 39..44 are never
     * loaded from resources. id must be below imageCache.length, 92.
     */
    public static final Image getLiImage(int id)
    {
        // Each id has its own cache key, for example ext:li:7 for id 7.
        String key = StringUtil.join("ext:li:", String.valueOf(id));
        Cache.init();
        Image image;
        if((image = Cache.get(key)) == null)
        {
            if(SettingsStore.imageCache[id] == null)
            {
                if(id < 39 || id > 44)
                {
                    String name = String.valueOf(id);
                    if((image = ByteUtil.loadImage(name)) == null)
                        image = ByteUtil.loadImage(name);
                }
                if(image == null)
                    SettingsStore.imageCache[id] = new byte[0];
            } else
            if(SettingsStore.imageCache[id].length != 0)
                image = Image.createImage(SettingsStore.imageCache[id], 0, SettingsStore.imageCache[id].length);
            Cache.init();
            Cache.put(key, image);
        }
        return image;
    }

    /**
     * The layout matches isValidMagic, readPayload and readLocaleValue. Three header ints are
     * followed by three short-length strings and a short-length payload, which is skipped, so the
     * stream ends at the colour table. The third string is returned.
     */
    private static final String readTitle(DataInputStream dataInputStream)
        throws IOException
    {
        dataInputStream.readInt();
        dataInputStream.readInt();
        dataInputStream.readInt();
        dataInputStream.readUTF();
        dataInputStream.readUTF();
        String title = dataInputStream.readUTF();
        dataInputStream.skip(dataInputStream.readShort());
        return title;
    }

    /**
     * Reads a short count and that many ints; values beyond themeColors.length are read and
     * dropped. A shorter table first takes defaults by parsing bundled slot 0, then the read
     * values replace the front. A count of 400 fills entries 0..399 from the stream and 400..421
     * from slot 0.
     * The table is the theme's colours (0xRRGGBB) as the painters read them: 0-2 lines under the
     * title bar, 3 title bar, 4 title text, 57/61 scroll bar thumb/track, 62-66 tab bar (edges,
     * selected tab, arrow), 67-76 and 269-278 bar gradients, 79-130 the window tabs (BrowserScreen.paintTabs:
     * bases 79 and 93 the current tab, 107 another, 119 a loading one; frame, shades, edges, fill, text), 141 page text, 142 link text, 146-148
     * input box text/fill/frame, 367 its hint text, 149/247 page background, 299 underline,
     * 308/309 list rows, 323-326 menu background/frame/text/selected text, 327-334 selection
     * gradient, 242 button text, 414-416 find in page (414 the other matches' fill and the
     * counter's total, 415 the current match's fill and number, both mid tones that the page text
     * reads on and that read on the find bar's 187; 416 the counter's slash); the other entries
     * are bar and frame shades. The bundled /0.uct (white page, dark text, blue links, grey bars)
     * and /1.uct hold all 422 entries.
     */
    private static final void readThemeColors(DataInputStream dataInputStream)
        throws IOException
    {
        int count = dataInputStream.readShort();
        int size = themeColors.length;
        if(count < size)
            parseRecord(loadSlotData(0), false);
        int[] values = new int[size];
        int k = 0;
        for(int l = 0; l < count; l++)
        {
            int value = dataInputStream.readInt();
            if(l < size)
                values[l] = value;
        }

        // Copies only the first min(size, count) values, so a longer table cannot write past index
        // 421.
        System.arraycopy(values, 0, themeColors, 0, Math.min(size, count));
        if(count < size)
        {
            // When the theme supplies fewer than all entries, entries 389 to 396 all copy entry
            // 17.
            for(int j1 = 0; j1 < 8; j1++)
                themeColors[389 + j1] = themeColors[17];

        }
        if(count < size)
        {
            // In the same case, entries 417, 419 and 420 copy entry 29, and the other entries past
            // count keep slot 0's values.
            themeColors[417] = themeColors[29];
            themeColors[419] = themeColors[29];
            themeColors[420] = themeColors[29];
        }
        // The page background follows the new table at once, without waiting for
        // applyScreenSettings.
        BrowserScreen.backgroundColor = themeColors[247];
    }

    /**
     * Reads a byte count of entries, each a flag byte: 0 for none, or 1 followed by a short length
     * and the image bytes. Any other flag returns -3 with imageCache unchanged. On success
     * imageCache is replaced as a whole, so ids that are not listed become null and getLiImage
     * searches resources again. Count 3 with flags 1, 0, 1 fills entries 0 and 2.
     */
    private static final int readImageCache(DataInputStream dataInputStream)
        throws IOException
    {
        byte count = dataInputStream.readByte();
        int size = SettingsStore.imageCache.length;
        byte[][] images = new byte[size][];
        // A negative count byte reads nothing and still replaces imageCache with an all-null
        // array.
        for(int j = 0; j < count; j++)
        {
            byte marker;
            if((marker = dataInputStream.readByte()) > 1 || marker < 0)
                return -3;
            if(marker == 1)
            {
                byte image[] = new byte[dataInputStream.readShort()];
                dataInputStream.readFully(image);
                // An entry past imageCache.length is read in full and then ends the loop, keeping
                // the entries gathered so far.
                if(j >= size)
                    break;
                images[j] = image;
            }
        }

        SettingsStore.imageCache = images;
        return 1;
    }

    /**
     * Returns 1 on success, -1 for null, empty or bad-header data, -2 for any read error, and -3
     * for a bad image-cache flag. With isWrite false, only the header and the theme colour table are read.
     * The theme colour table is applied even if the image cache then fails.
     */
    private static int parseRecord(byte[] data, boolean isWrite)
    {
        // The header check runs before any stream is opened, so data that fails it never touches
        // themeColors.
        if (data == null || data.length <= 0 || !isValidMagic(data)) return -1;
        DataInputStream isStream = null;
        ByteArrayInputStream inputstream = null;
        LimitedInputStream limitedInputStream = null;
        try {
            inputstream = new ByteArrayInputStream(data);
            isStream = new DataInputStream(inputstream);
            readTitle(isStream);
            // the header reader is dropped without closing, that would close the underlying stream
            isStream = null;
            limitedInputStream = new LimitedInputStream(inputstream);
            limitedInputStream.limit = Integer.MAX_VALUE;
            isStream = new DataInputStream(limitedInputStream);
            readThemeColors(isStream);
            // With isWrite false the image cache is never read, which is how readThemeColors loads
            // slot 0's defaults without touching imageCache.
            if (isWrite && readImageCache(isStream) == -3) return -3;
            return 1;
        } catch (Throwable ignored) {
            return -2;
        } finally {
            // All three are closed because an exception can leave isStream null or pointing at
            // either reader.
            IoUtil.close(isStream);
            IoUtil.close(inputstream);
            IoUtil.close(limitedInputStream);
        }
    }


    /**
     * Checks the three header ints that readTitle skips: 0xfcbc at offset 0, then 1 at offsets 4
     * and 8.
     */
    private static final boolean isValidMagic(byte data[])
    {
        if(IoUtil.readInt(data, 0) != 0xfcbc || IoUtil.readInt(data, 4) != 1 || IoUtil.readInt(data, 8) != 1)
            return false;
        else
            return true;
    }

    /**
     * Prefers the value that readLocaleValue finds for the default code, and otherwise falls back
     * to the first string at offset 12. Any exception leaves whichever result was reached,
     * possibly null.
     */
    private static final String readName(byte data[])
    {
        String name = null;
        try
        {
            if(StringUtil.isEmpty(name = readLocaleValue(data)))
                name = Base64Codec.readString(data, 12);
        }
        catch(Exception exception) { }
        return name;
    }

    /**
     * Skips the three short-length strings after the 12 header bytes. With string lengths 5, 0 and
     * 8, offset goes 12, 19, 21, 31, then the payload length is read at 31 and its bytes start at
     * 33.
     */
    private static final byte[] readPayload(byte data[])
    {
        byte payload[] = null;
        int offset = 12;
        for(int j = 0; j < 3; j++)
            offset += IoUtil.readShort(data, offset) + 2;

        payload = new byte[IoUtil.readShort(data, offset)];
        System.arraycopy(data, offset + 2, payload, 0, payload.length);
        return payload;
    }

    public static final boolean isSimpleMode()
    {
        // Slot 1, the second bundled theme, counts as simple mode.
        if(SettingsStore.activeTheme == 1)
            return true;
        else
            return false;
    }

    public static String getVersionString()
    {
        // With a known platform version, zoomLevel is returned as text, so zoomLevel 1 gives "1".
        // Otherwise the result is "99".
        if(Platform.isVersionKnown())
            return String.valueOf(SettingsStore.zoomLevel);
        else
            return "99";
    }

    /**
     * Opens the shared store storeNames[25] through Housekeeper. Any open failure becomes null,
     * which loadRecord, saveRecord and deleteRecord report as failure.
     */
    public static synchronized Housekeeper getSettingsRecord()
    {
        try
        {
            return Housekeeper.open(storeNames[25]);
        }
        catch(Exception exception)
        {
            return null;
        }
    }

    /**
     * Returns entry id of the shared record, or null if that record cannot be opened. Entries
     * 0, 3 and 5 hold settings, state and history.
     */
    public static byte[] loadRecord(byte id)
    {
        Housekeeper h;
        if((h = getSettingsRecord()) == null)
            return null;
        // Migration runs only when the shared record lacks this entry and autoRefresh is set. It
        // reads the older store storeNames[id] without creating it.
        if(!h.hasEntry(id) && SettingsStore.autoRefresh)
        {
            String storeName = SettingsStore.storeNames[id];
            RecordStore recordstore = null;
            byte data[];
            try
            {
                data = readLastRecord(recordstore = openStoreRaw(storeName, false));
            }
            catch(Exception exception)
            {
                closeStore(recordstore);
                return h.read(id);
            }
            catch(Throwable throwable)
            {
                closeStore(recordstore);
                throw throwable;
            }
            // data from the old single store moves into the shared record, then the old store goes
            if(data != null)
            {
                // The older store is removed only after the shared record has committed the copy,
                // so a failed write or commit leaves the old data in place for the next load.
                if(h.write(id, data) && h.commit())
                    deleteAllRecords(recordstore);
                else
                    closeStore(recordstore);
            }
            else
                closeStore(recordstore);
        }
        if(h != null)
            return h.read(id);
        else
            return null;
    }

    public static boolean saveRecord(byte id, byte data[])
    {
        Housekeeper h;
        if((h = getSettingsRecord()) == null)
            return false;
        boolean saved;
        // commit runs only after a successful write, and the result is true only when both
        // succeed.
        if(saved = h.write(id, data))
            saved &= h.commit();
        return saved;
    }

    public static boolean deleteRecord(byte id)
    {
        Housekeeper h;
        if((h = getSettingsRecord()) == null)
            return false;
        else
            return h.delete(id) & h.commit();
    }

    /**
     * Restores in memory the values that loadState would read. Stored entry 3 is untouched until
     * saveState runs.
     */
    public static void resetState()
    {
        BrowserScreen.getInstance().getMenu().engineLabel = null;
        BrowserScreen.getInstance().getMenu().engineIndex = 0;
        lastUpdateTime = 0L;
        // 86400000 equals the field's initial value 0x5265c00.
        updateInterval = 86400000L;
        FileBrowser.rootPath = "/";
        DownloadStore.downloadPath = "/";
        // The Vectors are emptied in place, so other holders of the same references see the
        // change.
        visitedPages.removeAllElements();
        typedUrls.removeAllElements();
        clipboard.removeAllElements();
        searchQueries.removeAllElements();
        sectionEnabled = (new boolean[] {
                true, true, true, false, false, false
        });
        pageLimit = 30;
        DownloadStore.savedPagesPath = "/";
    }

    public static final void clearLists()
    {
        typedUrls.removeAllElements();
        // trimToSize also shrinks the backing arrays after the lists are emptied.
        typedUrls.trimToSize();
        searchQueries.removeAllElements();
        searchQueries.trimToSize();
    }

    /**
     * Reads entry 3 in the order saveState writes it, and the reads that store nothing skip
     * constant fields. A truncated or failing record stops the read, with the fields read so far
     * already applied.
     */
    public static final void loadState()
    {
        BrowserScreen bs;
        ByteArrayInputStream bytearrayinputstream = null;
        DataInputStream datainputstream = null;
        bs = BrowserScreen.getInstance();
        try
        {
            byte record[];
            if((record = loadRecord((byte)3)) != null)
            {
                bytearrayinputstream = new ByteArrayInputStream(record);
                datainputstream = new DataInputStream(bytearrayinputstream);
                datainputstream.readByte();
                datainputstream.readInt();
                lastUpdateTime = datainputstream.readLong();
                updateInterval = datainputstream.readLong();
                datainputstream.readLong();
                FileBrowser.rootPath = datainputstream.readUTF();
                DownloadStore.downloadPath = datainputstream.readUTF();
                byte count;
                count = datainputstream.readByte();
                // A stored count above sectionEnabled's six entries throws
                // ArrayIndexOutOfBoundsException, which the catch absorbs, leaving the later
                // fields unread.
                for(int j = 0; j < count; j++)
                    sectionEnabled[j] = datainputstream.readBoolean();

                pageLimit = datainputstream.readShort();
                // Stored limits outside 30 to 999 fall back to 30, so 1000 becomes 30 while 500
                // stays.
                if(pageLimit < 30 || pageLimit > 999)
                    pageLimit = 30;
                // visitedPages is cleared only after the earlier fields read without error.
                visitedPages.removeAllElements();
                count = datainputstream.readByte();
                for(int j = 0; j < count; j++)
                {
                    Bookmark entry;
                    (entry = new Bookmark()).kind = datainputstream.readByte();
                    entry.title = datainputstream.readUTF();
                    entry.url = datainputstream.readUTF();
                    visitedPages.addElement(entry);
                }

                typedUrls.removeAllElements();
                count = datainputstream.readByte();
                for(int k = 0; k < count; k++)
                    typedUrls.addElement(datainputstream.readUTF());

                // Connection's section ranges 0 to 1, 2 to 3 and 4 to 4 are interleaved with other
                // fields exactly as saveState writes them, so the call order must match.
                Connection.readSection(datainputstream, 0, 1);
                bs.controller.readHeader(datainputstream);
                UrlSafeManager.currentUrl = datainputstream.readUTF();
                BrowserScreen.proxy = datainputstream.readUTF();
                BrowserScreen.secure = datainputstream.readBoolean();
                datainputstream.readShort();
                Connection.readSection(datainputstream, 2, 3);
                DownloadStore.savedPagesPath = datainputstream.readUTF();
                UrlSafeManager.readSearchEngine(datainputstream);
                Connection.readSection(datainputstream, 4, 4);
                bs.controller.readFooter(datainputstream);
                int size;
                // A snapshot follows only when the length is positive. saveState writes 0 when
                // PageFactory had none.
                if((size = datainputstream.readInt()) > 0)
                {
                    byte snapshot[] = new byte[size];
                    datainputstream.read(snapshot);
                    PageFactory.restore(snapshot);
                }
                bs.getMenu().engineIndex = datainputstream.readByte();
                bs.getMenu().engineLabel = datainputstream.readUTF();
            }
        }
        catch(Exception e) {
        } finally
        {
            IoUtil.close(datainputstream);
            IoUtil.close(bytearrayinputstream);
        }
    }

    /**
     * Builds entry 3 in memory and stores it through saveRecord. Any exception while building
     * drops the whole save, and the previous entry stays in place.
     */
    public static final void saveState()
    {
        BrowserScreen browserscreen;
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
        browserscreen = BrowserScreen.getInstance();
        try
        {
            // The leading byte 1 and int 0 are constants that loadState reads and skips.
            dataoutputstream.writeByte(1);
            dataoutputstream.writeInt(0);
            dataoutputstream.writeLong(lastUpdateTime);
            dataoutputstream.writeLong(updateInterval);
            dataoutputstream.writeLong(0L);
            dataoutputstream.writeUTF(FileBrowser.rootPath);
            dataoutputstream.writeUTF(DownloadStore.downloadPath);
            // The array length is written ahead of the flags, so loadState knows how many to read.
            dataoutputstream.writeByte(sectionEnabled.length);
            for(int i = 0; i < sectionEnabled.length; i++)
                dataoutputstream.writeBoolean(sectionEnabled[i]);

            // Written as a short, matching loadState's readShort and its 30 to 999 check.
            dataoutputstream.writeShort(pageLimit);
            int size;
            int count;
            count = size = visitedPages.size();
            int free;
            // free is the space left in the shared record, used only to cap the history below.
            free = getSettingsRecord().remaining();
            // with little space left only the newest five visited pages are kept
            if(count >= 5 && 128 * 1024 > free)
                count = 5;
            dataoutputstream.writeByte(count);
            int snapshotLength;
            // Writes the last count visited pages. With 12 visited pages and less than 128 KB free, elements
            // 7..11 are written.
            for(int k = size - count; k < size; k++)
            {
                Bookmark entry = (Bookmark)visitedPages.elementAt(k);
                dataoutputstream.writeByte(entry.kind);
                dataoutputstream.writeUTF(entry.title);
                dataoutputstream.writeUTF(entry.url);
            }

            dataoutputstream.writeByte(typedUrls.size());
            for(int k1 = 0; k1 < typedUrls.size(); k1++)
                dataoutputstream.writeUTF((String)typedUrls.elementAt(k1));

            Connection.writeSection(dataoutputstream, 0, 1);
            browserscreen.controller.writeHeader(dataoutputstream);
            dataoutputstream.writeUTF(UrlSafeManager.currentUrl);
            dataoutputstream.writeUTF(BrowserScreen.proxy);
            dataoutputstream.writeBoolean(BrowserScreen.secure);
            dataoutputstream.writeShort(0);
            Connection.writeSection(dataoutputstream, 2, 3);
            dataoutputstream.writeUTF(DownloadStore.savedPagesPath);
            UrlSafeManager.writeSearchEngine(dataoutputstream);
            Connection.writeSection(dataoutputstream, 4, 4);
            browserscreen.controller.writeFooter(dataoutputstream);
            byte snapshot[];
            if((snapshot = PageFactory.snapshot()) == null)
                snapshotLength = 0;
            else
                snapshotLength = snapshot.length;
            dataoutputstream.writeInt(snapshotLength);
            if(snapshotLength > 0)
                dataoutputstream.write(snapshot);
            // The engine fields come last, after the snapshot, in the order loadState reads them.
            dataoutputstream.writeByte(browserscreen.getMenu().engineIndex);
            dataoutputstream.writeUTF(StringUtil.sanitize(browserscreen.getMenu().engineLabel));
            byte record[] = bytearrayoutputstream.toByteArray();
            // The saveRecord result is not checked.
            saveRecord((byte)3, record);
        }
        catch(Exception e) {}
        finally
        {
            IoUtil.close(dataoutputstream);
            IoUtil.close(bytearrayoutputstream);
        }
    }

    /**
     * Record 5 holds the clipboard then searchQueries, each as a count byte followed by UTF
     * strings. loadHistory reads them in the same order.
     */
    public static final void saveHistory()
    {
        ByteArrayOutputStream bytearrayoutputstream = null;
        DataOutputStream dataoutputstream = null;
        try
        {
            bytearrayoutputstream = new ByteArrayOutputStream();
            dataoutputstream = new DataOutputStream(bytearrayoutputstream);
            int clipboardCount;
            // Count bytes hold up to 127 entries as positive values, which loadHistory then reads
            // back.
            clipboardCount = clipboard.size();
            dataoutputstream.writeByte(clipboardCount);
            for(int j = 0; j < clipboardCount; j++)
                dataoutputstream.writeUTF((String)clipboard.elementAt(j));

            int queryCount;
            queryCount = searchQueries.size();
            dataoutputstream.writeByte(queryCount);
            for(int l = 0; l < queryCount; l++)
                dataoutputstream.writeUTF((String)searchQueries.elementAt(l));

            byte record[] = bytearrayoutputstream.toByteArray();
            saveRecord((byte)5, record);
        }
        catch(Exception e) {}
        finally
        {
            IoUtil.close(dataoutputstream);
            IoUtil.close(bytearrayoutputstream);
        }
    }

    public static final void loadHistory()
    {
        ByteArrayInputStream bytearrayinputstream = null;
        DataInputStream datainputstream = null;
        try
        {
            byte record[] = null;
            if((record = loadRecord((byte)5)) != null)
            {
                bytearrayinputstream = new ByteArrayInputStream(record);
                datainputstream = new DataInputStream(bytearrayinputstream);
                // The clipboard is cleared only once entry 5 exists, so a missing entry keeps both
                // lists as they are.
                clipboard.removeAllElements();
                byte count;
                count = datainputstream.readByte();
                for(int i = 0; i < count; i++)
                    clipboard.addElement(datainputstream.readUTF());

                count = datainputstream.readByte();
                // searchQueries is cleared after its count has been read, so a read failure on
                // that byte keeps the old queries.
                searchQueries.removeAllElements();
                for(int j = 0; j < count; j++)
                    searchQueries.addElement(datainputstream.readUTF());

            }
        }
        catch(Exception exception) { }
        finally
        {
            IoUtil.close(datainputstream);
            IoUtil.close(bytearrayinputstream);
        }
    }

    public static ListScreen buildTypedUrlList()
    {
        // Builds a new list screen on each call, titled by string 331.
        ListScreen list = new ListScreen(Strings.get(331));
        for(int i = 0; i < typedUrls.size(); i++)
        {
            String entry = (String)typedUrls.elementAt(i);
            // Entries longer than 100 characters are cut to their first 100 for display, while
            // typedUrls keeps the full text.
            if(entry.length() > 100)
                entry = entry.substring(0, 100);
            list.append(entry, null);
        }

        return list;
    }

    /**
     * Reads the third header string, takes the text between "locale-" and the next "%", splits it
     * on "|" and returns the value of the code,value entry whose code equals
     * BrowserScreen.defaultCode. For "locale-1,A|2,B%" and code 2, it returns B.
     */
    private static String readLocaleValue(byte data[])
    {
        String pairs = null;
        int offset = 12;
        // Skips the first two strings after the 12 header bytes to reach the third.
        for(int j = 0; j < 2; j++)
            offset += IoUtil.readShort(data, offset) + 2;

        try
        {
            String text;
            if(StringUtil.notEmpty(text = Base64Codec.readString(data, offset)))
            {
                pairs = null;
                int start;
                int l;
                if(StringUtil.notEmpty(text) && (start = text.indexOf("locale-")) >= 0 && start < text.length())
                    pairs = text.substring(start + "locale-".length(), l = text.indexOf("%", start));
                String code;
                if(StringUtil.notEmpty(pairs) && StringUtil.notEmpty(code = String.valueOf(BrowserScreen.defaultCode)))
                {
                    String entries[] = StringUtil.split(pairs, "|", true);
                    for(int i1 = 0; entries != null && i1 < entries.length; i1++)
                        if((l = entries[i1].indexOf(44)) >= 0 && StringUtil.notEmpty(entries[i1]) && entries[i1].substring(0, l).equals(code))
                            return entries[i1].substring(l + 1);

                    // Once a locale list is found, no match returns null without trying other
                    // sources.
                    return null;
                }
            }
        }
        catch(Exception exception) { }
        return null;
    }

    // throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }

    public static byte launchMode = 0;
    public static byte colorScheme = 3;
    public static byte layoutMode = 3;
    public static byte zoomLevel = 1;
    public static byte imageQuality = 1;
    public static boolean upgradeNeeded;
    public static byte cacheMode = 4;
    public static byte startupMode = 0;
    public static byte selectedIndex = -1;
    public static byte imageLevel = 3;
    /**
     * Bit set read by isFullScreen and isLargeFont, persisted as one byte in entry 0.
     */
    public static byte flags = 1;
    public static boolean autoLoad = true;
    public static boolean allowScript = false;
    /**
     * Index of the theme slot in use, 0 to 4. restoreSettings corrects it after loading when its
     * slot fails to parse.
     */
    public static byte activeTheme = 0;
    public static byte sortOrder = 0;
    public static byte pageIndex = 0;
    /**
     * readSettings never leaves this at 0.
     */
    public static byte refreshRate = 1;
    public static byte retryCount = 1;
    public static boolean compressImages = false;
    public static boolean showImages = true;
    public static byte fontStyle = 0;
    public static byte errorCount = 0;
    public static boolean wrapText = true;
    public static byte scrollMode = 0;
    public static String homePage = "";
    public static String lastUrl = "";
    public static long lastUpdateTime = 0L;
    public static long updateInterval = 0x5265c00L;
    private static boolean keepAlive = true;
    private static boolean debugMode = false;
    /** Pages scroll and flip in animated steps while set. */
    public static boolean smoothScroll = true;
    /** Layout shows the toolbar while set (see BrowserScreen.initDisplayMode). */
    public static boolean showToolbar = true;
    public static int inputMode = 0;

    public static boolean showDebugBox() {
        return debugMode;
    }
    public static byte textSize = 1;
    public static byte backgroundMode = 0;
    public static byte barStyle = 2;
    public static boolean cacheImages = false;
    public static boolean preloadPages = true;
    /**
     * Starts at -2. resetDefaults changes it only when it is 2.
     */
    public static byte speedDialRows = -2;
    public static byte tabIndex = 0;
    private static byte scrollSpeed = 0;
    public static String locale;
    public static String userLanguage;
    private static byte wapProfile = 0;
    private static byte fontScale = 0;
    /**
     * Enables loadRecord's migration of the older per-entry stores.
     */
    public static boolean autoRefresh = true;
    /**
     * Six flags, written with their length by saveState and restored by loadState and resetState.
     */
    public static boolean sectionEnabled[] = {
        true, true, true, false, false, false
    };
    /**
     * Kept within 30 to 999 when loaded, and reset to 30 by resetState.
     */
    private static short pageLimit = 30;
    public static Vector visitedPages = new Vector(8);
    public static Vector clipboard = new Vector(10);
    public static Vector searchQueries = new Vector(10);
    public static Vector typedUrls = new Vector(6);
    public static boolean modified = false;
    /**
     * Null until initSlots fills it. The inner entries are store name, display name, flag bytes
     * and payload.
     */
    private static Object slots[][];
    private static PageView menu;
    public static String webRoot;
    /**
     * Number of slots holding data, bundled ones included. initSlots, writeSlot and cleanupSlot
     * change it.
     */
    private static int usedSlots;
    /**
     * 422 entries; readThemeColors's fallback writes up to index 420.
     */
    public static int themeColors[] = new int[422];
    /**
     * Indexed by image id, for 92 ids. readImageCache replaces it as a whole, and an empty array
     * marks an id whose load failed.
     */
    private static byte imageCache[][] = new byte[92][];
    /**
     * Indices used here: 0, 3 and 5 as the older per-entry stores, 1 backup, 2 items, 4 data, 6 to
     * 8 theme slots 2 to 4, and 25 the shared record. cleanupStores deletes any store not named
     * here.
     */
    public static final String storeNames[] = {
        "A", "B", "G1", "D", "E", "F", "t0", "t1", "t2", "N", 
        "M", "GL", "GI", "GI2", "GI3", "GD", "TMP", "NAV1", "P", "CK", 
        "V", "RBS", "NC", "App1", "App2", "coreA", "R"
    };

    /** Shade level over the screen, an index into BrowserScreen.zoomLevels; 0 is none. */
    public static byte shadeLevel = 0;
    public static boolean nightMode = false;
    public static boolean scanBeforeDownload = true;

    /** The page cache: the stored items (storeNames[2]) and the resources kept in memory. */
    public static void clearStoredData()
    {
        // deleteStore removes the records and the store itself, and saveItems or openStore creates
        // it again when next needed.
        deleteStore(storeNames[2]);
        Strings.reset();
    }

    /** Drops entry section of the shared record (0 settings, 3 state, 5 lists). */
    public static void resetSection(byte section)
    {
        // The Housekeeper delete is committed right away, and the return value is dropped.
        deleteRecord(section);
    }

    /** The resources kept in memory (Strings' resource cache). */
    public static Hashtable getStore()
    {
        return Strings.resourceCache;
    }

    public static void resetCounters()
    {
        Connection.retries = 0;
        // The same counter values clearAll sets, without touching other settings.
        retryCount = 1;
        errorCount = 0;
    }

    /** Reads the stored settings again. */
    public static void reload()
    {
        // Also re-applies the theme through chooseSlot, as restoreSettings does.
        restoreSettings();
    }

    /** Takes the page colour of the colour table loaded with the theme. */
    public static void applyScreenSettings()
    {
        // The same assignment that readThemeColors makes after loading a table.
        BrowserScreen.backgroundColor = themeColors[247];
    }

}
