/*
 * Runs one HTTP GET or POST on its own thread and hands the outcome to an HttpCallback. The
 * constructor and setters store the URL, parameters, file parts, headers, timeouts and listener.
 * run() then calls makeRequest(), which uses buildRequestBody() for either the query string or the
 * POST body, and createSslSocketFactory() for HTTPS connections. After the request, the response
 * code, the lower-cased response headers and the body (unzipped when gzip-encoded) are kept in
 * fields for the getters to read.
 */
package com.bellatro.android.http;

import android.os.Process;

import com.teldefen.ZhaoqipeiApp;
import com.bellatro.android.util.LogUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/*
 * Represents an Http protocol request, needed an instance of the URL to perform
 * the request
 * Set a plethora of parameters necessary for the request method, whether its a
 * POST or GET
 * set a listener to respond to the outcome of the request
 * return response body
 */
public class HttpThread extends Thread {

    private URL url;
    private HttpMethod method;
    private int responseCode;
    private String responseMessage;
    private UserAgent userAgent;
    private HttpParam[] params;
    private HttpFilePart[] fileParts;
    private Hashtable<String, String> requestHeaders;
    private Hashtable<String, String> responseHeaders;
    private byte[] responseBody;
    private HttpURLConnection connection;
    private HttpCallback listener;
    /**
     * -1 means unset; getConnectTimeout() and getReadTimeout() turn any value of zero or less into
     * their defaults.
     */
    private int connectTimeout = -1;
    private int readTimeout = -1;
    final String tag = "HttpThread";
    /**
     * Volatile so another thread can set it while the request runs; once true, no more listener
     * callbacks are made, but the request itself still finishes.
     */
    public volatile boolean cancelled = false;
    /**
     * Set in run() just before makeRequest(), so a request started any other way uses false and
     * loads the debug certificate.
     */
    private boolean release;

    /**
     * Class constructor.
     */
    public HttpThread(URL url, HttpMethod method, HttpParam[] paramBody,
            HttpFilePart[] fileParts, HttpCallback listener) {
        this.url = url;
        // A null method falls back to GET, so later comparisons against GET and POST never see
        // null.
        setMethod(method == null ? HttpMethod.GET : method);
        this.listener = listener;
        this.fileParts = fileParts;
        this.params = paramBody;
        this.requestHeaders = new Hashtable<String, String>();
        this.responseHeaders = new Hashtable<String, String>();
        // The userAgent field is still null at this point, so every new instance starts with a
        // default UserAgent.
        setUserAgent(getUserAgent() == null ? new UserAgent() : getUserAgent());
    }

    /**
     * Used only by EMPTY, which leaves every field null.
     */
    private HttpThread() {

    }

    /**
     * Gets the User Agent for this clas instances.
     * 
     * @return the User Agent
     */
    public UserAgent getUserAgent() {
        return userAgent;
    }

    /**
     * Gets the Http Request method
     * 
     * @return HttpMethod GET or POST
     */
    public HttpMethod getMethod() {
        return method;
    }

    /**
     * Gets the http Response headers for this class instance
     * 
     * @return Hashtable<String, String> headers
     */
    public Hashtable<String, String> getResponseHeaders() {
        return responseHeaders;
    }

    /**
     * Gets the http Response body for this class instance
     * 
     * @return byte[] response
     */
    public byte[] getResponseBody() {
        return responseBody;
    }

    /**
     * Depending on request, the body is structured for transmission
     * 
     * @return byte[] encoded body
     * @throws IOException
     */
    private byte[] buildRequestBody() throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        StringBuffer sb = new StringBuffer();
        // GET parameters are joined as name=value pairs separated by "&" without encoding; params
        // a=1 and b=2 give "a=1&b=2".
        if (getMethod() == HttpMethod.GET) {
            if (params != null && params.length > 0) {
                sb.append(params[0].getName() + "=" + params[0].getValue());
                for (int i = 1; i < params.length; i++) {
                    sb.append("&");
                    sb.append(params[i].getName() + "=" + params[i].getValue());
                }
                buf.write(sb.toString().getBytes());
            }

        } else if (getMethod() == HttpMethod.POST) {
            // With file parts, the POST body is multipart: each text parameter and then each file
            // gets a delimiter line, a Content-Disposition header and a blank line before its
            // content.
            if (fileParts != null && fileParts.length > 0) {
                if (params != null && params.length > 0) {
                    for (int i = 0; i < params.length; i++) {
                        sb.append("-----------7d4a6d158c9\r\n");
                        sb.append("Content-Disposition: form-data; name=\""
                                + params[i].getName() + "\"\r\n");
                        sb.append("\r\n");
                        sb.append(params[i].getValue() + "\r\n");
                    }
                }

                buf.write(sb.toString().getBytes());

                // A separate buffer holds each file part's header lines so they can be written
                // before that part's raw bytes; it is cleared after every part.
                StringBuffer sBuf = new StringBuffer();
                for (int i = 0; i < fileParts.length; i++) {
                    sBuf.append("-----------7d4a6d158c9\r\n");
                    sBuf.append("Content-Disposition: form-data;name=\""
                            + fileParts[i].getName() + "\";filename=\"" + fileParts[i].getFileName() + "\"\r\n");
                    sBuf.append("Content-Type: " + fileParts[i].getContentType() + "\r\n");
                    sBuf.append("\r\n");
                    buf.write(sBuf.toString().getBytes());
                    buf.write(fileParts[i].getData(), 0, fileParts[i].getData().length);
                    buf.write("\r\n".getBytes());
                    sBuf.delete(0, sBuf.length());
                }

                // The closing delimiter is the same line with a trailing "--", ending the
                // multipart body.
                buf.write(("-----------7d4a6d158c9--\r\n").getBytes());
                sBuf.delete(0, sBuf.length());
            } else if (params != null && params.length > 0) {
                HttpParam p = params[0];
                sb.append(p.getName() + "=" + p.getValue());
                for (int i = 1; i < params.length; i++) {
                    p = params[i];
                    sb.append("&");
                    sb.append(p.getName() + "=" + p.getValue());
                }
                buf.write(sb.toString().getBytes());
            }
        }

        sb.delete(0, sb.length());
        // Closing a ByteArrayOutputStream has no effect, so toByteArray() below still returns the
        // collected bytes; a method other than GET or POST yields an empty array.
        buf.close();
        return buf.toByteArray();
    }

    /**
     * Gets whether or not compression is used on the response body.
     * 
     * @return true or false
     */
    private boolean isGzipped() {
        // Works because makeRequest() stores every response header name in lower case before this
        // is called.
        if (this.responseHeaders.containsKey("content-encoding")) {
            String encoding = responseHeaders.get("content-encoding").trim();
            return encoding.equalsIgnoreCase("gzip");
        }
        return false;
    }

    private SSLSocketFactory createSslSocketFactory() throws IOException,
            KeyManagementException, KeyStoreException,
            NoSuchAlgorithmException, CertificateException {

        // Reads one certificate from the app's assets; release picks which file is used.
        InputStream caInput = ZhaoqipeiApp.getInstance().getAssets().open(release ? "release.crt" : "debug.crt");
        Certificate ca;
        try {
            ca = CertificateFactory.getInstance("X.509").generateCertificate(caInput);
        } finally {
            caInput.close();
        }

        // An empty key store that holds only that certificate, under a single alias, becomes the
        // trust store, so only server chains that end in it are accepted.
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        keyStore.load(null);
        keyStore.setCertificateEntry("haoqipei", ca);

        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory
                .getDefaultAlgorithm());
        tmf.init(keyStore);

        TrustManager[] trustManagers = tmf.getTrustManagers();

        SSLContext sslContext = SSLContext.getInstance("TLS");

        // No key managers are given, so no client certificate is sent; a null SecureRandom makes
        // the default source be used.
        sslContext.init(null, trustManagers, null);

        return sslContext.getSocketFactory();
    }

    private void makeRequest() {
        OutputStream out = null;
        InputStream in = null;
        ByteArrayOutputStream buf = null;
        System.currentTimeMillis();
        String contentType = null;
        connection = null;
        
        buf = new ByteArrayOutputStream();
        try {
            if (null != listener && !cancelled) {
                listener.onStart();
            }

            if (method == HttpMethod.GET && params != null && params.length > 0) {
                url = new URL(url + (url.getQuery() == null ? "?" : "&") + new String(buildRequestBody()));
            }
            this.connection = (HttpURLConnection) url.openConnection();

            if (connection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(createSslSocketFactory());

                if (!release) {
                    ((HttpsURLConnection) connection).setHostnameVerifier(new HostnameVerifier() {
                        @Override
                        public boolean verify(String hostname, SSLSession session) {
                            return true;
                        }
                    });
                }
            }

            connection.setConnectTimeout(getConnectTimeout());
            connection.setReadTimeout(getReadTimeout());
            // Timeouts and the method must be set before the connection is used; getResponseCode()
            // below is what actually sends the request.
            connection.setRequestMethod(method.getName());

            if (null != userAgent) {
                connection.setRequestProperty("User-Agent", userAgent.getValue());
            }
            
            // Custom headers are applied after User-Agent, so a header with that name added
            // through addHeader() replaces the default value.
            if (null != requestHeaders) {
                String key;
                Enumeration<String> iterator = this.requestHeaders.keys();
                while (iterator.hasMoreElements()) {
                    key = iterator.nextElement();
                    connection.setRequestProperty(key, requestHeaders.get(key));
                }
            }
            
            if (null != fileParts && fileParts.length > 0) {
                // The header boundary omits the two leading dashes that buildRequestBody() adds to
                // each delimiter line.
                contentType = "multipart/form-data; boundary=---------7d4a6d158c9";
                connection.setRequestProperty("Content-Type", contentType);
            }

            connection.setDoInput(true);

            if (method == HttpMethod.POST) {
                connection.setDoOutput(true);
                out = connection.getOutputStream();
                out.write(buildRequestBody());
            }

            // Failures that occur before this point leave responseCode at 0, which the error
            // handlers below report as -1.
            responseCode = connection.getResponseCode();
            this.responseMessage = connection.getResponseMessage();

            if (connection.getHeaderFields() != null) {
                // A null key stands for the status line and is skipped. Names are stored in lower
                // case so that isGzipped() can look them up, and each name keeps one value.
                for (String keyname : connection.getHeaderFields().keySet()) {
                    if (keyname != null) {
                        String values = connection.getHeaderField(keyname);

                        if (values != null) {
                            keyname = keyname.toLowerCase(Locale.ENGLISH);
                            responseHeaders.put(keyname, values);
                        }
                    }

                }
            }

            in = new BufferedInputStream(connection.getInputStream());

            // Needs the headers collected above, so it must stay after the header loop.
            if (isGzipped()) {
                in = new GZIPInputStream(in);
            }

            int b;
            byte[] buffer = new byte[1024 * 4];
            while ((b = in.read(buffer)) != -1) {
                buf.write(buffer, 0, b);
            }

            responseBody = buf.toByteArray();
            
            // If onSuccess throws, the catch below also calls onError2, so a listener can receive
            // both callbacks.
            if (null != listener && !cancelled) {
                listener.onSuccess(responseBody);
            }
        } catch (Exception e) {
            if(null != listener && !cancelled){
                // The exception is wrapped in an HttpError that carries the status code, or -1,
                // and the final URL, including any appended GET query.
                listener.onError2(new HttpError(responseCode > 0 ? responseCode : -1, e)
                        .setUrl(url.toString()));
            }
        } catch (OutOfMemoryError e) {
            // Out-of-memory errors are caught as well, while reading a large body, for example,
            // and passed to onError2 wrapped in an Exception.
            LogUtils.printStackTrace(e);
            if (null != listener && !cancelled) {
                listener.onError2(new HttpError(responseCode > 0 ? responseCode : -1, new Exception(e))
                        .setUrl(url.toString()));
            }
        } finally {
            // onFinish comes after onSuccess or onError2 unless the request was cancelled. The
            // streams and connection are released whatever the outcome.
            if(null != listener && !cancelled){
                listener.onFinish();
            }

            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                    LogUtils.printStackTrace(ignored);
                }
            }

            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                    LogUtils.printStackTrace(ignored);
                }
            }

            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    public void run() {
        // Runs the network work at Android's background priority so it competes less with the UI
        // thread.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        // release must be set before makeRequest() reads it, because it picks the certificate
        // asset and the HTTPS setup.
        release = "https://www.parts-market.example".equals("https://www.parts-market.example");
        makeRequest();
    }

    /**
     * Sets the User Agent for this instance.
     * 
     * @param userAgent Value representing the User Agent String for this class
     *            instance
     */
    public void setUserAgent(UserAgent userAgent) {
        this.userAgent = userAgent;
    }

    public void setUserAgent(String userAgent) {
        setUserAgent(new UserAgent(userAgent));
    }

    /**
     * Returns this so the call can be chained before start().
     */
    public HttpThread setListener(HttpCallback listener) {
        this.listener = listener;
        return this;
    }

    public void setMethod(HttpMethod method) {
        this.method = method;
    }

    public void addHeader(HttpHeader header) {
        // Headers with a null name are ignored. A null value removes any earlier header with that
        // name, since Hashtable does not accept null values.
        if (null != header && null != header.getName()) {
            if (null == header.getValue()) {
                this.requestHeaders.remove(header.getName());
            } else {
                this.requestHeaders.put(header.getName(), header.getValue());
            }
        }
    }

    public void addHeader(String name, String value) {
        this.addHeader(new HttpHeader(name, value));
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public int getConnectTimeout() {
        // Zero or negative values give the 10000 ms default.
        return this.connectTimeout > 0 ? this.connectTimeout : 10000;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public int getReadTimeout() {
        // Zero or negative values give the 30000 ms default.
        return this.readTimeout > 0 ? this.readTimeout : 30000;
    }

    /**
     * A shared instance whose run() does nothing, so starting it sends no request and makes no
     * callbacks.
     */
    public static final HttpThread EMPTY = new HttpThread() {
        @Override
        public void run() {

        }
    };
}
