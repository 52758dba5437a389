package javax.microedition.media;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import javax.imageio.ImageIO;
import javax.microedition.media.control.VideoControl;

/**
 * Camera stand-in (test equipment, not phone code). MicroEmulator's Manager.createPlayer
 * ("capture://...") returns null and JSR-135's VideoControl is not served, so this class takes the
 * place of MicroEmulator's Manager on the class path with the member the browser calls:
 * createPlayer("capture://image" or "capture://video") gives a camera player whose VideoControl
 * snapshot is a generated picture (a 160x120 PNG: a colour gradient with a frame and the shot's
 * number). Other locators are refused with a MediaException.
 */
public final class Manager {
    private static int shots;

    private Manager() {
    }

    public static Player createPlayer(String locator) throws IOException, MediaException {
        if (locator == null || !locator.startsWith("capture://")) {
            throw new MediaException("the stand-in serves only capture:// (" + locator + ")");
        }
        return new Camera();
    }

    /** The camera: a player that is its own VideoControl. */
    private static final class Camera implements Player, VideoControl {
        private int state = UNREALIZED;

        public void realize() {
            state = Math.max(state, REALIZED);
        }

        public void prefetch() {
            state = Math.max(state, PREFETCHED);
        }

        public void start() {
            state = STARTED;
        }

        public void stop() {
            state = PREFETCHED;
        }

        public void deallocate() {
            state = REALIZED;
        }

        public void close() {
            state = CLOSED;
        }

        public long setMediaTime(long t) {
            return 0;
        }

        public long getMediaTime() {
            return 0;
        }

        public int getState() {
            return state;
        }

        public long getDuration() {
            return TIME_UNKNOWN;
        }

        public String getContentType() {
            return "video/x-camera";
        }

        public void setLoopCount(int n) {
        }

        public void addPlayerListener(PlayerListener l) {
        }

        public void removePlayerListener(PlayerListener l) {
        }

        public Control[] getControls() {
            return new Control[] { this };
        }

        public Control getControl(String type) {
            return "VideoControl".equals(type) || "javax.microedition.media.control.VideoControl".equals(type) ? this : null;
        }

        public Object initDisplayMode(int mode, Object arg) {
            return null;
        }

        public void setVisible(boolean visible) {
        }

        public void setDisplayFullScreen(boolean fullScreen) {
        }

        public byte[] getSnapshot(String type) throws MediaException {
            if (state == CLOSED) {
                throw new MediaException("closed");
            }
            int n;
            synchronized (Manager.class) {
                n = ++shots;
            }
            BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < 120; y++) {
                for (int x = 0; x < 160; x++) {
                    img.setRGB(x, y, (x * 255 / 159) << 16 | (y * 255 / 119) << 8 | (n * 60 & 255));
                }
            }
            Graphics2D g = img.createGraphics();
            g.setColor(Color.WHITE);
            g.drawRect(4, 4, 151, 111);
            g.drawString(String.valueOf(n), 12, 24);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new MediaException(e.toString());
            }
            return out.toByteArray();
        }
    }
}
