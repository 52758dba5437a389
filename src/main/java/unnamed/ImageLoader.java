/*
 * Background image decoding for page views, run by a single worker thread. loadImage returns a
 * cached image when one exists under the key built by decodeBytes. On a miss it returns null,
 * appends a five-element task to the queue, and starts the thread if it is not alive. The worker
 * waits on taskLock while the queue is empty, and notifyWorker wakes it. It then lays out each
 * task's slot, decodes and resizes missing images into Cache, repaints the screen and empties the
 * queue; buildIndex and computeSize derive the keys and target sizes involved.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ImageLoader extends Thread
{
    /**
     * Pending tasks, each an Object[] of page view, layout node, cache key, int[]{node index,
     * image data index} and int[]{target width, target height}; run skips null entries and arrays
     * of any other length.
     */
    private Vector tasks;

    /**
     * Monitor that the worker waits on while the queue is empty and that notifyWorker signals.
     */
    private Object taskLock;

    /**
     * Created eagerly but not started here; loadImage starts the thread on the first cache miss.
     */
    private static ImageLoader instance = new ImageLoader();

    private ImageLoader()
    {
        this.tasks = new Vector();
        this.taskLock = new Object();
    }

    public static ImageLoader getInstance()
    {
        return instance;
    }

    /**
     * Loops forever: the outer catch swallows any error so the worker thread never ends, and each
     * pass of the inner loop handles one batch.
     */
    public final void run()
    {
        while (true)
        {
            try
            {
                while (true)
                {
                    // With nothing queued the thread blocks until notified; an interrupt also ends
                    // the wait, and the batch loop below then simply finds no tasks.
                    if (this.tasks == null || this.tasks.size() == 0)
                    {
                        try
                        {
                            synchronized (this.taskLock)
                            {
                                // Checked again under the lock, so a notify between the check
                                // above and the wait is not lost.
                                if (this.tasks.size() == 0)
                                {
                                    this.taskLock.wait();
                                }
                            }
                        }
                        catch (InterruptedException ex)
                        {
                        }
                    }
                    // When this platform flag is set, the cache is trimmed against the first
                    // queued task's page view before decoding; errors, including an empty queue,
                    // are ignored.
                    if (Platform.hasFlag(262144))
                    {
                        try
                        {
                            Cache.prepare();
                            Cache.trim(1,
                                (PageView)((Object[])this.tasks
                                    .elementAt(0))[0]);
                        }
                        catch (Throwable trimErr)
                        {
                        }
                    }
                    // These bounds carry over between tasks: if computing them throws for a task,
                    // the previous task's values (or -1 on the first) go to layoutSlot.
                    short assetW = -1;
                    int assetH = -1;
                    int gridX = -1;
                    int gridY = -1;
                    long refreshStart = System.currentTimeMillis();
                    for (int i = 0; i < this.tasks.size(); i++)
                    {
                        try
                        {
                            Object[] task = null;
                            if ((task = (Object[])this.tasks.elementAt(i)) == null ||
                                   task.length != 5)
                            {
                                continue;
                            }
                            PageView pv = (PageView)task[0];
                            LayoutNode node = (LayoutNode)task[1];
                            int nodeIdx = ((int[])task[3])[0];
                            int imgIdx = ((int[])task[3])[1];
                            int[] targetSize = (int[])task[4];
                            // Flag bit 1 on a task's page view stops the whole batch;
                            // removeAllElements below drops the tasks not yet reached.
                            if (Flags.isSet(pv.flags, 1))
                            {
                                break;
                            }
                            try
                            {
                                // Default bounds use origin 0, the full width and offsets scaled
                                // by the page view; otherwise the base position, the full height
                                // and the raw offsets.
                                final boolean useDefault = pv.usesDefaultBounds();
                                assetW = useDefault ? 0 : pv.baseX;
                                assetH = useDefault ? pv.fullWidth : pv.fullHeight;
                                gridX = useDefault ? pv.scaledX(pv.offsetX) : pv.offsetX;
                                gridY = useDefault ? pv.scaledY(pv.offsetY) : pv.offsetY;
                            }
                            catch (Exception ex)
                            {
                            }
                            // Only slots that layoutSlot accepts are decoded; the cache is checked
                            // first because an earlier task in the batch may have stored the same
                            // key.
                            if (pv.layoutSlot(node, nodeIdx, assetW, assetH, gridX,
                                gridY, 0))
                            {
                                Cache.prepare();
                                Image img = Cache.get(task[2]);
                                if (img == null)
                                {
                                    Cache.prepare();
                                    Cache.put(task[2],
                                        decodeWithRetry(pv, imgIdx, targetSize));
                                }
                            }
                            // Counted for every well-formed task that gets this far, whether or
                            // not an image was decoded.
                            pv.drawCount++;
                            // refresh the screen at most every 300 ms, and after the last task
                            if (System.currentTimeMillis() - refreshStart >=
                                300L)
                            {
                                BrowserScreen.getInstance().repaint();
                                refreshStart = System.currentTimeMillis();
                            }
                            else if (i == this.tasks.size() - 1)
                            {
                                BrowserScreen.getInstance().repaint();
                            }
                        }
                        catch (Throwable taskErr)
                        {
                        }
                    }
                    // Clears the whole batch, including tasks skipped after a break.
                    this.tasks.removeAllElements();
                }
            }
            catch (Throwable err)
            {
            }
        }
    }

    /**
     * Decodes once; on OutOfMemoryError it trims the cache for this page view and tries exactly
     * once more. Any other failure, or a null result, is replaced by ByteUtil.placeholder before
     * returning.
     */
    private static Image decodeWithRetry(PageView pv, int imgIdx, int[] targetSize)
    {
        Image img = null;
        try
        {
            img = decodeImage(pv, imgIdx, targetSize);
        }
        catch (OutOfMemoryError oom)
        {
            try
            {
                Cache.prepare();
                Cache.trim(1, pv);
            }
            catch (Throwable trimErr)
            {
            }
            try
            {
                img = decodeImage(pv, imgIdx, targetSize);
            }
            catch (Throwable e)
            {
            }
        }
        catch (Throwable err)
        {
        }
        if (img == null)
        {
            img = ByteUtil.placeholder;
        }
        return img;
    }

    /**
     * Returns null when the stored bytes are missing or cannot be decoded. When targetSize is
     * given and differs from the decoded size, the image is rescaled to exactly targetSize[0] by
     * targetSize[1].
     */
    private static Image decodeImage(PageView pv, int imgIdx, int[] targetSize)
    {
        Image img = null;
        byte[] imgData = null;
        try
        {
            // An out-of-range index makes elementAt throw, and the outer catch turns that into a
            // null result.
            if ((imgData = (byte[])pv.imageData.elementAt(imgIdx)) == null)
            {
                return img;
            }
            try
            {
                int actualW = (img = ByteUtil.createImage(imgData, imgData.length))
                    .getWidth();
                int actualH = img.getHeight();
                if (targetSize != null && (actualH != targetSize[1] || actualW !=
                    targetSize[0]))
                {
                    int tW = targetSize[0];
                    int tH = targetSize[1];
                    Image srcImg = img;
                    int srcH = srcImg.getHeight();
                    int srcW = srcImg.getWidth();
                    // getRGB fills srcPixels row by row with 0xAARRGGBB values, using srcW as the
                    // scan length.
                    int[] srcPixels = new int[srcH * srcW];
                    srcImg.getRGB(srcPixels, 0, srcW, 0, 0, srcW, srcH);
                    // bilinear scaling in 8-bit fixed point
                    int stepY = (srcH << 8) / tH;
                    // Steps are source pixels per destination pixel times 256; e.g. srcW 10, tW 40
                    // gives stepX 2560/40 = 64, so cx 5 maps to 320, that is srcX 1 with xFrac 64.
                    // A zero target dimension throws ArithmeticException, which the inner catch
                    // handles.
                    int stepX = (srcW << 8) / tW;
                    int[] dstPixels = new int[tW * tH];
                    for (int cy = 0; cy < tH; cy++)
                    {
                        int srcY = Math.min(cy * stepY >> 8, srcH);
                        int yFrac = cy * stepY - (srcY << 8);
                        for (int cx = 0; cx < tW; cx++)
                        {
                            int srcX = Math.min(cx * stepX >> 8, srcW);
                            int dstIdx = tW * cy + cx;
                            int xFrac = cx * stepX - (srcX << 8);
                            // Neighbours are clamped to the last column and row, so edge pixels
                            // blend with themselves.
                            int nextX = Math.min(srcX + 1, srcW - 1);
                            int nextY = Math.min(srcY + 1, srcH - 1);
                            int c1 = srcPixels[srcW * srcY + srcX];
                            int c2 = srcPixels[srcW * srcY + nextX];
                            int c3 = srcPixels[srcW * nextY + srcX];
                            int c4 = srcPixels[srcW * nextY + nextX];
                            dstPixels[dstIdx] = 0;
                            // Walks the alpha, red, green and blue bytes. Each product of two
                            // weights is at most 255*255 = 65025, so dividing by it brings the sum
                            // back to an 8-bit channel before it is shifted into place. E.g. xFrac
                            // 64, yFrac 0 weights c1 by 191*255 and c2 by 64*255.
                            for (int ch = 24; ch >= 0; ch -= 8)
                            {
                                dstPixels[dstIdx] += ((c1 >> ch & 0xff) *
                                         ((255 - xFrac) * (255 - yFrac)) +
                                     (c2 >> ch & 0xff) *
                                         (xFrac * (255 - yFrac)) +
                                     (c3 >> ch & 0xff) *
                                         ((255 - xFrac) * yFrac) +
                                     (c4 >> ch & 0xff) * (xFrac * yFrac)) /
                                    65025 << ch;
                            }
                        }
                    }
                    // processAlpha is true, so the interpolated alpha byte is kept.
                    img = Image.createRGBImage(dstPixels, tW, tH, true);
                }
            }
            catch (Exception ex)
            {
                // Bytes that fail to decode or scale are removed from imageData, so later calls
                // for this index return null at once.
                pv.imageData.setElementAt(null, imgIdx);
            }
        }
        catch (Exception e)
        {
        }
        return img;
    }

    /**
     * Walks the page's nodes with findNext and fills a Hashtable used as a set: each image
     * reference's cache key maps to itself, so repeated keys collapse into one entry. Returns null
     * for a missing page view or cache, or when flag bit 1 is set.
     */
    public static Hashtable buildIndex(PageView pv)
    {
        Hashtable index = null;
        if (pv == null || pv.cache == null || Flags.isSet(pv.flags, 1))
        {
            return index;
        }
        index = new Hashtable(32);
        byte[] imgData = null;
        int dataIdx = -1;
        final boolean useDefault = pv.usesDefaultBounds();
        // Same bounds rule as in run, except that the scaled case uses boundX and boundY.
        int[] region = new int[4];
        region[0] = useDefault ? 0 : pv.baseX;
        region[1] = useDefault ? pv.fullWidth : pv.fullHeight;
        region[2] = useDefault ? pv.scaledX(pv.boundX) : pv.offsetX;
        region[3] = useDefault ? pv.scaledY(pv.boundY) : pv.offsetY;
        // Single-element arrays act as in/out cursors that findNext advances between calls.
        LayoutNode[] nodePtr = { pv.root };
        int[] indexPtr = { -1 };
        int availWidth = -1;
        int availHeight = -1;
        while ((imgData = pv.findNext(pv.root, -281459114167557L, region, nodePtr,
            indexPtr, 1)) != null)
        {
            int attrId = LayoutNode.lookupAttr(imgData);
            // Image records take their data index from an offset stored in the record and their
            // size from the resolved node; other records use the attribute's entry in the index
            // table.
            if (PageView.isImageKind(imgData[0]))
            {
                dataIdx = LayoutNode.readOffset(imgData,
                    imgData[0] == 3 ? PageView.TAG_IMAGE : PageView.TAG_TEXT, 0);
                availWidth = nodePtr[0].getResolvedWidth(pv, indexPtr[0]);
                availHeight = nodePtr[0].getResolvedHeight(pv, indexPtr[0]);
            }
            else if (attrId != -1 &&
                (dataIdx = pv.indexTable.lookup(attrId, 51)) != -1)
            {
                int[] sizeInfo = ByteUtil.parseSize(pv.cache.getData(dataIdx));
                availWidth = sizeInfo[0];
                availHeight = sizeInfo[1];
                // zoom is 8-bit fixed point with 256 as the unit, and only enlargement is applied;
                // e.g. width 100 at zoom 384 becomes 100*384>>8 = 150.
                if (pv.zoom > 256)
                {
                    availWidth = sizeInfo[0] * pv.zoom >> 8;
                    availHeight = sizeInfo[1] * pv.zoom >> 8;
                }
            }
            // Descends into the child node, so the next findNext call continues inside it with its
            // index reset to -1.
            if (nodePtr[0].children[indexPtr[0]] instanceof LayoutNode)
            {
                nodePtr[0] = (LayoutNode)nodePtr[0].children[indexPtr[0]];
                indexPtr[0] = -1;
            }
            byte[] resData = null;
            // If neither branch above assigned dataIdx, it keeps the value from an earlier record.
            if (dataIdx != -1 &&
                pv.cache.getData(dataIdx) != null &&
                (resData = pv.cache.getData(dataIdx)) != null)
            {
                int imgIdx = -1;
                if (pv.isIndexed(dataIdx))
                {
                    imgIdx = pv.getIndex(dataIdx);
                }
                else
                {
                    imgIdx = ((Integer)pv.pageIndexes.elementAt(dataIdx)).intValue();
                }
                // The key includes the computed width and height, so the same image at two sizes
                // gives two entries.
                int[] sz = computeSize(pv, imgData, imgIdx, availWidth, availHeight);
                Long key = null;
                index.put(key = ByteUtil.toKey(resData, imgIdx, sz[0], sz[1]), key);
            }
        }
        return index;
    }

    /**
     * Chooses the decode size. When hasSize is true, node attributes 42 and 43 are used if both
     * are positive; otherwise the size parsed from the image bytes is used. Under default bounds
     * that size is then scaled and clamped to at least 1. When hasSize is false, the caller's
     * available width and height are returned unchanged.
     */
    public static int[] computeSize(PageView pv, byte[] cacheImgData, int imgIdx,
        int availWidth, int availHeight)
    {
        int[] targetSize = null;
        if (pv.hasSize())
        {
            final int attrId = LayoutNode
                .lookupAttr(cacheImgData);
            int attrW = 0;
            int attrH = 0;
            if (attrId != -1)
            {
                attrW = LayoutNode.getValue(42, attrId, pv, 0);
                attrH = LayoutNode.getValue(43, attrId, pv, 0);
            }
            if (attrW <= 0 || attrH <= 0)
            {
                targetSize = ByteUtil.parseSize((byte[])pv.imageData
                    .elementAt(imgIdx));
            }
            else
            {
                targetSize = new int[2];
                targetSize[0] = attrW;
                targetSize[1] = attrH;
            }
            if (pv.usesDefaultBounds())
            {
                targetSize[0] = Math.max(pv
                    .scaleValue(targetSize[0]), 1);
                targetSize[1] = Math.max(pv
                    .scaleValue(targetSize[1]), 1);
            }
        }
        else
        {
            targetSize = new int[2];
            targetSize[0] = availWidth;
            targetSize[1] = availHeight;
        }
        return targetSize;
    }

    /**
     * Trims the cache without naming a page view.
     */
    public static void resetCache()
    {
        Cache.prepare();
        Cache.trim(1, null);
    }

    /**
     * Returns the image only when it is already cached. On a miss it returns null and queues a
     * decode task, so the image appears after the worker fills the cache and repaints. With
     * renderFlags bit 1 set, it instead decodes the URL and maps "ext:li:" values to
     * Strings.loadResource; e.g. "ext:li:7" loads resource 7.
     */
    public static Image loadImage(PageView pv, LayoutNode node, int nodeIdx,
        int renderFlags, int attrIdx, int[] areaProps, boolean configuredBorder)
    {
        Image img = null;
        if (Flags.isSet(renderFlags, 1))
        {
            String imgUrl = null;
            if (!StringUtil.isEmpty(imgUrl = Base64Codec.decode((byte[])pv.urlData
                .elementAt(attrIdx))) && imgUrl.startsWith("ext:li:"))
            {
                return Strings.loadResource(StringUtil.parseInteger(imgUrl
                    .substring("ext:li:".length()), 0));
            }
            return img;
        }
        Object imgKey = null;
        int dataIdx = -1;
        // The page index entry is used directly as an Integer unless isIndexed reports a mapped
        // index for this attribute.
        if ((imgKey = pv.pageIndexes.elementAt(attrIdx)) != null)
        {
            if (pv.isIndexed(attrIdx))
            {
                dataIdx = pv.getIndex(attrIdx);
            }
            else
            {
                dataIdx = ((Integer)imgKey).intValue();
            }
        }
        if (dataIdx < 0 || dataIdx >= pv.imageData.size() ||
               pv.imageData.elementAt(dataIdx) == null)
        {
            return img;
        }
        // Without a configured border, areaProps is replaced by the size computed from the node's
        // data; otherwise it must already hold a width and a height.
        if (!configuredBorder)
        {
            areaProps = computeSize(pv, PageView.resolveData(node,
                nodeIdx), dataIdx, areaProps[0],
                areaProps[1]);
        }
        Object loadKey = decodeBytes(pv, dataIdx, areaProps);
        Cache.prepare();
        img = Cache.get(loadKey);
        try
        {
            // A null key skips queuing, and the call just returns null.
            if (img == null && loadKey != null)
            {
                int attrCopy = dataIdx;
                int[] sizeCopy = areaProps;
                Object keyCopy = loadKey;
                int nodeCopy = nodeIdx;
                LayoutNode treeCopy = node;
                PageView pvCopy = pv;
                if (keyCopy != null)
                {
                    try
                    {
                        // isAlive prevents starting the thread twice, which would throw
                        // IllegalThreadStateException.
                        if (instance == null)
                        {
                            instance = new ImageLoader();
                        }
                        if (!instance.isAlive())
                        {
                            instance.start();
                        }
                    }
                    catch (Exception ex)
                    {
                    }
                    // Queuing does not notify taskLock; a waiting worker resumes only after
                    // notifyWorker.
                    instance.tasks.addElement(new Object[] { pvCopy, treeCopy, keyCopy,
                        new int[] { nodeCopy, attrCopy }, sizeCopy });
                }
            }
        }
        catch (Exception ex)
        {
        }
        return img;
    }

    /**
     * Cache key shared by loadImage and the queued task, built by ByteUtil.toKey from the stored
     * bytes, their index and the target width and height.
     */
    public static Object decodeBytes(PageView pv, int attrVal, int[] sizeInfo)
    {
        return ByteUtil.toKey((byte[])pv.imageData.elementAt(attrVal), attrVal,
            sizeInfo[0],
            sizeInfo[1]);
    }

    /**
     * Wakes the worker only when something is queued; notify must run while holding taskLock's
     * monitor or it throws IllegalMonitorStateException.
     */
    public static void notifyWorker()
    {
        if (instance != null && instance.tasks != null && instance.tasks
            .size() > 0)
        {
            synchronized (instance.taskLock)
            {
                instance.taskLock.notify();
            }
        }
    }
}
