/*
 * Camera screen that shows a live viewfinder, takes one snapshot and lets the user attach it to
 * the current page as a photo file value. A polling thread started by the constructor reads the
 * state byte every 300 ms and acts on it. startPlayer sets NEEDS_CAPTURE or ERROR, the capture
 * command or fire key sets FINALIZING, takeSnapshot sets CAPTURED or CAPTURE_ERROR, and cancel
 * sets RELEASE. On CAPTURED the player is released and the static preview form appears, with save
 * and retake commands.
 */
package unnamed;

import cn.uc.application.app.WebClient;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

public final class PhotoCaptureCanvas extends Canvas implements Runnable, CommandListener
{
    /**
     * Written by the command and key handlers and by startPlayer and takeSnapshot; read by the
     * polling loop and by paint. Values are the STATE_ constants.
     */
    private byte state;

    private Player player;

    private VideoControl videoControl;

    private Command captureCommand;

    private Command cancelCommand;

    private int viewWidth;

    private int viewHeight;

    private Command retakeCommand;

    private Command saveCommand;

    /**
     * Last snapshot bytes, kept static so the preview form's save command can still reach them
     * after the canvas is released.
     */
    private static byte[] snapshotData;

    /**
     * Shared across instances and created by the first constructor that finds it null, so its
     * listener and commands belong to that instance until clearPreview sets it to null.
     */
    private static Form previewForm;

    private static PhotoCaptureCanvas instance;

    /**
     * Each call builds a new canvas, which starts its own polling and blink threads.
     */
    public static void open()
    {
        instance = new PhotoCaptureCanvas();
        BrowserScreen.getInstance().display.setCurrent(instance);
    }

    private static void release()
    {
        if (instance != null)
        {
            instance.stopPlayer();
            instance = null;
        }
    }

    /**
     * Used on cancel and on any error in the polling loop: stops the camera, drops the preview and
     * returns to the main screen.
     */
    private static void finishCapture()
    {
        release();
        clearPreview();
        BrowserScreen.getInstance().showMainScreen();
    }

    private PhotoCaptureCanvas()
    {
        this.state = STATE_NONE;
        this.player = null;
        this.videoControl = null;
        this.captureCommand = new Command(Strings.get(324),
            Command.OK, 1);
        this.cancelCommand = new Command(Strings.get(314),
            Command.CANCEL, 1);
        this.viewWidth = 0;
        this.viewHeight = 0;
        this.retakeCommand = new Command(Strings.get(325),
            Command.OK, 0);
        this.saveCommand = new Command(Strings.get(318), Command.CANCEL,
            1);
        if (previewForm == null)
        {
            previewForm = new Form("");
            previewForm.addCommand(this.retakeCommand);
            previewForm.addCommand(this.saveCommand);
            previewForm.setCommandListener(this);
        }
        this.viewWidth = getWidth();
        this.viewHeight = getHeight();
        // Both threads start before the canvas is shown, since open makes it current only after
        // the constructor returns.
        new Thread(this).start();
        new BlinkThread(14, this).start();
        setCommandListener(this);
    }

    /**
     * Does nothing until a video control exists. getSnapshot(null) uses the device's default image
     * encoding, and the bytes are decoded into the preview form, whose title includes their size.
     * Any failure stops the player and switches to the capture error screen.
     */
    public final void takeSnapshot()
    {
        if (this.videoControl == null)
        {
            return;
        }
        if (snapshotData != null)
        {
            snapshotData = null;
        }
        try
        {
            snapshotData = this.videoControl.getSnapshot(null);
            Image captured = ByteUtil.createImage(snapshotData,
                snapshotData.length);
            previewForm.deleteAll();
            previewForm.setTitle(Strings.get(123)
                + ByteUtil.formatSize(snapshotData == null ? 0L :
                    snapshotData.length));
            previewForm.append(captured);
            this.state = STATE_CAPTURED;
        }
        catch (Throwable t)
        {
            stopPlayer();
            this.state = STATE_CAPTURE_ERROR;
        }
    }

    /**
     * Can be called repeatedly: the finally block clears both references even when stopping or
     * closing throws, so later calls do nothing.
     */
    private void stopPlayer()
    {
        try
        {
            if (this.videoControl != null)
            {
                this.videoControl.setVisible(false);
            }

            if (this.player != null)
            {
                if (this.player.getState() == Player.STARTED)
                {
                    this.player.stop();
                }

                this.player.close();
            }
        }
        catch (Throwable t)
        {
        }
        finally
        {
            this.videoControl = null;
            this.player = null;
        }
    }

    /**
     * Draws a black background with status text for the waiting, loading and error states and a
     * message list for capture errors; other states get only the background.
     */
    protected final void paint(Graphics g)
    {
        final byte currentState = this.state;
        final byte fontId = BrowserScreen.fontId;
        final Font font = ByteUtil.fontFor(fontId);
        g.setFont(font);
        g.setColor(0x000000);
        g.fillRect(0, 0, this.viewWidth, this.viewHeight);
        g.setColor(0xFFFFFF);
        String status = null;
        switch (currentState)
        {
            case STATE_NONE:
                status = Strings.get(122);
                break;
            case STATE_ERROR:
                status = Strings.get(124);
                break;
            case STATE_LOADING:
                status = Strings.get(125);
                break;
        }
        if (currentState == STATE_NONE || currentState ==
            STATE_LOADING || currentState == STATE_ERROR)
        {
            // Centres the text: subtraction binds before the shift, so a 240-pixel view and
            // 100-pixel text give x = 140 >> 1 = 70.
            g.drawString(status,
                this.viewWidth - ByteUtil.measureText(fontId, status)
                    >> 1,
                this.viewHeight - ByteUtil.fontHeight(fontId) >> 1,
                Graphics.LEFT | Graphics.TOP);
        }
        else if (currentState == STATE_CAPTURE_ERROR)
        {
            // Four wrapped messages, the first in red, each line moving down by the font height
            // plus 4 pixels.
            final int textHeight = font.getHeight();
            int currentY = 4;
            final int[] messageIds = { 126, 127, 128, 129 };
            for (int i = 0; i < 4; i++)
            {
                if (i == 0)
                {
                    g.setColor(0xFF0000);
                }
                else
                {
                    g.setColor(0xFFFFFF);
                }
                final char[][] lines = ByteUtil.wrapText(
                    Strings.get(messageIds[i]), this.viewWidth - 4, null,
                    fontId);
                for (int j = 0; j < lines.length; j++)
                {
                    g.drawString(new String(lines[j]), 4, currentY,
                        Graphics.LEFT | Graphics.TOP);
                    currentY += (textHeight + 4);
                }
            }
        }
    }

    /**
     * Capture counts only while the viewfinder is waiting; the polling loop picks up the new
     * state. Save and retake come from the preview form.
     */
    public final void commandAction(Command command, Displayable displayable)
    {
        if (command == this.captureCommand)
        {
            if (this.state == STATE_NEEDS_CAPTURE)
            {
                this.state = STATE_FINALIZING;
            }
        }
        else if (command == this.cancelCommand)
        {
            this.state = STATE_RELEASE;
        }
        else if (command == this.saveCommand)
        {
            // Without a snapshot, save only clears the preview and the display stays as it is.
            if (snapshotData != null)
            {
                final PageView currentPage = BrowserScreen.getInstance()
                    .getCurrentPage().getActivePage();
                final byte[] dataKey = currentPage.getKey();
                final String dataUrl = PageFactory.getText(currentPage.pool, dataKey);
                if (currentPage.photos == null)
                {
                    currentPage.photos = new Vector();
                }
                if (!StringUtil.isEmpty(dataUrl) && dataUrl
                    .startsWith("photo://Cam_Photo_"))
                {
                    final String suffix = dataUrl.substring("photo://Cam_Photo_"
                        .length(), dataUrl.indexOf(".png"));
                    final int photoIndex = Integer.parseInt(suffix);
                    currentPage.photos.setElementAt(snapshotData, photoIndex);
                }
                else
                {
                    currentPage.setFileValue(("photo://Cam_Photo_"
                        + currentPage.photos.size() + ".png")
                            .toCharArray());
                    currentPage.photos.addElement(snapshotData);
                }
                snapshotData = null;
                BrowserScreen.getInstance().showMainScreen();
            }
            clearPreview();
        }
        else if (command == this.retakeCommand)
        {
            // The preview form and its listener stay as they are, while a fresh canvas restarts
            // the camera.
            open();
        }
    }

    public final void keyPressed(int keyCode)
    {
        // Key 5 or the fire game action works like the capture command.
        boolean keyHandled = keyCode == Canvas.KEY_NUM5;
        if (!keyHandled)
        {
            keyHandled = getGameAction(keyCode) == Canvas.FIRE;
        }
        if (keyHandled && this.state == STATE_NEEDS_CAPTURE)
        {
            this.state = STATE_FINALIZING;
        }
    }

    /**
     * Polls the state every 300 ms. The loop ends on RELEASE, on CAPTURED or on any error. The
     * finally block calls release again, which does nothing once finishCapture has set instance to
     * null.
     */
    public final void run()
    {
        try
        {
            while (true)
            {
                try
                {
                    Thread.sleep(300);
                }
                catch (InterruptedException ex)
                {
                }
                switch (this.state)
                {
                    case STATE_RELEASE:
                        finishCapture();
                        return;
                    case STATE_NEEDS_CAPTURE:
                        // Re-added on every poll while waiting; Canvas.addCommand has no effect
                        // for a command already present.
                        addCommand(this.captureCommand);
                        break;
                    case STATE_ERROR:
                        repaint();
                        break;
                    case STATE_FINALIZING:
                        // Moving straight to LOADING means the blink thread is started only once
                        // per capture.
                        this.state = STATE_LOADING;
                        new BlinkThread(15, this).start();
                        break;
                    case STATE_CAPTURED:
                        this.state = STATE_CLOSED;
                        // Releases the camera before showing the preview form; CLOSED matches no
                        // case, so nothing further acts on this canvas.
                        release();
                        WebClient.screen.display.setCurrent(previewForm);
                        return;
                    case STATE_CAPTURE_ERROR:
                        removeCommand(this.captureCommand);
                        repaint();
                        break;
                }
                repaint();
            }
        }
        catch (Throwable t)
        {
            finishCapture();
            return;
        }
        finally
        {
            release();
        }
    }

    public final void startPlayer()
    {
        try
        {
            Thread.sleep(100);
        }
        catch (Exception e)
        {
        }
        try
        {
            this.player = Manager.createPlayer(Platform.supportsImageCapture() ?
                "capture://image" : "capture://video");
            this.player.realize();
            this.player.prefetch();
            this.videoControl = (VideoControl)this.player.getControl("VideoControl");
            this.videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO,
                this);
            this.videoControl.setDisplayFullScreen(true);
            this.player.start();
            this.videoControl.setVisible(true);
            this.state = STATE_NEEDS_CAPTURE;
        }
        catch (Throwable t)
        {
            this.state = STATE_ERROR;
        }
        finally
        {
            addCommand(this.cancelCommand);
        }
    }

    /**
     * Empties and drops the form, so the next constructor creates a new one.
     */
    private static void clearPreview()
    {
        if (previewForm != null)
        {
            previewForm.deleteAll();
            previewForm = null;
        }
    }

    /**
     * State codes are only compared with one another, so only their being distinct matters.
     */
    private static final byte STATE_NONE = 11;

    private static final byte STATE_NEEDS_CAPTURE = 12;

    private static final byte STATE_ERROR = 13;

    private static final byte STATE_FINALIZING = 21;

    private static final byte STATE_CAPTURED = 23;

    private static final byte STATE_CAPTURE_ERROR = 24;

    private static final byte STATE_LOADING = 22;

    private static final byte STATE_RELEASE = -10;

    private static final byte STATE_CLOSED = -11;
}
