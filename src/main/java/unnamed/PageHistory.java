/*
 * Keeps a speed dial list of page entries in which pinned entries hold their slots and unpinned
 * ones rise or sink by visit count, and draws the first visibleCount of them as a thumbnail grid
 * or a two-column list. Visits arrive through addOrUpdate, and user edits through addSlot,
 * editSlot, removeSlot, pin and unpin. Reordering is done by placeEntry, removeAt and unpin, which
 * call updateCache whenever an entry lands in or rises into the first capacity slots, the only
 * slots updateCache gives thumbnail triples. load reads record 9 once and save writes the same
 * layout back; visits, pins and removals change only memory until save runs.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class PageHistory {
   /**
    * Chooses the layout from the screen width: below 240 pixels the list layout (mode 1),
    * otherwise the grid (mode 2) with 40 by 40 images.
    */
   private PageHistory() {
      fetchInterval = 60000L;
      int screenWidth = BrowserScreen.screenWidth;
      this.dimensions = new short[2];
      if (screenWidth < 240) {
         int fontHeight;
         // Row height is the font height but never under 14, plus 4: a 12-pixel font gives 18 and
         // a 16-pixel font gives 20.
         int rowHeight = ((fontHeight = ByteUtil.fontHeight(BrowserScreen.fontId)) > 14 ? fontHeight : 14) + 4;
         this.mode = 1;
         // Half the content width, less 4 pixels of padding and the width of one space character,
         // so two cells and their gap fit in one row.
         this.dimensions[0] = (short)(BrowserScreen.contentWidth / 2 - 2 - 2 - ByteUtil.charWidth(BrowserScreen.fontId, ' '));
         this.dimensions[1] = (short)rowHeight;
      } else {
         this.dimensions[0] = 40;
         this.dimensions[1] = 40;
         // Centres the 40-pixel image in a 46-pixel cell: (46 - 40) / 2 = 3 on each side. margin
         // is static and declared before instance, so its own initializer has already run and does
         // not reset this value.
         margin = (byte)((46 - this.dimensions[0]) / 2);
         this.mode = 2;
      }

      // Four cells per row; capacity is two rows, 4 << 1 = 8, which is the number of leading slots
      // that get thumbnails and the number of null placeholders added below.
      this.rowSize = 4;
      this.visibleCount = this.rowSize;
      this.capacity = (byte)(this.rowSize << 1);

      try {
         // thumbnails are kept only in the grid layout and when the record store has room for them
         this.useThumbnails = SettingsStore.getSettingsRecord().availableSize() > 46080 && this.mode == 2;
      } catch (Exception e) {
      } finally {
         // The settings store is closed whether or not the size query threw.
         SettingsStore.closeStore((RecordStore)null);
      }

      if (this.useThumbnails) {
         // Each thumbnail is a triple {image bytes, null, url}; evicted keeps up to 4 triples
         // pushed out of thumbnails so that a url coming back can reuse its image.
         this.thumbnails = new Vector(this.capacity);
         this.evicted = new Vector(4);
      }

      this.slots = new Vector(25);

      // Pre-fills the first capacity slots with null so load and loadFromConfig can set entries by
      // position; empty slots stay in the list as null rather than being removed.
      for(int i = 0; i < this.capacity; ++i) {
         this.slots.addElement((Object)null);
      }

   }

   /**
    * Picks the fallback image for a cell: drawItem passes kind 0 for a slot with no thumbnail
    * reference, 1 for an unpinned entry without an image and 2 for the rest; the grid layout uses
    * the same image for kinds 1 and 2.
    */
   private Image getIcon(int kind) {
      int imageId;
      switch(kind) {
      case 0:
         imageId = this.mode == 2 ? 47 : 50;
         break;
      case 2:
         imageId = this.mode == 2 ? 48 : 52;
         break;
      default:
         imageId = this.mode == 2 ? 48 : 51;
         break;
      }

      return Strings.getImage(imageId);
   }

   private Object[] findByUrl(String url) {
      for(int i = 0; i < this.slots.size(); ++i) {
         Object[] entry;
         if ((entry = (Object[])this.slots.elementAt(i)) != null && normalizeUrl(url).equals(normalizeUrl((String)entry[5]))) {
            return entry;
         }
      }

      return null;
   }

   /**
    * Reads one field of a slot entry, or null for an empty slot; index must be below slots.size()
    * because Vector.elementAt throws otherwise.
    */
   private Object getField(int index, int field) {
      Object[] entry;
      return (entry = this.getSlot(index)) != null ? entry[field] : null;
   }

   /**
    * Finds where an unpinned entry should rise to: the first slot that is empty or holds an
    * unpinned entry with no more visits than it, passing over pinned slots. Returns -1 when the
    * scan reaches the entry itself first, meaning nothing above it qualifies, or when no slot
    * qualifies. Example: unpinned [A 5, B 3, C 4] with C: A fails since 4 < 5, B qualifies, so the
    * result is 1.
    */
   private int findSlot(Object[] entry) {
      for(int i = 0; i < this.slots.size(); ++i) {
         Object[] current = (Object[])this.slots.elementAt(i);
         if (entry == current) {
            return -1;
         }

         if (current == null || ((Byte)current[2]).byteValue() == 0 && ((Integer)entry[3]).intValue() >= ((Integer)current[3]).intValue()) {
            return i;
         }
      }

      return -1;
   }

   /**
    * Puts entry at index and pushes the old occupant to the next unpinned slot, that one to the
    * next, and so on, skipping pinned slots, until an empty slot, the entry's own former slot or
    * the end of the list. When 25 slots exist and the shift runs off the end, the last pushed
    * entry is dropped. Example: [A, B, C] with C placed at 1 moves B to 2, finds C was there and
    * stops, giving [A, C, B].
    */
   private void placeEntry(Object[] entry, int index) {
      Object[] displaced = null;
      if (index == this.slots.size()) {
         this.slots.addElement(entry);
      } else {
         displaced = (Object[])this.slots.elementAt(index);
         this.slots.setElementAt(entry, index);
      }

      Object[] pushedOut = null;
      if (displaced != null) {
         int position = index + 1;
         int size = this.slots.size();
         // The loop is skipped only when the slot after index is the current end and fewer than 25
         // slots exist; the displaced entry is then appended below.
         if (position != size || size >= 25) {
            // shift the unpinned entries down by one, pinned entries keep their places
            while(true) {
               if (position >= size) {
                  // the last slot was pinned: below 25 the displaced entry goes on the end
                  if (size < 25 && this.slots.size() == size) {
                     this.slots.addElement(displaced);
                  }

                  updateCache(entry, index, pushedOut);
                  return;
               }

               Object[] current;
               // An empty slot absorbs the displaced entry and ends the shift.
               if ((current = (Object[])this.slots.elementAt(position)) == null) {
                  this.slots.setElementAt(displaced, position);
                  updateCache(entry, index, pushedOut);
                  return;
               }

               // Pinned slots fall through to the next position untouched.
               if (((Byte)current[2]).byteValue() == 0) {
                  Object[] moved = displaced;
                  displaced = current;
                  // The entry moved into slot capacity has just left the thumbnail area;
                  // updateCache hands its thumbnail index to the newly placed entry.
                  if (position == this.capacity) {
                     pushedOut = moved;
                  }

                  this.slots.setElementAt(moved, position);
                  // When the entry sat lower in the list before, reaching its old slot means every
                  // entry in between has moved down once and its old place is already filled, so
                  // the shift stops.
                  if (current == entry) {
                     updateCache(entry, index, pushedOut);
                     return;
                  }

                  // The unpinned occupant of the last slot is appended while there is room; the
                  // size check at the top then sees the list has grown and does not append it a
                  // second time.
                  if (position == size - 1 && size < 25) {
                     this.slots.addElement(displaced);
                  }
               }

               ++position;
            }
         }

         this.slots.addElement(displaced);
      }

      updateCache(entry, index, pushedOut);
   }

   /**
    * Gives an entry at a visible index, below capacity, a thumbnail triple and writes its
    * thumbnail index and state into entry[0] and entry[1]; entries at other indexes get -2 and
    * state 0. A url with a triple reuses it, one found in evicted is revived, otherwise a new
    * triple is made. When thumbnails already holds capacity triples, one is recycled: the
    * pushed-out entry's, or else the first triple whose url matches no visible slot; an old triple
    * that holds an image moves to evicted.
    */
   private void updateCache(Object[] entry, int index, Object[] pushedOut) {
      int thumbIndex = -2;
      // States written here: 0 no image yet, 1 image present, 2 left as the entry had it, 3 url
      // queued in recentUrls.
      int thumbState = 0;
      if (index < this.capacity) {
         byte previousState = 1;
         String url = entry[5].toString();
         // An entry already in state 2 skips all thumbnail work and keeps state 2; with thumbnails
         // off, every entry ends with index -2 and state 0.
         if (this.useThumbnails && (entry[1] == null || (previousState = ((Byte)entry[1]).byteValue()) != 2)) {
            if ((thumbIndex = indexOfUrl(this.thumbnails, url)) < 0) {
               int evictedIndex;
               Object[] thumb;
               if ((evictedIndex = indexOfUrl(this.evicted, url)) < 0) {
                  thumb = new Object[]{null, null, url};
                  // Only pinned entries are queued in recentUrls when their triple is created;
                  // unpinned ones are queued later by flushPending.
                  if (((Byte)entry[2]).byteValue() == 1) {
                     thumbState = 3;
                     this.addRecent(url);
                  }
               } else {
                  // evicted only receives triples that hold an image, so a revived one starts in
                  // state 1.
                  thumbState = 1;
                  thumb = (Object[])this.evicted.elementAt(evictedIndex);
                  this.evicted.removeElementAt(evictedIndex);
               }

               if (this.thumbnails.size() >= this.capacity) {
                  if (pushedOut == null) {
                     // reuse the first thumbnail no visible slot refers to
                     for(int i = 0; i < this.thumbnails.size(); ++i) {
                        Object[] candidate = (Object[])this.thumbnails.elementAt(i);
                        boolean unused = true;

                        for(int slot = 0; slot < this.capacity; ++slot) {
                           Object[] slotEntry = (Object[])this.slots.elementAt(slot);
                           if (candidate != null && slotEntry != null && normalizeUrl((String)candidate[2]).equals(normalizeUrl((String)slotEntry[5]))) {
                              unused = false;
                           }
                        }

                        if (unused) {
                           thumbIndex = i;
                           break;
                        }
                     }
                  } else {
                     thumbIndex = (Integer)pushedOut[0];
                     // The pushed-out entry loses its triple, so its queued url is dropped from
                     // recentUrls.
                     if (((Byte)pushedOut[1]).byteValue() == 3) {
                        this.removeRecent(pushedOut[5].toString());
                     }
                  }

                  Object[] old;
                  if ((old = (Object[])this.thumbnails.elementAt(thumbIndex))[0] != null) {
                     // evicted is first in, first out with at most 4 triples: the oldest leaves
                     // when a fifth arrives.
                     if (this.evicted.size() >= 4) {
                        this.evicted.removeElementAt(0);
                     }

                     this.evicted.addElement(old);
                  }

                  this.thumbnails.setElementAt(thumb, thumbIndex);
               } else {
                  // While fewer than capacity triples exist, the new one is appended and its
                  // position becomes the index.
                  thumbIndex = this.thumbnails.size();
                  this.thumbnails.addElement(thumb);
               }
            } else if (((Object[])this.thumbnails.elementAt(thumbIndex))[0] != null) {
               thumbState = 1;
            }
         } else if (previousState == 2) {
            thumbState = 2;
         }
      }

      entry[0] = new Integer(thumbIndex);
      entry[1] = new Byte((byte)thumbState);
   }

   /**
    * Finds a triple in thumbnails or evicted by comparing normalized urls with its element 2; -1
    * if none matches.
    */
   private static int indexOfUrl(Vector list, String url) {
      for(int i = 0; i < list.size(); ++i) {
         if (normalizeUrl(url).equals(normalizeUrl(((Object[])list.elementAt(i))[2].toString()))) {
            return i;
         }
      }

      return -1;
   }

   /**
    * Builds the initial speed dial from Strings.pendingText in slot order. An empty title leaves
    * that slot as it was but still uses up a position. Each entry starts with thumbnail state 1
    * and one visit, and with thumbnails on its thumbnail index is the position of the triple
    * appended right after it.
    */
   private void loadFromConfig() {
      String[] parts = StringUtil.split(Strings.pendingText, ",", true);
      int slot = 0;
      int pinnedCount = 0;
      boolean pinnedBeyondRow = false;

      // five fields per entry: title, url, thumbnail, type, connect type
      for(int i = 0; i < parts.length; i += 5) {
         if (StringUtil.isNotEmpty(parts[i])) {
            byte type;
            if ((type = (byte)StringUtil.parseIntOr(parts[i + 3], 0)) == 1) {
               // A pinned entry past the first row counts toward showing both rows.
               if (slot >= this.rowSize) {
                  pinnedBeyondRow = true;
               }

               ++pinnedCount;
            }

            Object[] entry = new Object[]{new Integer(this.useThumbnails ? this.thumbnails.size() : -1), new Byte((byte)1), new Byte(type), new Integer(1), parts[i], parts[i + 1], new Byte((byte)StringUtil.parseIntOr(parts[i + 4], 0))};
            // setElementAt needs slot below slots.size(), which is capacity on a fresh instance.
            this.slots.setElementAt(entry, slot);
            if (this.useThumbnails) {
               Object[] thumb = new Object[]{decodeBytes(parts[i + 2]), null, parts[i + 1]};
               this.thumbnails.addElement(thumb);
            }
         }

         ++slot;
      }

      // In the grid, four pinned defaults or any pinned one past the first row switch the view to
      // both rows (8 cells); otherwise visibleCount is left unchanged.
      if (this.mode == 2 && (pinnedCount >= 4 || pinnedBeyondRow)) {
         this.visibleCount = this.capacity;
      }

   }

   /* The config's default entries (Strings.pendingText) came after load read the speed dial: one that has no record of its own takes them. */
   public final void loadDefaults() {
      if (this.loaded && Strings.pendingText != null && SettingsStore.loadRecord((byte)9) == null) {
         this.loadFromConfig();
         Strings.pendingText = null;
      }
   }

   /**
    * Converts the thumbnail text of a config entry to image bytes; any failure gives null, which
    * drawItem shows as a fallback icon.
    */
   private static byte[] decodeBytes(String text) {
      try {
         return ByteUtil.fromChars(text.toCharArray());
      } catch (Exception e) {
         return null;
      }
   }

   private static String normalizeUrl(String url) {
      url = url.trim().toLowerCase();
      if (url.endsWith("/")) {
         url = url.substring(0, url.length() - 1);
      }

      int position;
      if ((position = url.indexOf(":80")) > 0 && (position + 3 == url.length() || url.charAt(position + 3) == '/')) {
         url = url.substring(0, position) + url.substring(position + 3);
      }

      if ((position = url.indexOf("http://")) >= 0) {
         return url.substring(position + "http://".length());
      } else {
         return (position = url.toLowerCase().indexOf("https://")) >= 0 ? url.substring(position + "https://".length()) : url;
      }
   }

   /**
    * Empties slot index and closes the gap: each following unpinned entry moves up into the latest
    * hole, pinned ones stay, the walk stops at the first empty slot or the end, and the last hole
    * is set to null. The entry rising from slot capacity gets a thumbnail through updateCache,
    * reusing replaced's triple index if given, else the removed entry's. Example: removing A from
    * [A, P pinned, B, null] gives [B, P, null, null].
    */
   private void removeAt(int index, boolean forget, Object[] replaced) {
      Object[] removed = (Object[])this.slots.elementAt(index);
      // removeSlot passes forget true; editSlot passes false and its own entry as replaced.
      if (forget) {
         this.removeRecent((String)removed[5]);
      }

      this.slots.setElementAt((Object)null, index);
      int hole = index;

      Object[] next;
      for(int i = index + 1; i < this.slots.size() && (next = (Object[])this.slots.elementAt(i)) != null; ++i) {
         if (((Byte)next[2]).byteValue() == 0) {
            this.slots.setElementAt(next, hole);
            if (i == this.capacity) {
               this.updateCache(next, hole, replaced != null ? replaced : removed);
            }
            hole = i;
         }
      }

      if (hole != index) {
         this.slots.setElementAt((Object)null, hole);
      }

      // Nothing is saved here; the new order reaches the record store only when save runs later.
      BrowserScreen.getInstance().getActivePage().getCurrentPage().changeCount++;
      BrowserScreen.getInstance().requestRepaint(6);
   }

   /**
    * Lists the visible slots as numbered titles such as '1. title', each title passed through
    * StringUtil.emptyIfNull since empty slots have none; the first item's int array holds 1 and
    * every other holds 0.
    */
   public final void showList() {
      Vector items = new Vector(this.visibleCount);

      for(int i = 0; i < this.visibleCount; ++i) {
         items.addElement(new Object[]{ (i + 1) + ". " + StringUtil.emptyIfNull(this.getTitle(i)), null, new int[]{i == 0 ? 1 : 0}});
      }

      BrowserWindow.showChoiceList(items, 16);
   }

   /**
    * Copies the bookmark selected in the active bookmark page into slot index: an empty slot gets
    * a new pinned entry through addSlot, an occupied one is rewritten through editSlot. Bookmarks
    * with flag 2 are ignored and flag 16 makes the connect type 1. String 71 is shown after a
    * successful save, 252 after a refusal, such as a url already on the dial, or a failed save.
    */
   public final void selectOrSave(int index) {
      BrowserScreen screen;
      Bookmark current;
      if ((current = ((BookmarkPage)(screen = BrowserScreen.getInstance()).getActivePage().getActivePage().handler).selectedEntry()) != null && !Flags.hasFlag(current.flags, 2)) {
         int connectType = Flags.hasFlag(current.flags, 16) ? 1 : 0;
         boolean stored;
         if (this.slots.elementAt(index) == null) {
            stored = addSlot(index, current.title, current.url, (byte)connectType);
         } else {
            stored = editSlot(index, current.title, current.url, (byte)connectType);
         }

         if (stored) {
            screen.showAlert(Strings.getString(71));
            return;
         }

         screen.showAlert(Strings.getString(252));
      }

   }

   public final void updateCount(boolean refresh) {
      // SettingsStore.speedDialRows holds the number of grid rows here; the list layout always shows
      // 4.
      this.visibleCount = this.isWide() ? (byte)(SettingsStore.speedDialRows * this.rowSize) : (byte)4;
      // naviCheckPending is raised only in the grid layout.
      if (refresh && this.isWide()) {
         BrowserScreen.getInstance().naviCheckPending = 1;
      }

   }

   public final boolean isWide() {
      return this.mode == 2;
   }

   /**
    * For each visible entry, with thumbnails on, not of type 2 and still in state 0: gives it a
    * triple if its url has none, then sets state 3 and queues its url in recentUrls. warnIfNeeded
    * runs this on every opening.
    */
   public final void flushPending() {
      for(int i = 0; i < this.visibleCount; ++i) {
         Object[] entry = (Object[])this.slots.elementAt(i);
         if (this.useThumbnails && entry != null && ((Byte)entry[2]).byteValue() != 2 && ((Byte)entry[1]).byteValue() == 0) {
            String url = (String)entry[5];
            if (indexOfUrl(this.thumbnails, url) < 0) {
               this.updateCache(entry, i, (Object[])null);
            }

            entry[1] = new Byte((byte)3);
            this.addRecent(entry[5].toString());
         }
      }

   }

   public static PageHistory getInstance() {
      return instance;
   }

   /**
    * Reads record 9 the first time only, in the layout save writes: a count byte and that many
    * url, length and image records, then a slot count, the save time, one record per slot and a
    * trailing session counter. Thumbnails are read even when not kept so the stream stays aligned.
    * Any exception stops reading where it is, yet loaded still becomes true and
    * Strings.pendingText is cleared, so loadDefaults only acts on text set after this.
    */
   public final void load() {
      if (!this.loaded) {
         DataInputStream in = null;
         ByteArrayInputStream bytesIn = null;

         try {
            byte[] data = SettingsStore.loadRecord((byte)9);
            if (data != null) {
               bytesIn = new ByteArrayInputStream(data);
               in = new DataInputStream(bytesIn);
               byte thumbCount = in.readByte();

               for(int i = 0; i < thumbCount; ++i) {
                  Object[] thumb = new Object[3];
                  thumb[2] = in.readUTF();
                  int length;
                  if ((length = in.readInt()) > 0) {
                     byte[] image = new byte[length];
                     in.read(image);
                     thumb[0] = image;
                  }

                  if (this.useThumbnails) {
                     this.thumbnails.addElement(thumb);
                  }
               }

               byte slotCount = in.readByte();
               this.timestamp = in.readLong();
               // Whole days since the saved time; once at least one day has passed the time is
               // reset to now, so those days are not counted again at the next load. Saved 2.5
               // days ago gives 2, and the half day is dropped.
               int days = (int)((System.currentTimeMillis() - this.timestamp) / 86400000L);
               this.timestamp = days > 0 ? System.currentTimeMillis() : this.timestamp;
               int pinnedWeight = 0;

               for(int i = 0; i < slotCount; ++i) {
                  Object[] entry = null;
                  int thumbIndex;
                  // -100 is the empty-slot marker written by save; such a slot loads as null.
                  if ((thumbIndex = in.readInt()) != -100) {
                     entry = new Object[7];
                     entry[0] = new Integer(thumbIndex);
                     byte thumbState = in.readByte();
                     // With thumbnails on, a state other than 2 drops to 0 when the triple is
                     // missing or has no image, so flushPending picks the entry up again.
                     if (this.useThumbnails && thumbState != 2 && (thumbIndex < 0 || ((Object[])this.thumbnails.elementAt(thumbIndex))[0] == null)) {
                        thumbState = 0;
                     }

                     entry[1] = new Byte(thumbState);
                     byte type;
                     // One point per pinned entry plus rowSize more for one from slot 4 on, so a
                     // single pinned entry in the second row already reaches rowSize: slot 5 gives
                     // 1 + 4 = 5, which is at least 4.
                     if ((type = in.readByte()) == 1) {
                        ++pinnedWeight;
                        if (i >= 4) {
                           pinnedWeight += this.rowSize;
                        }
                     }

                     entry[2] = new Byte(type);
                     int visits = in.readInt();
                     if (i < 20) {
                        // visit counts fade by one percent per day
                        for(int day = 0; day < days; ++day) {
                           // Integer arithmetic: 150 visits become 148 after one day and 146 after
                           // two.
                           visits = visits * 99 / 100;
                        }
                     } else {
                        // Slots from 20 on are capped by position: slot 20 at 5, 21 at 3, 22 at 2,
                        // 23 at 1, 24 and later at 0 or below, so they rank at or under new
                        // entries, which start with 1 visit.
                        int limit = i == 20 ? 5 : 24 - i;
                        visits = visits < limit ? visits : limit;
                     }

                     entry[3] = new Integer(visits);
                     entry[4] = in.readUTF();
                     entry[5] = in.readUTF();
                     entry[6] = new Byte(in.readByte());
                  }

                  // The first capacity slots overwrite the null placeholders; later ones are
                  // appended.
                  if (i < this.capacity) {
                     this.slots.setElementAt(entry, i);
                  } else {
                     this.slots.addElement(entry);
                  }
               }

               // The list layout always shows 4 cells; the grid shows both rows when pinnedWeight
               // reaches rowSize, else one row.
               this.visibleCount = this.mode == 1 ? (byte)4 : pinnedWeight >= this.rowSize ? this.capacity : this.rowSize;
            }

            // A negative speedDialRows means no saved row count yet, so it is derived from what was
            // loaded; otherwise the saved count overrides it.
            if (SettingsStore.speedDialRows < 0) {
               SettingsStore.speedDialRows = (byte)(this.visibleCount / this.rowSize);
            } else {
               this.updateCount(false);
            }

            // Without a saved record the config defaults fill the slots.
            if (data == null || data.length == 0) {
               this.loadFromConfig();
            }

            if (in != null) {
               this.visitCount = in.readByte();
            }

            // Counts sessions up to 6 and stays there: 1 becomes 2, 5 becomes 6 and 6 stays 6;
            // warnIfNeeded warns only while it is at most 5.
            this.visitCount = this.visitCount > 5 ? this.visitCount : (byte)(this.visitCount + 1);
         } catch (Exception e) {
         } finally {
            IoUtil.closeQuietly(in);
            IoUtil.closeQuietly(bytesIn);
            Strings.pendingText = null;
         }

         this.loaded = true;
      }
   }

   /**
    * Writes record 9 in the layout load reads and returns SettingsStore.saveRecord's result, or
    * false on any exception. The thumbnail count is 0 when thumbnails are off, and a zero save
    * time is replaced by now. Every non-null slot must already hold its thumbnail index, state,
    * type and visit count, since they are unboxed here; placeEntry gives new entries the first two
    * through updateCache.
    */
   public final boolean save() {
      DataOutputStream out = null;
      ByteArrayOutputStream bytesOut = null;

      try {
         bytesOut = new ByteArrayOutputStream();
         out = new DataOutputStream(bytesOut);
         int thumbCount = this.thumbnails == null ? 0 : this.thumbnails.size();
         int written = !this.useThumbnails ? 0 : thumbCount;
         out.writeByte(written);
         if (this.useThumbnails) {
            for(int i = 0; i < written; ++i) {
               Object[] thumb = (Object[])this.thumbnails.elementAt(i);
               out.writeUTF(thumb[2].toString());
               byte[] image = (byte[])thumb[0];
               out.writeInt(image == null ? 0 : image.length);
               if (image != null) {
                  out.write(image);
               }
            }
         }

         out.writeByte(this.slots.size());
         out.writeLong(this.timestamp == 0L ? System.currentTimeMillis() : this.timestamp);

         for(int i = 0; i < this.slots.size(); ++i) {
            Object[] entry;
            if ((entry = (Object[])this.slots.elementAt(i)) != null) {
               out.writeInt((Integer)entry[0]);
               out.writeByte(((Byte)entry[1]).byteValue());
               out.writeByte(((Byte)entry[2]).byteValue());
               out.writeInt((Integer)entry[3]);
               out.writeUTF(entry[4].toString());
               out.writeUTF(entry[5].toString());
               out.writeByte(((Byte)entry[6]).byteValue());
            } else {
               // marks an empty slot
               out.writeInt(-100);
            }
         }

         out.writeByte(this.visitCount);
         return SettingsStore.saveRecord((byte)9, bytesOut.toByteArray());
      } catch (Exception e) {
         return false;
      } finally {
         IoUtil.closeQuietly(out);
         IoUtil.closeQuietly(bytesOut);
      }

   }

   private Object[] getSlot(int index) {
      return (Object[])this.slots.elementAt(index);
   }

   private String getTitle(int index) {
      return (String)this.getField(index, 4);
   }

   /**
    * Type of a slot: 0 unpinned, 1 pinned, and 2 for an empty slot.
    */
   public final byte getType(int index) {
      Object value;
      return (value = this.getField(index, 2)) == null ? 2 : ((Byte)value).byteValue();
   }

   public final String getUrl(int index) {
      return (String)this.getField(index, 5);
   }

   /**
    * Connect type of a slot, 0 for an empty slot.
    */
   public final byte getExtra(int index) {
      Object value;
      return (value = this.getField(index, 6)) == null ? 0 : ((Byte)value).byteValue();
   }

   /**
    * While visitCount is at most 5 and only once per run, opening an unpinned entry shows a hint,
    * string 140 on touch screens and 139 otherwise; flushPending runs on every call regardless.
    */
   public final void warnIfNeeded(int index) {
      Object[] entry = (Object[])this.slots.elementAt(index);
      if (this.visitCount <= 5 && !this.warned && entry != null && ((Byte)entry[2]).byteValue() == 0) {
         if (Platform.isTouchScreen()) {
            BrowserScreen.getInstance().showAlert(Strings.getString(140));
         } else {
            BrowserScreen.getInstance().showAlert(Strings.getString(139));
         }

         this.warned = true;
      }

      this.flushPending();
   }

   /**
    * Records a visit through addOrUpdate, which finds the entry by url and raises its visit count;
    * a pinned entry keeps its slot.
    */
   public final void openSlot(int index) {
      Object[] entry = (Object[])this.slots.elementAt(index);
      this.addOrUpdate((String)entry[4], (String)entry[5], ((Byte)entry[6]).byteValue());
   }

   /**
    * Adds a pinned entry with 0 visits at index and saves, pushing any occupant down; returns
    * false without change when the url, under normalizeUrl, is already anywhere on the dial.
    */
   private boolean addSlot(int index, String title, String url, byte connectType) {
      if (this.findByUrl(url) != null) {
         return false;
      } else {
         this.placeEntry(new Object[]{null, null, new Byte((byte)1), new Integer(0), title, url, new Byte(connectType)}, index);
         return this.save();
      }
   }

   /**
    * Records a visit. A new url becomes an unpinned entry with 1 visit, placed by findSlot or
    * appended, unless 25 or more entries not of type 2 exist. An existing entry gains one visit
    * and, if unpinned, rises past entries with no more visits than it. Nothing is saved here.
    */
   public final void addOrUpdate(String title, String url, byte connectType) {
      Object[] existing = this.findByUrl(url);
      // A null title is stored as an empty string because save calls toString() on entry[4].
      if (title == null) {
         title = "";
      }

      if (existing == null) {
         int count = 0;

         for(int i = 0; i < this.slots.size(); ++i) {
            Object[] entry;
            if ((entry = this.getSlot(i)) != null && ((Byte)entry[2]).byteValue() != 2) {
               ++count;
            }
         }

         if (count < 25) {
            Object[] entry = new Object[]{null, null, new Byte((byte)0), new Integer(1), title, url, new Byte(connectType)};
            int index;
            // For a new entry findSlot returns -1 only when no slot qualifies, so the entry goes
            // to the end.
            this.placeEntry(entry, (index = this.findSlot(entry)) >= 0 ? index : this.slots.size());
         }
      } else {
         existing[3] = new Integer(((Integer)existing[3]).intValue() + 1);
         int index;
         if (((Byte)existing[2]).byteValue() == 0 && (index = this.findSlot(existing)) >= 0) {
            this.placeEntry(existing, index);
         }
      }

   }

   /**
    * Sets slot index's title and connect type and, for a new url, pins the entry, then saves. If
    * another entry has the new url, a pinned one makes the edit fail, while an unpinned one is
    * pinned, put into index in place of this entry, and its old slot closed by removeAt, which
    * reuses this entry's thumbnail index. Otherwise the url is replaced and the visits and
    * thumbnail state reset to 0.
    */
   private boolean editSlot(int index, String title, String url, byte connectType) {
      Object[] entry = this.getSlot(index);
      if (StringUtil.isNotEmpty(url)) {
         String trimmed = url.trim();
         // Exact comparison: a url differing only by case or trailing slash still counts as
         // changed; findByUrl then returns this same entry, so the else branch rewrites the url.
         if (!entry[5].equals(trimmed)) {
            Object[] other;
            if ((other = this.findByUrl(trimmed)) != null && other != entry) {
               if (((Byte)other[2]).byteValue() == 1) {
                  return false;
               }

               int otherIndex = this.slots.indexOf(other);
               other[2] = new Byte((byte)1);
               this.slots.setElementAt(other, index);
               this.removeAt(otherIndex, false, entry);
               entry = other;
            } else {
               entry[2] = new Byte((byte)1);
               this.removeRecent((String)entry[5]);
               entry[5] = trimmed;
               entry[1] = new Byte((byte)0);
               entry[3] = new Integer(0);
               // Nulling the slot first means placeEntry displaces nothing and only reruns
               // updateCache for the new url at the same index.
               this.slots.setElementAt((Object)null, index);
               this.placeEntry(entry, index);
            }
         }
      }

      // Title and connect type are updated in every case, including a blank url.
      entry[6] = new Byte(connectType);
      entry[4] = title;
      return this.save();
   }

   /**
    * Removes the entry, drops its url from recentUrls and pulls later unpinned entries up.
    */
   public final void removeSlot(int index) {
      this.removeAt(index, true, (Object[])null);
   }

   /**
    * Pins in place: nothing moves and nothing is saved.
    */
   public final void pin(int index) {
      ((Object[])this.slots.elementAt(index))[2] = new Byte((byte)1);
      BrowserScreen.getInstance().getActivePage().getCurrentPage().changeCount++;
      BrowserScreen.getInstance().requestRepaint(6);
   }

   /**
    * Unpins and re-sorts by visits. If findSlot finds a place above, placeEntry moves the entry
    * up, and if the shift stopped before the old index the entry would sit there twice, so that
    * slot is cleared. Otherwise it sinks: later unpinned entries with more visits move up one
    * place until one with no more visits or an empty slot. Example: unpinning X in [P pinned, X 2
    * visits, Y 9, Z 1] gives [P, Y, X, Z].
    */
   public final void unpin(int index) {
      Object[] entry;
      (entry = (Object[])this.slots.elementAt(index))[2] = new Byte((byte)0);
      int target;
      if ((target = this.findSlot(entry)) < 0) {
         int visits = (Integer)entry[3];
         int hole = index;
         boolean moved = false;

         Object[] next;
         for(int i = index + 1; i < this.slots.size() && (next = (Object[])this.slots.elementAt(i)) != null; ++i) {
            if (((Byte)next[2]).byteValue() == 0) {
               if (((Integer)next[3]).intValue() <= visits) {
                  break;
               }

               this.slots.setElementAt(next, hole);
               // An entry rising out of slot capacity into the visible area takes over the
               // unpinned entry's thumbnail index.
               if (i == this.capacity) {
                  this.updateCache(next, hole, entry);
               }
               hole = i;
               moved = true;
            }
         }

         if (moved) {
            this.slots.setElementAt(entry, hole);
         }
      } else {
         this.placeEntry(entry, target);
         if (this.getSlot(index) == entry) {
            this.slots.setElementAt((Object)null, index);
         }
      }

      BrowserScreen.getInstance().getActivePage().getCurrentPage().changeCount++;
      BrowserScreen.getInstance().requestRepaint(6);
   }

   /**
    * Stores a fetched image for url: the triple gets the bytes only when state is 1, and the
    * matching slot entry gets the state in any case; a url with no triple is ignored.
    */
   public final void setThumbnail(String url, byte[] image, byte state) {
      int index;
      if ((index = indexOfUrl(this.thumbnails, url)) >= 0) {
         if (state == 1) {
            ((Object[])this.thumbnails.elementAt(index))[0] = image;
         }

         this.findByUrl(url)[1] = new Byte(state);
      }

   }

   /**
    * Builds the add (action 0) or edit (action 1) form for slot index as a new page: a navTitle
    * and a navUrl field, filled in only when editing, then bookmarks and visited pages as rows to
    * pick from, and hidden navConnectType and navIndex fields that readNavEntry reads back. With
    * index -1 only the heading is written.
    */
   public final void buildNavDocument(int index, int action) {
      BrowserScreen screen = BrowserScreen.getInstance();
      BrowserWindow window = new BrowserWindow(screen, action == 0 ? (byte)10 : (byte)11);
      PageView view = PageView.obtain();
      PageView.reset();
      view.setVersion(2);
      view.beginBody();
      view.writeTitle(action == 0 ? Strings.getString(246) : Strings.getString(247));
      view.endHead();
      int fieldHeight = ByteUtil.fontHeight(view.font);
      fieldHeight += 4;
      int fieldWidth = BrowserScreen.contentWidth - 6;
      view.openBlock();
      if (index != -1) {
         byte[] value = null;
         // -1 on add tells readNavEntry to work out the connect type from the url.
         byte connectType = -1;
         view.openBlock();
         view.writeName(Strings.getString(248));
         view.openItem();
         byte[] titleName = "navTitle".getBytes();
         if (action == 1) {
            value = ByteUtil.encodeText(this.getTitle(index));
         }

         view.addAttr(0, titleName, titleName, value, null, fieldWidth, fieldHeight, 1024, 1, 1, 0);
         view.closeBlock();
         String url = this.getUrl(index);
         view.openBlock();
         // List 200 is opened flagged for a secure url; writeNavEntry toggles the same flag when a
         // picked url differs in security.
         view.openList(200, (byte)(StringUtil.isNotEmpty(url) && UrlUtil.isSecureUrl(url) ? 1 : 0));
         view.writeName(Strings.getString(249));
         view.openItem();
         byte[] urlName = "navUrl".getBytes();
         if (action == 1) {
            value = ByteUtil.encodeText(url);
         }

         view.addAttr(0, urlName, urlName, value, null, fieldWidth, fieldHeight, 1024, 1, 1, 0);
         view.closeList();
         view.closeBlock();
         (new BookmarkPage(BrowserScreen.getInstance(), null, 4)).init();
         Vector entries;
         int entryCount = (entries = BookmarkPage.entries).size();
         BrowserScreen.getInstance().getMenu().writeGroupHeader(view, Strings.getString(250));

         // Bookmark entries are taken from position 1 on, leaving out those with flag 1.
         for(int i = 1; i < entryCount; ++i) {
            if (!Flags.hasFlag(((Bookmark)entries.elementAt(i)).flags, 1)) {
               writeEntryRef(view, 1, i);
            }
         }

         view.closeList();
         BrowserScreen.getInstance().getMenu().writeGroupHeader(view, Strings.getString(251));
         int visitedCount = SettingsStore.visitedPages.size();

         for(int i = 0; i < visitedCount; ++i) {
            writeEntryRef(view, 0, i);
         }

         view.closeList();
         if (action == 1) {
            connectType = this.getExtra(index);
         }

         view.addHidden("navConnectType", "navConnectType", String.valueOf(connectType));
         view.addHidden("navIndex", "navIndex", String.valueOf(index));
         view.closeBlock();
      }

      view.endDocument();
      window.addPage(view);
      screen.addPage(window);
      screen.setReady();
   }

   /**
    * Reads the submitted form back into addSlot or editSlot at navIndex: returns -1 if the title
    * or url is blank, -2 when the slot method refuses or fails to save, and 0 otherwise, including
    * for any action other than 0 or 1.
    */
   public final int readNavEntry(PageView view, int action) {
      String[][] pairs = view.form.getPairs();
      int index = -1;
      String title = null;
      String url = null;
      byte connectType = 0;

      for(int i = 0; i < pairs[0].length; ++i) {
         if (pairs[0][i].equals("navTitle")) {
            if (pairs[1][i].trim().equals("")) {
               return -1;
            }

            title = pairs[1][i];
         }

         if (pairs[0][i].equals("navUrl")) {
            if (pairs[1][i].trim().equals("")) {
               return -1;
            }

            url = pairs[1][i];
         }

         // A connect type of -1 is resolved from the url read so far in this loop: 1 if
         // UrlUtil.isSpecialUrl accepts it, else 0.
         if (pairs[0][i].equals("navConnectType") && (connectType = Byte.parseByte(pairs[1][i])) == -1) {
            connectType = UrlUtil.isSpecialUrl(url) ? (byte)1 : (byte)0;
         }

         if (pairs[0][i].equals("navIndex")) {
            index = Integer.parseInt(pairs[1][i]);
         }
      }

      switch(action) {
      case 0:
         if (!this.addSlot(index, title, url, connectType)) {
            return -2;
         }
         break;
      case 1:
         if (!this.editSlot(index, title, url, connectType)) {
            return -2;
         }
         break;
      default:
         break;
      }

      return 0;
   }

   /**
    * Draws one cell for the slot index in item. The image is the decoded thumbnail when the
    * entry's triple has bytes, else a getIcon fallback: kind 0 for an empty slot or one without a
    * thumbnail index, 1 for unpinned, 2 for others. The grid inset the image by margin, overlays
    * the pin image at its top right for pinned entries and frames the cell; the list layout swaps
    * in a fixed image per type and draws a bordered gradient row with the title.
    */
   public final boolean drawItem(Graphics2 canvas, int[] bounds, PageView view, Object item) {
      canvas.save();
      int x = bounds[0];
      int y = bounds[1];
      int width = bounds[2];
      int height = bounds[3];
      int index = (Integer)item;
      byte layout = this.mode;
      byte type = this.getType(index);
      Object thumbRef;
      Image icon;
      if ((thumbRef = this.getField(index, 0)) != null) {
         int thumbIndex = (Integer)thumbRef;
         byte itemType = this.getType(index);
         // A negative index, such as the -2 updateCache gives slots outside the visible area, has
         // no triple.
         if (thumbIndex >= 0) {
            byte[] thumbData;
            if ((thumbData = this.useThumbnails ? (byte[])((Object[])this.thumbnails.elementAt(thumbIndex))[0] : null) == null) {
               icon = this.getIcon(itemType == 0 ? 1 : 2);
            } else {
               icon = ByteUtil.createImage(thumbData, thumbData.length);
            }
         } else {
            icon = this.getIcon(itemType == 0 ? 1 : 2);
         }
      } else {
         icon = this.getIcon(0);
      }

      Image pinIcon = Strings.getImage(49);
      if (layout == 2) {
         canvas.drawImage(icon, x + margin, y + margin, 20);
         if (type == 1) {
            canvas.drawImage(pinIcon, x + margin + icon.getWidth() - pinIcon.getWidth(), y + margin, 20);
         }

         // The frame image is drawn only where the platform supports transparency and is high-end;
         // otherwise a 44 by 44 rectangle is drawn one pixel in from the cell corner.
         if (Platform.supportsTransparency() && Platform.isHighEnd()) {
            canvas.drawImageOrPlaceholder(Strings.getImage(46), BrowserScreen.getInstance().getPlaceholderImage(), x, y, 20);
         } else {
            canvas.setColor(10270158);
            canvas.drawRect(x + 1, y + 1, 44, 44, 1, true);
         }
      } else if (layout == 1) {
         String title = this.getTitle(index);
         switch(type) {
         case 0:
            icon = Strings.getImage(51);
            break;
         case 1:
            icon = Strings.getImage(52);
            break;
         case 2:
            icon = Strings.getImage(50);
            break;
         default:
            break;
         }

         byte font = view.font;
         canvas.save();
         int left = x;
         int top = y;
         int innerWidth = width;
         int innerHeight = height;
         canvas.setColor(SettingsStore.themeColors[307]);
         // Fills the border colour first, then paints the gradient one pixel inside it.
         canvas.drawRectFill(left, top, innerWidth - 1, innerHeight - 1);
         ++left;
         ++top;
         innerWidth -= 2;
         innerHeight -= 2;
         canvas.drawGradient(SettingsStore.themeColors, left, top, innerWidth, innerHeight, true, 304, 3);
         // Centres the icon vertically: a 20-pixel row gives 18 inside the border, and a 16-pixel
         // icon then sits (18 - 16) / 2 = 1 pixel down.
         int iconOffset = (innerHeight - icon.getHeight()) / 2;
         left += 2;
         canvas.drawImageOrPlaceholder(icon, BrowserScreen.getInstance().getPlaceholderImage(), left, top + iconOffset, 20);
         if (StringUtil.isNotEmpty(title)) {
            // The title gets the width left after the icon and 6 pixels, starts 2 pixels right of
            // the icon, and is centred vertically on the font height.
            int textWidth = innerWidth - icon.getWidth() - 6;
            int textOffset = icon.getWidth() + 2;
            int textTop = (innerHeight - ByteUtil.fontHeight(font) + 1) / 2;
            int textX = left + textOffset;
            int textY = y + textTop + 1;
            canvas.setFont(font);
            canvas.setColor(SettingsStore.themeColors[303]);
            canvas.drawText(title, textX, textY, textWidth, height, 1, 1, "", true, 0);
         }

         canvas.restore();
      }

      canvas.restore();
      return true;
   }

   /**
    * Acts on a chosen cell: a pinned entry first records the visit through openSlot, then pinned
    * and unpinned entries both count the dial visit with the 1-based position, show any hint and
    * load the url, tagged 6 for unpinned and 7 for pinned; an empty slot opens the add form.
    * Always returns 0.
    */
   public final int handleItemAction(Object item) {
      int index = (Integer)item;
      byte type;
      switch(type = this.getType(index)) {
      case 1:
         this.openSlot(index);
         // falls through
      case 0:
         Connection.countDialVisit(this.getUrl(index), (byte)(index + 1), type);
         this.warnIfNeeded(index);
         BrowserScreen.getInstance().loadUrlInView(this.getUrl(index), this.getExtra(index), type == 0 ? 6 : 7, BrowserScreen.getInstance().getActivePage());
         break;
      case 2:
         instance.buildNavDocument(index, 0);
         break;
      default:
         break;
      }

      return 0;
   }

   /**
    * Fills the form from a picked row, whose item is the source and position pair from
    * writeEntryRef. Visited pages pass their flags byte straight as connect type, bookmarks give 1
    * when flag 16 is set. List 200's flag is toggled to match whether the url is secure, resetting
    * layout and position when it changes, then the view is scrolled to the top and refreshed.
    * Returns 2.
    */
   public static int writeNavEntry(PageView view, Object item) {
      int source = (Integer)((Object[])item)[0];
      int position = (Integer)((Object[])item)[1];
      Bookmark bookmark = null;
      byte connectType = 0;
      switch(source) {
      case 0:
         connectType = (bookmark = (Bookmark)SettingsStore.visitedPages.elementAt(position)).flags;
         break;
      case 1:
         connectType = Flags.hasFlag((bookmark = (Bookmark)BookmarkPage.entries.elementAt(position)).flags, 16) ? (byte)1 : (byte)0;
         break;
      default:
         break;
      }

      Vector pairs = view.form.getPairs(0);
      view.form.setPair(pairs, "navTitle", bookmark.title);
      view.form.setPair(pairs, "navUrl", bookmark.url);
      view.form.setPair(pairs, "navConnectType", String.valueOf(connectType));
      if (StringUtil.isNotEmpty(bookmark.url)) {
         boolean secure = UrlUtil.isSecureUrl(bookmark.url);
         byte[] layout;
         boolean flagged = LayoutNode.isFlagged(layout = view.form.findList(new LayoutNode[]{view.root}, new int[]{-1}, 200));
         // True exactly when secure and flagged disagree, so the flag only changes on a mismatch.
         if (secure && !flagged || !secure && flagged) {
            if (flagged) {
               LayoutNode.clearFlagged(layout);
            } else {
               LayoutNode.setFlagged(layout);
            }

            view.root.clearLimits((Object)null);
            view.setX(0);
            view.setY(0);
         }
      }

      view.setScroll(0, 0);
      view.refresh(true, -1);
      ++view.changeCount;
      return 2;
   }

   /**
    * Source 0 indexes SettingsStore.visitedPages and 1 indexes BookmarkPage.entries; drawNavRow and
    * writeNavEntry read the same pair.
    */
   private static void writeEntryRef(PageView view, int source, int position) {
      // Each row is a custom item of kind 53 spanning the content width and 6 pixels taller than
      // the font.
      BrowserWindow.addCustomItem(view, 53, BrowserScreen.contentWidth, ByteUtil.fontHeight(view.font) + 6, new Object[]{new Integer(source), new Integer(position)});
   }

   /**
    * Lays out visibleCount cells as custom items of kind 54, each carrying its slot index as an
    * Integer, which readSelected returns: 2 per row in the list layout with cells 2 pixels larger
    * than dimensions, 4 per row in the grid sized to the frame image. Only the first row gets its
    * own block; when more cells follow, one second block is opened and holds all the rest, so 8
    * grid cells give blocks of 4 and 4.
    */
   public final void writeNavList(PageView view) {
      short[] dimensions = this.dimensions;
      int[] cellSize = new int[2];
      int perRow = -1;
      int marginX = 0;
      int marginY = 0;
      int spacing = 0;
      switch(this.mode) {
      case 1:
         spacing = 4;
         perRow = 2;
         cellSize[0] = dimensions[0] + 2;
         cellSize[1] = dimensions[1] + 2;
         marginX = 4;
         marginY = 4;
         break;
      case 2:
         spacing = 8;
         perRow = 4;
         marginX = 6;
         marginY = 6;
         Image frame = Strings.getImage(46);
         cellSize[0] = frame.getWidth();
         cellSize[1] = frame.getHeight();
         break;
      default:
         break;
      }

      byte count = this.visibleCount;
      TextStyle style;
      (style = new TextStyle()).addField(16, 8, (byte)16);
      style.addField(38, marginX * 1000, (byte)9);
      // Values are passed times 1000: the grid gives 6000 for field 38 and 6 / 2 * 1000 = 3000 for
      // field 40, the list layout 4000 and 2000.
      style.addField(40, marginY / 2 * 1000, (byte)9);
      view.addStyle(style);
      view.openBlock();
      TextStyle rowStyle;
      (rowStyle = new TextStyle()).addField(16, 8, (byte)16);
      view.addStyle(rowStyle);
      view.openBlock();

      for(int i = 0; i < count; ++i) {
         TextStyle cellStyle = new TextStyle();
         // (i + 1) % perRow is 0 for the last cell of each row, which gets no spacing: with perRow
         // 4, cells 3 and 7.
         if ((i + 1) % perRow != 0) {
            cellStyle.addField(23, spacing * 1000, (byte)9);
         }

         view.addStyle(cellStyle);
         BrowserWindow.addCustomItem(view, 54, cellSize[0], cellSize[1], new Integer(i));
         if (i + 1 == perRow && count > perRow) {
            view.closeBlock();
            TextStyle nextRowStyle;
            (nextRowStyle = new TextStyle()).addField(16, 8, (byte)16);
            nextRowStyle.addField(38, 3000, (byte)9);
            view.addStyle(nextRowStyle);
            view.openBlock();
         }
      }

      view.closeBlock();
      view.closeBlock();
   }

   /**
    * Draws a picker row: source 0 is a visited page shown with a '>' marker before its title,
    * source 1 a bookmark shown with image 28, centred as if 15 pixels tall, and its title 15
    * pixels in. Titles too wide end in '...'. Returns false when the row's entry is null.
    */
   public static boolean drawNavRow(Graphics2 canvas, int[] bounds, PageView view, Object item) {
      int source = (Integer)((Object[])item)[0];
      int position = (Integer)((Object[])item)[1];
      int x = bounds[0];
      int y = bounds[1];
      int width = bounds[2];
      int height = bounds[3];
      switch(source) {
      case 0: {
         canvas.save();
         Bookmark bookmark;
         if ((bookmark = (Bookmark)SettingsStore.visitedPages.elementAt(position)) == null) {
            return false;
         }

         String marker = ">";
         int markerWidth = ByteUtil.textWidth(view.font, marker);
         canvas.setColor(SettingsStore.themeColors[245]);
         canvas.setFont(view.font);
         canvas.drawLabel(marker, x + 2, y, width - 2, height, 1, 2, true);
         canvas.drawText(bookmark.title, x + markerWidth + 2, y, width - 2 - markerWidth, height, 1, 2, "...", true, 0);
         canvas.restore();
         break;
      }
      case 1: {
         canvas.save();
         Bookmark bookmark;
         if ((bookmark = (Bookmark)BookmarkPage.entries.elementAt(position)) == null) {
            return false;
         }

         int iconTop = y + (height - 15 >> 1);
         Image icon;
         if ((icon = Strings.getImage(28)) != null) {
            canvas.drawImageOrPlaceholder(icon, BrowserScreen.getInstance().getPlaceholderImage(), x, iconTop, 20);
         }

         canvas.setColor(SettingsStore.themeColors[245]);
         canvas.setFont(view.font);
         canvas.drawText(bookmark.title, x + 13 + 2, y, width - 13 - 2, height, 1, 2, "...", true, 0);
         canvas.restore();
         break;
      }
      default:
         break;
      }

      return true;
   }

   /**
    * Returns the slot index of the focused cell, read from view.items at the record's offset, when
    * the focused record is of kind 54; -1 otherwise, including when nothing is focused.
    */
   public static int readSelected(PageView view) {
      byte[] record;
      if ((record = view.getRecord()) != null && record[0] == 54) {
         int offset = LayoutNode.readOffset(record, BrowserWindow.DEFAULT_ID, 0);
         return (Integer)view.items.elementAt(offset);
      }

      return -1;
   }

   /**
    * Serializes the settings request, encodes it with Codec and encrypts it with the 16-byte
    * header; any Throwable gives null.
    */
   public final byte[] exportData() {
      try {
         return Crypto.encrypt(buildHeader(), Codec.encode(this.serializeSettings()));
      } catch (Throwable e) {
         return null;
      }
   }

   /**
    * The request from dataSource.buildNaviRequest goes back to ByteUtil.recycle after writing,
    * whether or not writing threw.
    */
   private byte[] serializeSettings() throws IOException {
      ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytesOut);
      Bookmark request = this.dataSource.buildNaviRequest();

      try {
         ConfigCodec.writeMessage(out, request);
         return bytesOut.toByteArray();
      } finally {
         ByteUtil.recycle(request);
         IoUtil.closeQuietly(bytesOut);
         IoUtil.closeQuietly(out);
      }
   }

   /**
    * A fixed 16-byte header: four set bytes followed by 12 zero bytes.
    */
   private static byte[] buildHeader() throws IOException {
      ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytesOut);

      try {
         out.writeByte(97);
         out.writeByte(0);
         out.writeByte(11);
         out.writeByte(0);
         out.write(new byte[12]);
         return bytesOut.toByteArray();
      } finally {
         IoUtil.closeQuietly(bytesOut);
         IoUtil.closeQuietly(out);
      }
   }

   /**
    * Builds a root of type 14 holding one group made by dataSource.newField, which itself holds
    * five fields with ids 1 to 5.
    */
   public final Bookmark buildDefaultEntry() {
      Bookmark root = new Bookmark();
      Bookmark field1 = this.dataSource.newField(1, (byte)1, (byte)1, null);
      Bookmark field2 = this.dataSource.newField(2, (byte)1, (byte)1, null);
      Bookmark field3 = this.dataSource.newField(3, (byte)1, (byte)12, null);
      Bookmark field4 = this.dataSource.newField(4, (byte)2, (byte)12, null);
      Bookmark field5 = this.dataSource.newField(5, (byte)2, (byte)13, null);
      Bookmark group = this.dataSource.newField(1, (byte)3, (byte)14, new Object[]{field1, field2, field3, field4, field5});
      root.type = 14;
      root.value = new Object[]{group};
      return root;
   }

   /**
    * Queues url in recentUrls while the singleton's state is non-zero: returns 1 when added, 2
    * when already present as the same string, and 0 when state is 0, the url is empty or 25 urls
    * are queued.
    */
   private synchronized byte addRecent(String url) {
      if (0 != instance.state && StringUtil.isNotEmpty(url)) {
         if (this.recentUrls.indexOf(url) != -1) {
            return 2;
         }

         if (this.recentUrls.size() < 25) {
            this.recentUrls.addElement(url);
            return 1;
         }
      }

      return 0;
   }

   /**
    * Returns the live list, so callers see later additions and removals.
    */
   public final Vector getRecent() {
      return this.recentUrls;
   }

   /**
    * Exact-string removal, unlike the normalized matching used elsewhere; false for an empty url
    * or one not queued.
    */
   public final boolean removeRecent(String url) {
      return StringUtil.isEmpty(url) ? false : this.recentUrls.removeElement(url);
   }

   private static byte margin = 0;
   /**
    * Created during class initialisation, so BrowserScreen's screen size, font and menu must be
    * ready when this class is first used.
    */
   private static final PageHistory instance = new PageHistory();
   /**
    * 1 for the list layout, 2 for the grid.
    */
   private byte mode = 1;
   /**
    * Number of cells shown: 4 in the list layout, 4 or 8 in the grid after load, or speedDialRows
    * times rowSize after updateCount.
    */
   private byte visibleCount;
   private byte rowSize;
   public short[] dimensions;
   private Vector thumbnails;
   private Vector evicted;
   /**
    * Number of leading slots that get thumbnails, 8.
    */
   private byte capacity;
   // slot entries: {thumbnail index, thumbnail state, type, visit count, title, url, connect type}
   private Vector slots;
   private boolean useThumbnails = true;
   /**
    * Time of the saved record, moved to now by load once a day or more has passed; the base for
    * decaying visit counts.
    */
   private long timestamp;
   private boolean loaded = false;
   /**
    * Session counter, saved as the record's last byte and capped at 6 by load.
    */
   private byte visitCount = 1;
   /**
    * Keeps warnIfNeeded's hint to at most once per run.
    */
   private boolean warned = false;
   /**
    * addRecent queues urls only while this is non-zero; it starts at -1.
    */
   public byte state = -1;
   public String lastUrl;
   /**
    * Taken from BrowserScreen's menu at construction; exportData and buildDefaultEntry build their
    * data through it.
    */
   private UrlSafeManager dataSource = BrowserScreen.getInstance().getMenu();
   /**
    * Urls queued by addRecent, at most 25.
    */
   private Vector recentUrls = new Vector(25);
   public static final String[] IMAGE_FORMATS = new String[]{"png", "gif"};
   public byte pending = 0;
   public long lastCheck = 0L;
   public long lastSync = 0L;
   public long fetchInterval;
}
