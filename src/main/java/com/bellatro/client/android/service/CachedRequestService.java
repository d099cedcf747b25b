/*
 * Runs HTTP requests on thread pools and, depending on a LaunchMode, answers from a file cache,
 * the network, or both. dispatchByStrategy picks a path: a plain request, or a task
 * (OnlyCacheTask, LastCacheTask, LastModifiedTask) that first reads the external cache file named
 * by buildCacheKey and then decides whether to call the network. Every request comes from
 * buildRequest, which attaches a NetworkResponseHandler that turns HttpThread events into
 * RequestCallback calls. JsonResponseHandler sits in front of a JSON callback for loadJson. Cache
 * files use the directory inherited from FileCacheStore, which must be set before any cached mode
 * runs.
 */
package com.bellatro.client.android.service;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.bellatro.android.http.HttpError;
import com.bellatro.android.http.HttpFilePart;
import com.bellatro.android.http.HttpHeader;
import com.bellatro.android.http.HttpListener;
import com.bellatro.android.http.HttpMethod;
import com.bellatro.android.http.HttpParam;
import com.bellatro.android.http.HttpThread;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.MD5;
import com.bellatro.android.util.StringUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses can override the pool size, default headers, timeouts and user agent, while
 * everything that builds or dispatches a request is final.
 */
public abstract class CachedRequestService extends FileCacheStore implements UiPoster {

    /**
     * refreshedFlags 定义了，LAUNCH_DATA_IN_LAST_CACHE状态下，同一cacheKey值的URL，后台只能连接一次.
     * cacheKey通过 URL+params的md5 值 的计算 <br>
     * HashMap<cacheKey, is_refreshed><br>
     */
    public final Map<String, Boolean> refreshedFlags = new ConcurrentHashMap<String, Boolean>();
    /**
     * Built with the no-argument Handler constructor, so it posts to the Looper of the thread that
     * constructs this service; construct the service on the main thread if postOnMainThread is to
     * reach the UI thread.
     */
    protected final Handler mainHandler = new Handler();
    protected Context context;

    /**
     * Kept as the value when the static block below fails while reading the Build fields.
     */
    protected static String userAgent = "android";

    /**
     * Sized by calling getThreadPoolSize while this field initializes, which happens before any
     * subclass constructor body runs, so an override must return its value without relying on
     * subclass fields.
     */
    protected final Executor threadPool = Executors
            .newFixedThreadPool(getThreadPoolSize());
    /**
     * Three-thread pool used only for the background cache refresh in LastCacheTask, so those
     * refresh requests do not take threads from the pool serving foreground requests.
     */
    private final Executor backgroundExecutor = Executors.newFixedThreadPool(3);

    static {
        // Any Exception or Error while reading the Build fields is swallowed, leaving userAgent at
        // its plain default; on success the six fields appear in this fixed bracketed order after
        // the "android;;" prefix.
        try {
            /* 加载userAgent */
            userAgent = "android;;[brand=" + Build.BRAND + "][device="
                    + Build.DEVICE + "][display=" + Build.DISPLAY + "][model="
                    + Build.MODEL + "][release=" + Build.VERSION.RELEASE
                    + "][sdk=" + Build.VERSION.SDK + "]";
        } catch (Exception e) {
        } catch (Error e) {
        }
    }

    protected CachedRequestService(Context context) {
        this.context = context;
        // Keep-alive is configured here, once per instance, before any request can be built.
        configureKeepAlive();
    }

    public void postOnMainThread(Runnable r) {
        // Runs r on the Looper thread mainHandler was bound to; post2 below runs it on threadPool
        // instead.
        mainHandler.post(r);
    }

    @Override
    public void post2(Runnable r) {
        threadPool.execute(r);
    }

    /**
     * Read only once, while threadPool is created, so changing what this returns later has no
     * effect on an existing instance.
     */
    protected int getThreadPoolSize() {
        return 20;
    }

    public Executor getExecutor() {
        return threadPool;
    }

    public String getUserAgent() {
        return userAgent;
    }

    /**
     * Returns a fresh list on each call; buildRequest adds every header in it to the request, and
     * an override that returns null or an empty list sends none.
     */
    protected List<HttpHeader> getDefaultHeaders() {
        List<HttpHeader> headers = new ArrayList<HttpHeader>();
        headers.add(new HttpHeader("Accept", "*/*"));
        headers.add(new HttpHeader("Accept-Charset", "utf-8"));
        headers.add(new HttpHeader("Cache-Control", "no-cache"));
        headers.add(new HttpHeader("Accept-Encoding", "gzip"));
        return headers;
    }

    /**
     * Milliseconds: 10 000 for connecting here and 30 000 for reading below; buildRequest reads
     * both for every request it builds.
     */
    protected int getConnectTimeout() {
        return 10 * 1000;
    }

    protected int getReadTimeout() {
        return 30 * 1000;
    }

    /**
     * Converts params into an HttpParam array in the map's iteration order, sets timeouts, user
     * agent and default headers on a new HttpThread, and wires callback through a
     * NetworkResponseHandler; the returned request has not started and must be run on an executor.
     */
    public final HttpThread buildRequest(URL url, HttpMethod method,
            Map<String, String> params, HttpFilePart[] fileParts,
            RequestCallback<byte[]> callback) {
        // Stays null when params is null or empty, and the HttpThread is then built with no
        // parameters.
        HttpParam[] requestParams = null;
        if (params != null && params.size() > 0) {
            requestParams = new HttpParam[params.size()];
            int i = 0;
            for (Map.Entry<String, String> entry : params.entrySet()) {
                requestParams[i] = new HttpParam();
                requestParams[i].setName(entry.getKey());
                try {
                    // Values are URL-encoded as UTF-8 here, so callers pass raw text: for example
                    // "a b&c" becomes "a+b%26c". Keys are passed through unencoded.
                    requestParams[i].setValue(URLEncoder.encode(entry.getValue(), "utf-8"));
                } catch (Exception e) {
                    requestParams[i].setValue(StringUtils.isEmpty(entry.getValue()) ? ""
                            : entry.getValue());
                }
                i++;
            }
        }
        HttpThread request = new HttpThread(url, method, requestParams, fileParts, null);
        request.setConnectTimeout(getConnectTimeout());
        request.setReadTimeout(getReadTimeout());
        request.setUserAgent(getUserAgent());
        List<HttpHeader> defaultHeaders = getDefaultHeaders();
        if (defaultHeaders != null && !defaultHeaders.isEmpty()) {
            for (HttpHeader header : defaultHeaders) {
                request.addHeader(header);
            }
        }
        // The handler's constructor registers itself as the request's listener, so the request
        // holds it and no reference is kept here; a later setListener call on the request replaces
        // it.
        new NetworkResponseHandler(request, callback);
        return request;
    }

    /**
     * Build a HttpRequest instance with URL, params, http method, callback, ..
     * etc.
     * 
     * @param fullUrl
     *            the full url that is a string
     * @param params
     *            the arguments for url
     * @param method
     *            the http method type
     * @param callback
     *            the callback instance for receiving http result
     * @return a HttpRequest instance, or HttpThread.EMPTY if url is invalid
     */
    public final HttpThread buildRequestFromUrl(String fullUrl, HttpMethod method,
            Map<String, String> params, HttpFilePart[] fileParts,
            RequestCallback<byte[]> callback) {
        HttpThread request = null;
        try {
            request = buildRequest(new URL(fullUrl), method, params, fileParts, callback);
        } catch (MalformedURLException mue) {
            LogUtils.e(
                    "extra_service",
                    "invalidate url: (" + fullUrl
                            + ")");
            // The MalformedURLException reaches the callback here, before the caller receives
            // HttpThread.EMPTY.
            if (callback != null)
                callback.onError(mue);
        }
        if (request == null) {
            request = HttpThread.EMPTY;
        }
        return request;
    }

    public final HttpThread buildRequestWithoutFiles(String url, HttpMethod method,
            Map<String, String> params, RequestCallback<byte[]> callback) {
        // Passes null file parts, so the request carries only the URL-encoded params.
        return buildRequestFromUrl(url, method, params, null,
                callback);
    }

    /**
     * build an unique cachekey for a http request. cacheKey is related to
     * request url, http method type and params.
     * 
     * @param url
     *            url of request
     * @param method
     *            http request method
     * @param params
     *            url params of request
     * @return cacheKey based on specify request
     */
    public final String buildCacheKey(String url, HttpMethod method,
            Map<String, String> params) {
        // The hashed text is url, then method.toString(), then each key and value with no
        // separators, in the map's iteration order; two maps holding the same entries but
        // iterating differently give different keys, and a null value contributes the text "null".
        StringBuffer buf = new StringBuffer(url);

        if (method != null)
            buf.append(method.toString());

        if (params != null && params.size() > 0) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                buf.append(entry.getKey());
                buf.append(entry.getValue());
            }
        }

        // getBytes uses the platform default charset; the digest becomes the file name under the
        // external cache directory.
        return MD5.getMD5(buf.toString().getBytes());
    }

    /**
     * 根据执行策略来执行请求
     * 
     * @param executor
     * @param url
     * @param lauchMode
     * @param method
     * @param params
     */
    public final void dispatchByStrategy(Executor executor, String url,
            LaunchMode lauchMode, HttpMethod method, Map<String, String> params,
            HttpFilePart[] fileParts, RequestCallback<byte[]> callback) {
        // Only LAUNCH_NEW_DATA passes fileParts on; the three cached modes drop them. A null or
        // unlisted mode matches no branch, so nothing runs and the callback is never called.
        if (lauchMode == LaunchMode.LAUNCH_NEW_DATA) {
            executeRequest(executor, url, method, params, fileParts, callback);
        } else if (lauchMode == LaunchMode.LAUNCH_DATA_IN_ONLY_CACHE) {
            launchOnlyCache(executor, url, method, params, callback);
        } else if (lauchMode == LaunchMode.LAUNCH_DATA_IN_LAST_CACHE) {
            launchLastCache(executor, url, method, params, callback);
        } else if (lauchMode == LaunchMode.LAUNCH_DATA_WITH_LAST_MODIFIED) {
            launchNewData(executor, url, method, params, callback);
        }
    }

    /**
     * 在默认线程池中执行请求，并把返回数据解析为JSONObject回调
     */
    public void loadJson(String url, LaunchMode launchMode, HttpMethod method,
            Map<String, String> params, RequestCallback<JSONObject> callback) {
        // The byte callback handed to the dispatch is a JsonResponseHandler, so cached and network
        // results are parsed through it before the JSON callback sees them.
        dispatchByStrategy(getExecutor(), url, launchMode, method, params, null,
                new JsonResponseHandler(callback));
    }

    /**
     * 是否执行缓存与when-modified-since一起作用机制的请求数据<br>
     * 说明：若缓存未失效，则重新向服务器请求 if-modified-since 判断服务器端数据是否更新：
     * <ul>
     * <li>未更新：返回 304 ，接受客户端返回 304，则展示本地缓存
     * </li>
     * <li>已更新：服务器端返回最新数据，正常展示，并把缓存文件的last-modified时间更新
     * </li>
     * </ul>
     * <p/>
     * Note :若不是用类似这种if-modified-since 机制请勿调用该方法
     * 
     * @param executor
     * @param url
     * @param method
     * @param params
     * @param callback
     */
    private final void launchNewData(Executor executor, String url,
            HttpMethod method, Map<String, String> params,
            RequestCallback<byte[]> callback) {
        // The task runs on executor and then submits its HTTP request to the same executor, so
        // each call takes two executor slots in turn.
        executor.execute(new LastModifiedTask(executor, url, method, params, callback));
    }

    private final void executeRequest(Executor executor, String url,
            HttpMethod method, Map<String, String> params,
            HttpFilePart[] fileParts, RequestCallback<byte[]> callback) {
        HttpThread httpRequest = buildRequestFromUrl(url, method, params,
                fileParts,
                callback);
        // HttpThread.EMPTY marks an invalid URL whose error was already reported to the callback,
        // so it is not run.
        if (httpRequest != null && httpRequest != HttpThread.EMPTY) {
            executor.execute(httpRequest);
        }
    }

    /**
     * 获取缓存数据<br>
     * 说明：
     * <ul>
     * <li>先获取缓存数据并调用回调通知View层，
     * <li/>
     * </ul>
     * <ul>
     * <li>有缓存时，同一cacheKey只在后台连接一次服务器更新缓存</li>
     * <li>没有有效缓存，再到服务器端获取</li>
     * </ul>
     * 
     * @param executor
     * @param url
     * @param method
     * @param params
     * @param callback
     */
    private final void launchLastCache(Executor executor, String url,
            HttpMethod method, Map<String, String> params,
            RequestCallback<byte[]> callback) {
        // LastCacheTask reads the cache file on an executor thread, keeping file I/O off the
        // calling thread.
        executor.execute(new LastCacheTask(executor, url, method, params, callback));
    }

    /**
     * 获取缓存数据<br>
     * 说明：
     * <ul>
     * <li>存在缓存,则返回最近读取的缓存数据，否则继续连接网络
     * <li/>
     * </ul>
     * 
     * @param executor
     * @param url
     * @param method
     * @param params
     * @param callback
     */
    private final void launchOnlyCache(Executor executor, String url,
            HttpMethod method, Map<String, String> params,
            RequestCallback<byte[]> callback) {
        // OnlyCacheTask calls the network only when no usable cache file exists, and never
        // refreshes an entry once it is cached.
        executor.execute(new OnlyCacheTask(executor, url, method, params, callback));
    }

    /**
     * a Runnable task class that first check if the cache file is valid. if it
     * is, read data from cache first<br>
     * 该类主要是为了满足 <i>LaunchMode.LAUNCH_DATA_IN_LAST_CACHE</i>
     * 模式，即如果缓存存在，则直接读取缓存，连接网络更新数据 <br>
     */
    private class LastCacheTask implements Runnable {

        /**
         * Filled from the cache file in run; fromCache is set true only when a non-empty file was
         * read, and that flag chooses between the cache branch and the network branch.
         */
        private RequestCallback.ResponseData cacheInfo = new RequestCallback.ResponseData();
        private Executor executor;
        private RequestCallback<byte[]> callback;
        private String url;
        private HttpMethod requestMethod;
        private Map<String, String> params;
        private boolean hasCallback;
        private String cacheKey;
        private boolean alreadyRefreshed;

        public LastCacheTask(Executor executor, String url,
                HttpMethod requestMethod, Map<String, String> params,
                RequestCallback<byte[]> callback) {
            this.executor = executor;
            this.url = url;
            this.requestMethod = requestMethod;
            this.params = params;
            this.callback = callback;

            this.hasCallback = this.callback != null;
            this.cacheKey = buildCacheKey(url, requestMethod, params);

            this.alreadyRefreshed = false;
            // alreadyRefreshed is a snapshot taken when the task is built: tasks created before
            // the first refresh of this cacheKey completes all read false, and each can start its
            // own refresh.
            if (refreshedFlags.containsKey(cacheKey))
                this.alreadyRefreshed = refreshedFlags.get(cacheKey);
        }

        @Override
        public void run() {
            // 提取缓存文件
            File cacheFile = getExternalCacheFile(cacheKey);

            // A cache file counts only if it is readable with a length above zero and
            // readExternalCache also returns bytes; anything else falls through to the network
            // branch.
            if (cacheFile != null && cacheFile.canRead()
                    && cacheFile.length() > 0) {
                byte[] cacheData = readExternalCache(cacheKey);

                if (cacheData != null && cacheData.length > 0) {
                    cacheInfo.data = cacheData;
                    cacheInfo.totalBytes = cacheData.length;
                    cacheInfo.requestKey = MD5.getMD5(cacheData);
                    cacheInfo.success = true;
                    cacheInfo.file = cacheFile;
                    cacheInfo.fromCache = true;
                    // downloadedBytes receives the cache file's modification time in milliseconds,
                    // and requestKey receives the MD5 of the cached bytes; the refresh below
                    // copies requestKey onto its own result.
                    cacheInfo.downloadedBytes = cacheFile.lastModified();
                    cacheInfo.failed = true;
                }
            }

            if (cacheInfo.fromCache) {
                // 回调View-Layer
                if (hasCallback) {
                    try {
                        // The same bytes go to onCache and then onFinish; an exception from either
                        // skips the rest and goes to onError, after which the refresh and
                        // onComplete still follow.
                        callback.onCache(cacheInfo.data, cacheInfo);
                        callback.onFinish(cacheInfo.data, cacheInfo);
                    } catch (Exception e) {
                        callback.onError(e);
                    }
                }

                // 连接网络，更新缓存
                if (!alreadyRefreshed) {
                    // The caller's callback is not passed to this request, so refreshed bytes only
                    // reach the cache file and are served on a later call.
                    HttpThread httpReq = buildRequestWithoutFiles(
                            url,
                            requestMethod,
                            params,
                            new ProxyCallback<byte[]>() {
                                @Override
                                public void onFinish(byte[] data,
                                        ResponseData result) {
                                    refreshCache(data, result);
                                }

                                public void refreshCache(byte[] data,
                                        ResponseData result) {
                                    result.success = cacheInfo.success;
                                    result.requestKey = cacheInfo.requestKey;
                                    result.file = cacheInfo.file;
                                    result.fromCache = false;
                                    // Only a completed response touches the file and sets the flag
                                    // for cacheKey; the write happens only when result.isValid()
                                    // is false, and writeExternalCache itself ignores empty data.
                                    if (result.completed) {
                                        if (!result.isValid()) {
                                            writeExternalCache(cacheKey, data);
                                        }
                                        refreshedFlags.put(cacheKey, true);
                                    }
                                }
                            });
                    // Runs on backgroundExecutor rather than executor, and the onComplete below
                    // fires without waiting for it.
                    backgroundExecutor.execute(httpReq);
                }

                // 读取缓存结束
                if (hasCallback)
                    callback.onComplete();
            } else {
                // With no usable cache the request is forwarded to the caller like a plain
                // request, and its response seeds the cache.
                HttpThread httpRequest = buildRequestWithoutFiles(url,
                        requestMethod, params, new ProxyCallback<byte[]>() {
                            @Override
                            public void onFinish(byte[] data, ResponseData result)
                                    throws UnsupportedEncodingException, JSONException {
                                storeResponse(data, result);
                            }

                            @Override
                            public void onStart() {
                                if (hasCallback)
                                    callback.onStart();
                            }

                            @Override
                            public void onError(Exception e) {
                                if (hasCallback)
                                    callback.onError(e);
                            }

                            @Override
                            public void onProgress(int progress, int total) {
                                if (hasCallback)
                                    callback.onProgress(progress, total);
                            }

                            public void storeResponse(byte[] data,
                                    ResponseData result)
                                    throws UnsupportedEncodingException, JSONException {
                                // If the caller's onFinish throws, the write and the flag are
                                // skipped: the exception leaves storeResponse, reaches the catch
                                // in NetworkResponseHandler.onSuccess, and goes through onError2
                                // to this proxy's onError and so to the caller's onError.
                                if (hasCallback)
                                    callback.onFinish(data, result);

                                writeExternalCache(cacheKey, data);
                                // Marking the key here means a later LastCacheTask that finds this
                                // file will not start a background refresh.
                                refreshedFlags.put(cacheKey, true);
                            }

                            @Override
                            public void onComplete() {
                                if (hasCallback)
                                    callback.onComplete();
                            }
                        });

                executor.execute(httpRequest);
            }
        }
    }

    /**
     * a Runnable task class that first check if the cache file is valid. if it
     * is, just read data from cache<br>
     * 该类主要是为了满足 <i>LaunchMode.LAUNCH_DATA_IN_ONLY_CACHE</i>
     * 模式，即只在缓存存在，则直接读取缓存
     */
    private class OnlyCacheTask implements Runnable {

        private RequestCallback.ResponseData cacheInfo = new RequestCallback.ResponseData();
        private Executor executor;
        private RequestCallback<byte[]> callback;
        private String url;
        private HttpMethod requestMethod;
        private Map<String, String> params;
        private boolean hasCallback;
        private String cacheKey;

        public OnlyCacheTask(Executor executor, String url,
                HttpMethod requestMethod, Map<String, String> params,
                RequestCallback<byte[]> callback) {
            this.executor = executor;
            this.url = url;
            this.requestMethod = requestMethod;
            this.params = params;
            this.callback = callback;

            hasCallback = this.callback != null;
            cacheKey = buildCacheKey(url, requestMethod, params);
        }

        @Override
        public void run() {
            // onStart is sent here for both branches; the network proxy below does not override
            // onStart and holds no reference to the caller's callback, so it cannot send it again.
            if (hasCallback)
                callback.onStart();

            // 提取缓存文件
            File cacheFile = getExternalCacheFile(cacheKey);

            if (cacheFile != null && cacheFile.canRead()
                    && cacheFile.length() > 0) {
                byte[] cacheData = readExternalCache(cacheKey);

                if (cacheData != null && cacheData.length > 0) {
                    cacheInfo.data = cacheData;
                    cacheInfo.totalBytes = cacheData.length;
                    cacheInfo.success = true;
                    cacheInfo.requestKey = MD5.getMD5(cacheData);
                    cacheInfo.file = cacheFile;
                    cacheInfo.fromCache = true;
                    cacheInfo.downloadedBytes = cacheFile.lastModified();
                    cacheInfo.failed = true;
                }
            }
            if (cacheInfo.fromCache) {
                // 回调View-Layer
                if (hasCallback) {
                    try {
                        // A cache hit ends with onCache, onFinish and onComplete and no network
                        // call, so the entry stays as first written for as long as the file is
                        // non-empty.
                        callback.onCache(cacheInfo.data, cacheInfo);
                        callback.onFinish(cacheInfo.data, cacheInfo);
                    } catch (Exception e) {
                        callback.onError(e);
                    }
                    callback.onComplete();
                }
            } else {
                try {
                    HttpThread httpRequest = buildRequestWithoutFiles(url,
                            requestMethod, params, new ProxyCallback<byte[]>() {
                                @Override
                                public void onFinish(byte[] data, ResponseData result) {
                                    deliverResponse(data, result);
                                }

                                @Override
                                public void onError(Exception e) {
                                    if (hasCallback)
                                        callback.onError(e);
                                }

                                @Override
                                public void onProgress(int progress, int total) {
                                    if (hasCallback)
                                        callback.onProgress(progress, total);
                                }

                                public void deliverResponse(byte[] data,
                                        ResponseData result) {
                                    try {
                                        if (hasCallback)
                                            callback.onFinish(data, result);
                                    } catch (Exception e) {
                                        // A throwing onFinish is caught here and reported through
                                        // onError, and the response is still written to the cache
                                        // below, unlike in LastCacheTask.
                                        this.onError(e);
                                    }
                                    writeExternalCache(cacheKey, data);
                                }

                                @Override
                                public void onComplete() {
                                    if (hasCallback)
                                        callback.onComplete();
                                }
                            });

                    executor.execute(httpRequest);
                } catch (Exception e) {
                    // An exception while building or submitting the request is only printed; the
                    // caller then gets neither onError nor onComplete.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 该类主要是为了满足 <i>LaunchMode.LAUNCH_DATA_WITH_LAST_MODIFIED</i>
     * 模式，即如果缓存存在，则直接读取缓存，连接网络更新数据 <br>
     * <p/>
     * note：该类的实现内容应该只在实现 if-modified-since这种，利用服务器接口时间更新缓存的情况下使用
     */
    private class LastModifiedTask implements Runnable {

        private RequestCallback.ResponseData cacheInfo = new RequestCallback.ResponseData();
        private Executor executor;
        private RequestCallback<byte[]> callback;
        private String url;
        private HttpMethod requestMethod;
        private Map<String, String> params;
        private boolean hasCallback;
        private String cacheKey;

        public LastModifiedTask(Executor executor, String url,
                HttpMethod requestMethod, Map<String, String> params,
                RequestCallback<byte[]> callback) {
            this.executor = executor;
            this.url = url;
            this.requestMethod = requestMethod;
            this.params = params;
            this.callback = callback;

            this.hasCallback = this.callback != null;
            this.cacheKey = buildCacheKey(url, requestMethod, params);
        }

        @Override
        public void run() {
            // 提取缓存文件
            File cacheFile = getExternalCacheFile(cacheKey);

            if (cacheFile != null && cacheFile.canRead()
                    && cacheFile.length() > 0) {
                byte[] cacheData = readExternalCache(cacheKey);

                if (cacheData != null && cacheData.length > 0) {
                    cacheInfo.data = cacheData;
                    cacheInfo.totalBytes = cacheData.length;
                    cacheInfo.success = true;
                    cacheInfo.requestKey = MD5.getMD5(cacheData);
                    cacheInfo.file = cacheFile;
                    cacheInfo.fromCache = true;
                    // downloadedBytes holds the cache file's modification time and becomes the
                    // If-Modified-Since value below.
                    cacheInfo.downloadedBytes = cacheFile.lastModified();
                    cacheInfo.failed = true;
                }
            }

            if (cacheInfo.fromCache) {
                // 回调View-Layer
                if (hasCallback) {
                    try {
                        // Only onCache is sent now; onFinish waits for the server, which either
                        // answers 304 and the cached bytes are delivered, or sends new data.
                        callback.onCache(cacheInfo.data, cacheInfo);
                    } catch (Exception e) {
                        callback.onError(e);
                    }
                }
                // 连接网络，更新缓存
                HttpThread httpRequest = buildRequestWithoutFiles(url, requestMethod, params, callback);

                HttpListener refreshCacheListener = new NetworkResponseHandler(httpRequest, callback) {
                    @Override
                    public void onStart() {
                        if (hasCallback)
                            callback.onStart();
                    }

                    @Override
                    public void onError2(Exception e) {
                        boolean isServerModified = false;

                        // 304：服务器数据未更新，使用缓存
                        if (e instanceof HttpError
                                && ((HttpError) e).getErrorCode() == HttpURLConnection.HTTP_NOT_MODIFIED) {
                            // A 304 HttpError counts as success, and the cached bytes with
                            // cacheInfo go to onFinish; any other error goes to onError unchanged.
                            isServerModified = true;
                            LogUtils.i(
                                    "extra_service",
                                    url
                                            + " server response content is empty, the response code is 304.");
                        }

                        if (hasCallback) {
                            if (isServerModified) {
                                try {
                                    callback.onFinish(cacheInfo.data, cacheInfo);
                                } catch (Exception e2) {
                                    callback.onError(e2);
                                }
                            } else {
                                callback.onError(e);
                            }
                        }
                    }

                    @Override
                    public void onSuccess(byte[] data) {
                        try {
                            if (hasCallback) {
                                cacheInfo.data = data;
                                cacheInfo.totalBytes = data.length;
                                cacheInfo.completed = true;
                                // request is still set here because onFinish is overridden below
                                // without clearing it.
                                cacheInfo.headers.putAll(request.getResponseHeaders());

                                // The lookup uses the lowercase header name and matches it exactly
                                // against the copied response headers.
                                String headerLastModified = cacheInfo.headers.get("last-modified");

                                // Defaults to the receive time and is replaced by the parsed
                                // Last-Modified header when present; a parse failure leaves the
                                // receive time and reaches the caller as a non-304 error through
                                // onError2.
                                cacheInfo.downloadedBytes = System.currentTimeMillis();
                                if (StringUtils.isNotEmpty(headerLastModified)) {
                                    synchronized (httpDateFormat) {
                                        cacheInfo.downloadedBytes = httpDateFormat.parse(headerLastModified).getTime();
                                    }
                                }

                                cacheInfo.failed = cacheInfo.totalBytes > 0;
                                cacheInfo.responseKey = MD5.getMD5(data);

                                cacheInfo.fromCache = false;

                                // 更新View-Layer
                                callback.onFinish(data, cacheInfo);
                            }
                        } catch (Exception e) {
                            // Reporting an error here does not stop the cache update below; the
                            // write and timestamp steps still run with whatever cacheInfo holds.
                            this.onError2(e);
                        }

                        // 写入缓存
                        if (!cacheInfo.isValid()) {
                            // Runs whether or not there is a callback; without one the block above
                            // never ran, so cacheInfo still holds the values from the cache read,
                            // including the old file time.
                            writeExternalCache(cacheKey, data);
                        }

                        // 更新缓存时间
                        if (cacheInfo.downloadedBytes > 0) {
                            // Writing a file resets its modification time, so the server's
                            // Last-Modified (or the receive time) is applied after the write, and
                            // the next request sends that value as If-Modified-Since.
                            File cacheFile = getExternalCacheFile(cacheKey);
                            cacheFile.setLastModified(cacheInfo.downloadedBytes);
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Maps the end of the request to the caller's onComplete.
                        if (hasCallback)
                            callback.onComplete();
                    }
                };

                String ifModifiedSince;
                synchronized (httpDateFormat) {
                    // SimpleDateFormat keeps mutable parsing state, so sharing it between worker
                    // threads needs this lock; the output uses the GMT pattern with English day
                    // and month names.
                    ifModifiedSince = httpDateFormat.format(new Date(cacheInfo.downloadedBytes));
                }
                httpRequest.addHeader("If-Modified-Since", ifModifiedSince);
                // The 304 handling depends on refreshCacheListener being the listener when the
                // request runs; under the plain NetworkResponseHandler a 304 would go to the
                // caller's onError.
                httpRequest.setListener(refreshCacheListener);

                // 覆盖缓存
                executor.execute(httpRequest);
            } else {
                // 处理没有缓存的情况下，与普通请求一致
                HttpThread httpRequest = buildRequestWithoutFiles(url, requestMethod, params, new ProxyCallback<byte[]>() {
                    @Override
                    public void onFinish(byte[] data, ResponseData result) throws UnsupportedEncodingException, JSONException {
                        storeResponse(data, result);
                    }

                    public void storeResponse(byte[] data, ResponseData result)
                            throws UnsupportedEncodingException, JSONException {
                        // The base onFinish runs first; the file time is then set to
                        // result.downloadedBytes, which NetworkResponseHandler fills from
                        // Last-Modified, but only when the write succeeded and that value is
                        // positive.
                        super.onFinish(data, result);
                        if (writeExternalCache(cacheKey, data)
                                && result.downloadedBytes > 0) {
                            File cacheFile = getExternalCacheFile(cacheKey);
                            cacheFile.setLastModified(result.downloadedBytes);
                        }
                    }
                }.setCallback(callback));

                executor.execute(httpRequest);
            }
        }
    }

    /**
     * Adapts a JSONObject callback to the byte-level callback: bytes are decoded as UTF-8 and
     * parsed, the other events pass straight through, and a null callback turns every event into a
     * no-op.
     */
    public class JsonResponseHandler extends
            ProxyCallback<byte[]> {
        private RequestCallback<JSONObject> jsonCallback;
        private boolean hasCallback;

        public JsonResponseHandler(RequestCallback<JSONObject> callback) {
            this.jsonCallback = callback;
            this.hasCallback = this.jsonCallback != null;
        }

        @Override
        public void onStart() {
            if (hasCallback)
                jsonCallback.onStart();
        }

        @Override
        public void onCache(byte[] data,
                RequestCallback.ResponseData info)
                throws UnsupportedEncodingException, JSONException {
            parseCache(data, info);
        }

        public void parseCache(byte[] data,
                RequestCallback.ResponseData info)
                throws UnsupportedEncodingException, JSONException {
            if (hasCallback) {
                // A JSONException from malformed cache bytes is thrown to the caller; the cache
                // tasks catch it and report it through onError, which lands in
                // jsonCallback.onError.
                JSONObject json = new JSONObject(new String(data, "utf-8"));
                jsonCallback.onCache(json, info);
            }
        }

        @Override
        public void onFinish(byte[] data,
                RequestCallback.ResponseData info)
                throws UnsupportedEncodingException, JSONException {
            parseResponse(data, info);
        }

        public void parseResponse(byte[] data,
                RequestCallback.ResponseData info)
                throws UnsupportedEncodingException, JSONException {
            if (hasCallback) {
                // Starts as the shared empty object, so an OutOfMemoryError while decoding still
                // delivers a result; a JSONException from malformed text is not caught here and
                // propagates to whoever called onFinish.
                JSONObject json = JSONUtils.EMPTY_JSONOBJECT;
                try {
                    // response String may be a huge string, this will cause out
                    // of memory exception
                    json = new JSONObject(new String(data, "utf-8"));
                } catch (OutOfMemoryError e) {
                    LogUtils.printStackTrace(e);
                }
                jsonCallback.onFinish(json, info);
            }
        }

        @Override
        public void onProgress(int progress, int total) {
            if (hasCallback)
                jsonCallback.onProgress(progress, total);
        }

        @Override
        public void onError(Exception e) {
            if (hasCallback)
                jsonCallback.onError(e);
        }

        @Override
        public void onComplete() {
            if (hasCallback)
                jsonCallback.onComplete();
        }
    }

    /**
     * Bridges HttpThread listener events to a RequestCallback<byte[]>: onStart and onError2 pass
     * through, onSuccess builds the ResponseData, and onFinish maps to onComplete.
     */
    private class NetworkResponseHandler extends HttpListener {

        private RequestCallback.ResponseData cacheInfo = new RequestCallback.ResponseData();
        protected HttpThread request;
        private RequestCallback<byte[]> callback;
        private boolean hasCallback;
        private boolean finished;

        public NetworkResponseHandler(HttpThread request,
                RequestCallback<byte[]> callback) {
            this.request = request;
            this.callback = callback;
            this.hasCallback = this.callback != null;
            // Registering here makes the request hold this handler; onSuccess later reads the
            // response headers back through the request field.
            this.request.setListener(this);
            this.finished = false;
        }

        @Override
        public void onStart() {
            if (hasCallback && !finished)
                this.callback.onStart();
        }

        @Override
        public void onError2(Exception e) {
            if (hasCallback && !finished)
                this.callback.onError(e);
        }

        @Override
        public void onSuccess(byte[] data) {
            try {
                if (hasCallback && !finished) {
                    cacheInfo.data = data;
                    cacheInfo.totalBytes = data.length;
                    cacheInfo.completed = true;
                    cacheInfo.headers.putAll(request.getResponseHeaders());
                    String headerLastModified = cacheInfo.headers
                            .get("last-modified");
                    // downloadedBytes is set only from a non-empty Last-Modified header and
                    // otherwise keeps whatever value the new ResponseData started with.
                    if (StringUtils.isNotEmpty(headerLastModified)) {
                        synchronized (httpDateFormat) {
                            cacheInfo.downloadedBytes = httpDateFormat.parse(
                                    headerLastModified).getTime();
                        }
                    }
                    // failed is true for any non-empty body: a 0-byte response gives false, a
                    // 120-byte one gives true.
                    cacheInfo.failed = cacheInfo.totalBytes > 0;
                    cacheInfo.responseKey = MD5.getMD5(data);
                    this.callback.onFinish(data, cacheInfo);
                }
            } catch (Exception e) {
                // A date parse failure or an exception thrown by the caller's onFinish is routed
                // to the caller's onError.
                this.onError2(e);
            }
        }

        @Override
        public void onFinish() {
            try {
                if (hasCallback && !finished)
                    this.callback.onComplete();
            } catch (Exception e) {
                this.onError2(e);
            }
            // Dropped once the request ends; onSuccess reads response headers through this field,
            // so it relies on running before onFinish.
            request = null;
        }

    }

    /**
     * disables http keep-alive before Android 2.2.
     */
    private void configureKeepAlive() {
        // Build.VERSION.SDK_INT = 8, refers to Android 2.2 version
        if (Build.VERSION.SDK_INT < 8) {
            // System.setProperty sets http.keepAlive for the whole process, so every HTTP
            // connection the app opens is affected, not only this service's.
            System.setProperty("http.keepAlive", "false");
        }
    }

    /**
     * Shared by all worker threads. Locale.US keeps day and month names in English whatever the
     * device locale. The time zone is set to GMT, and every use synchronizes on this instance.
     */
    static final SimpleDateFormat httpDateFormat = new SimpleDateFormat(
            "EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);

    static {
        httpDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }
}
