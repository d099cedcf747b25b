package main.com.bellatro.order_lib.util;

/**
 * Dates of the wallet's deal history. The server's createDT starts with the digits of the date and
 * time (yyyyMMddHHmm..., separators allowed); a header row holds only the 8-digit day key.
 */
public final class DateFormatter {

    private DateFormatter() {
    }

    /** "20240105103000" gives "2024-01-05 10:30"; a text with too few digits is returned as it is. */
    public static String formatDateTime(String createDT) {
        String digits = digitsOf(createDT);
        if (digits.length() < 12) {
            return formatDate(createDT);
        }
        return formatDate(digits) + " " + digits.substring(8, 10) + ":" + digits.substring(10, 12);
    }

    /** "20240105" gives "2024-01-05"; a text with too few digits is returned as it is. */
    public static String formatDate(String dayKey) {
        String digits = digitsOf(dayKey);
        if (digits.length() < 8) {
            return dayKey == null ? "" : dayKey;
        }
        return digits.substring(0, 4) + "-" + digits.substring(4, 6) + "-" + digits.substring(6, 8);
    }

    private static String digitsOf(String text) {
        return text == null ? "" : text.replaceAll("[^0-9]", "");
    }
}
