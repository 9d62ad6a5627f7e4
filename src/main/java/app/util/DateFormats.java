package app.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats epoch milliseconds with a SimpleDateFormat pattern in the default time zone.
 */
public final class DateFormats {

    private DateFormats() {
    }

    /** For example format(0L, "yyyy-MM-dd") gives "1970-01-01" in UTC. */
    public static String format(long millis, String pattern) {
        // A new formatter per call: SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }
}
