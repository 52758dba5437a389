package unnamed;
import cn.uc.application.app.WebClient;
import java.lang.Thread;

/**
 * Runs one job on its own thread, chosen by its code, on its target: 5 paste, 6 rename, 7 delete
 * and 20 list a folder (FileBrowser; 20's target is {FileBrowser, PageView, path}), 10 send an
 * SMS, 12 save the page (BrowserScreen), 13 the touch poll loop (TouchController), 14 start and
 * 15 snap the camera (PhotoCaptureCanvas), 19 scroll the selection (InputCandidateBar, no
 * target), 24 the editor's cursor blink (TextEditor).
 */
public class BlinkThread extends Thread {
    private final int code;
    private final Object target;

    public BlinkThread(int code, Object target) {
        this.code = code;
        this.target = target;
    }

    public void run() {
        switch (code) {
            case 5:
                ((FileBrowser) target).finishCopy();
                break;
            case 6:
                ((FileBrowser) target).applyRename();
                break;
            case 7:
                ((FileBrowser) target).deleteSelected();
                break;
            case 20: {
                Object[] args = (Object[]) target;
                ((FileBrowser) args[0]).browse((PageView) args[1], (String) args[2]);
                break;
            }
            case 12: {
                // The save form is the page shown in the active window.
                BrowserScreen screen = (BrowserScreen) target;
                screen.saveFile(screen.getActivePage().getCurrentPage());
                break;
            }
            case 13:
                ((TouchController) target).pollLoop();
                break;
            case 14:
                ((PhotoCaptureCanvas) target).startPlayer();
                break;
            case 15:
                ((PhotoCaptureCanvas) target).takeSnapshot();
                break;
            case 19:
                InputCandidateBar.instance().run();
                break;
            case 24:
                ((TextEditor) target).runBlink();
                break;
            case 10: {
                // The message in ByteUtil.smsNumber/smsText goes to the phone as MIDP hands it
                // over; a blank number or a refused request shows the failure alert, as a blank
                // number to dial does.
                BrowserScreen screen = (BrowserScreen) target;
                String number = ByteUtil.smsNumber;
                try {
                    if (number != null && number.length() != 0) {
                        WebClient.instance.platformRequest("sms:" + number + "?body=" + (ByteUtil.smsText == null ? "" : ByteUtil.smsText));
                        break;
                    }
                } catch (Exception e) {
                }
                screen.showFailureAlert();
                break;
            }
            default:
                break;
        }
    }
}
