/*
 * Holds one fixed User-Agent string; the no-argument constructor uses "android", and toString
 * gives the bare value.
 */
package com.bellatro.android.http;

/**
 * The User-Agent header value of a request.
 */
public class UserAgent {

    private final String value;

    public UserAgent() {
        this("android");
    }

    public UserAgent(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
