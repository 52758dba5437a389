package unnamed;

/** An entry the download manager shows and opens (a Message). */
public class OverlayItem {
}
