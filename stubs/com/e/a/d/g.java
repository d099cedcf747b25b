// Stand-in for the upload SDK's upload manager: POSTs the bytes to the upload route of the app's backend, which keeps them under the key.
package com.e.a.d;

import android.os.Handler;
import android.os.Looper;

import com.bellatro.client.android.service.ApiServiceImpl;
import com.e.a.b.j;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Each upload runs on its own thread and answers on the main thread, progress and completion
 * alike. The request is {@code POST <uploadUrl>?key=<key>&token=<token>} with the bytes as the
 * body; the server answers 200 once it keeps them (readable at {@code <uploadUrl>/<key>}) and 401
 * when it didn't issue the token. An empty token is answered 401 here, without a request.
 */
public class g {

    /** Where uploads go; null means the backend's own route, ApiServiceImpl.BASE_URL + "/upload". */
    public static String uploadUrl;

    private static final int CHUNK_SIZE = 16 * 1024;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public g() {
    }

    public void a(final byte[] data, final String key, final String token, final e handler, final h options) {
        if (token == null || token.trim().length() == 0) {
            complete(handler, key, new j(401), null);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                upload(data, key, token, handler, options);
            }
        }, "upload " + key).start();
    }

    private void upload(byte[] data, String key, String token, e handler, h options) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(requestUrl(key, token, options)).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(data.length);
            connection.setRequestProperty("Content-Type", options != null && options.mimeType != null
                    ? options.mimeType : "application/octet-stream");
            OutputStream out = connection.getOutputStream();
            for (int sent = 0; sent < data.length; ) {
                int count = Math.min(CHUNK_SIZE, data.length - sent);
                out.write(data, sent, count);
                sent += count;
                progress(options, key, (double) sent / data.length);
            }
            out.close();
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            complete(handler, key, new j(status), parse(in));
        } catch (IOException ex) {
            complete(handler, key, new j(j.NETWORK_ERROR), null);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String requestUrl(String key, String token, h options) throws UnsupportedEncodingException {
        StringBuilder url = new StringBuilder(uploadUrl != null ? uploadUrl : ApiServiceImpl.BASE_URL + "/upload");
        url.append("?token=").append(URLEncoder.encode(token, "UTF-8"));
        if (key != null) {
            url.append("&key=").append(URLEncoder.encode(key, "UTF-8"));
        }
        if (options != null && options.params != null) {
            for (Map.Entry<String, String> param : options.params.entrySet()) {
                url.append('&').append(URLEncoder.encode(param.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
        }
        return url.toString();
    }

    /** The server's answer as JSON, or null when there is none or it isn't JSON. */
    private static JSONObject parse(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int count; (count = in.read(buffer)) != -1; ) {
            body.write(buffer, 0, count);
        }
        in.close();
        try {
            return new JSONObject(body.toString("UTF-8"));
        } catch (JSONException ex) {
            return null;
        }
    }

    private void progress(final h options, final String key, final double percent) {
        if (options != null && options.progressHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    options.progressHandler.a(key, percent);
                }
            });
        }
    }

    private void complete(final e handler, final String key, final j info, final JSONObject response) {
        if (handler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    handler.a(key, info, response);
                }
            });
        }
    }
}
