package com.bellatro.android.util;

/**
 * Null-safe string checks for values of any type (String, CharSequence, view tags).
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * True for null and for a value whose text is empty.
     */
    public static boolean isEmpty(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof CharSequence) {
            return ((CharSequence) value).length() == 0;
        }
        return value.toString().length() == 0;
    }

    public static boolean isNotEmpty(Object value) {
        return !isEmpty(value);
    }

    /**
     * True when every one of the values is not empty.
     */
    public static boolean isNotEmpty(Object... values) {
        if (values == null) {
            return false;
        }
        for (Object value : values) {
            if (isEmpty(value)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The value's text, or defaultValue when the value is null.
     */
    public static String getString(Object value, String defaultValue) {
        return value == null ? defaultValue : value.toString();
    }
}
