package com.bellatro.android.http;

/**
 * One request parameter; the value is sent as it is set, so callers encode it first.
 */
public class HttpParam {

    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
