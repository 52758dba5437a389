package unnamed;

/**
 * The download manager's commands (menu type -122) on its current download: 1 open, 3 delete,
 * 10 pause, 11 go on, 14 pause all, 17 go on with all, 34 take a finished one off the list.
 */
public class Overlay {
    public static Overlay active;

    /** data: the download a confirmation carries (its OK comes back here with it), else null. */
    public final void onAction(byte action, Object data) {
        DownloadStore store = DownloadStore.instance;
        Message m = data != null ? (Message) data : store.getCurrent();
        switch (action) {
            case 1:
                if (m != null && m.state == 2) {
                    DownloadStore.current.getActivePage().showConfirm((byte) 74, (byte) -1, m);
                }
                break;
            case 3:
                // deleting asks first (the -122 confirm text); its OK comes back here. While it
                // asks the rows stay as they are (written anew they would lose the focus)
                if (m != null && store.canRemove(m)) {
                    if (DownloadStore.current.getActivePage().showConfirm((byte) -122, action, m)) {
                        return;
                    }
                    FileBrowser.deleteFile(m.path);
                    store.drop(m);
                }
                break;
            case 10:
                if (m != null && (m.state == -1 || m.state == 0)) {
                    m.state = 1;
                }
                break;
            case 11:
                if (m != null && m.state != -1 && m.state != 0) {
                    m.state = -1;
                    m.received = 0;
                    DownloadStore.wake();
                }
                break;
            case 14:
                DownloadStore.setAllPaused(null, true);
                break;
            case 17:
                DownloadStore.setAllPaused(null, false);
                break;
            case 34:
                store.drop(m);
                break;
            default:
                break;
        }
        store.refresh();
    }

    /** Opens a finished download's file. */
    public final void open(OverlayItem item) {
        Message m = (Message) item;
        new DownloadStore(DownloadStore.current).open(m.path, null);
    }
}
