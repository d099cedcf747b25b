package com.bellatro.android.util;

/**
 * Reads a boolean out of a loosely typed value, such as a view tag.
 */
public final class BooleanUtils {

    private BooleanUtils() {
    }

    /**
     * A Boolean gives its value, the text "true" or "false" (any case) gives that value, anything
     * else, null included, gives defaultValue.
     */
    public static boolean getBoolean(Object value, boolean defaultValue) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value != null) {
            String text = value.toString().trim();
            if ("true".equalsIgnoreCase(text)) {
                return true;
            }
            if ("false".equalsIgnoreCase(text)) {
                return false;
            }
        }
        return defaultValue;
    }
}
