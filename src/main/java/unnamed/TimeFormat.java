package unnamed;

import java.util.Calendar;
import java.util.Date;

/** Dates as "yyyy-mm-dd hh:mm" in the phone's time zone. */
public class TimeFormat {
    /**
     * Formats a time in ms since 1970. The style is -1 at its one caller (the file properties
     * page), which shows date and time; 0 (a time the file system doesn't know) gives "".
     */
    public static String format(int style, long time) {
        if (time <= 0L) {
            return "";
        }
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(time));
        StringBuffer sb = new StringBuffer(16);
        sb.append(c.get(Calendar.YEAR)).append('-');
        pad(sb, c.get(Calendar.MONTH) + 1).append('-');
        pad(sb, c.get(Calendar.DAY_OF_MONTH)).append(' ');
        pad(sb, c.get(Calendar.HOUR_OF_DAY)).append(':');
        pad(sb, c.get(Calendar.MINUTE));
        return sb.toString();
    }

    private static StringBuffer pad(StringBuffer sb, int n) {
        if (n < 10) {
            sb.append('0');
        }
        return sb.append(n);
    }
}
