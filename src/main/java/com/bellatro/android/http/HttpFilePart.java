package com.bellatro.android.http;

/**
 * One file of a multipart/form-data POST: the form field name, the file name, its content type
 * and its bytes.
 */
public class HttpFilePart {

    private final String name;
    private final String fileName;
    private final String contentType;
    private final byte[] data;

    public HttpFilePart(String name, String fileName, String contentType, byte[] data) {
        this.name = name;
        this.fileName = fileName;
        this.contentType = contentType == null ? "application/octet-stream" : contentType;
        this.data = data == null ? new byte[0] : data;
    }

    public String getName() {
        return name;
    }

    public String getFileName() {
        return fileName;
    }

    public String getContentType() {
        return contentType;
    }

    public byte[] getData() {
        return data;
    }
}
