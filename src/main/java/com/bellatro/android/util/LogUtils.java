/*
 * Every logging method here has an empty body, so each call, including the printStackTrace calls
 * in the other utilities, discards its arguments and prints nothing.
 */
package com.bellatro.android.util;

public final class LogUtils {

    public static void println(String msg) {
    }

    public static void printStackTrace(Exception e) {
    }

    public static void printStackTrace(Error e) {
    }

    public static void v(String tag, String msg) {
    }

    public static void i(String tag, String msg) {
    }

    public static void d(String tag, String msg) {
    }

    public static void e(String tag, String msg) {
    }

    public static void e(String tag, String msg, Throwable err) {
    }
}
