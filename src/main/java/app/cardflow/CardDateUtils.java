/*
 * Static helpers that turn the card's date strings into a Date, a display text and a day count.
 * parseDate drops the leading token and parses the rest, and the other two helpers build on its
 * result.
 */
package app.cardflow;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Card dates come with a leading token, as in "(0) 31-12-2030 00:00:00 UTC".
 */
public final class CardDateUtils {

    private CardDateUtils() {
    }

    /**
     * The text after the leading token is parsed; a date that doesn't parse gives null.
     */
    public static Date parseDate(String cardDate) {
        // Everything after the first space is kept. When there is no space, indexOf gives -1, so
        // substring(0) keeps the whole string.
        String dateText = cardDate.substring(cardDate.indexOf(' ') + 1);
        // A new formatter is made on each call, so calls from different threads share none.
        // Locale.US keeps the digit parsing fixed, and the parsed zone ("UTC") fixes the instant.
        // The ParsePosition form returns null on failure instead of throwing.
        return new SimpleDateFormat("dd-MM-yyyy HH:mm:ss z", Locale.US).parse(dateText, new ParsePosition(0));
    }

    /**
     * "(0) 31-12-2030 00:00:00 UTC" gives "31/12/2030" in the device's time zone.
     */
    public static String formatForDisplay(String cardDate) {
        // The instant is formatted in the device's default time zone. A date near midnight UTC can
        // therefore show as the day before or the day after.
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(parseDate(cardDate));
    }

    /**
     * Whole days from now, truncated, so a date later today gives 0 and a past date a negative
     * count.
     */
    public static int daysUntil(Date date) {
        // The difference is in milliseconds and is truncated toward zero. A date 36 hours ahead
        // gives 129,600,000 ms, which is 1 day. A date 36 hours back gives -1.
        return (int) TimeUnit.MILLISECONDS.toDays(date.getTime() - System.currentTimeMillis());
    }
}
