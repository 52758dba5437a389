package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

/**
 * Stand-in for JSR-135's VideoControl, which microemu-midp 2.0.4 does not serve: the members
 * that PhotoCaptureCanvas calls. The camera stand-in (javax.microedition.media.Manager) implements it.
 */
public interface VideoControl extends Control {
    int USE_DIRECT_VIDEO = 1;

    Object initDisplayMode(int mode, Object arg);

    void setVisible(boolean visible);

    void setDisplayFullScreen(boolean fullScreen) throws MediaException;

    byte[] getSnapshot(String type) throws MediaException;
}
