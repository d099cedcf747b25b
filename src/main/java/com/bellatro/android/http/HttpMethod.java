package com.bellatro.android.http;

/**
 * The request methods that HttpThread sends. getName() is the method token written on the
 * connection.
 */
public enum HttpMethod {
    GET("GET"),
    POST("POST");

    private final String name;

    HttpMethod(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
