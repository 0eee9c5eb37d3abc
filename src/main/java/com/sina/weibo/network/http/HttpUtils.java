/*
 * Sends one HTTP GET or POST request over a freshly built Apache HttpClient and returns the body
 * as a string, the result of a stream callback, or the result of a response callback. Each public
 * request method first checks the background-data flag and the force/request-type pair. It then
 * URL-encodes the key=value pairs already in the URL query, builds the body (query string,
 * multipart form or raw string) and passes the request to one of three execute helpers. Those
 * helpers share one static Timer that aborts a request still running after 120 seconds, and they
 * report the request and response to TrafficMonitor. They also retry once on NullPointerException
 * and shut down the client's connection manager at the end, so a client is not reused after its
 * request. Client setup picks a proxy from the network type and from APN data that getProxyInfo
 * reads from telephony content providers, a system property and reflection.
 */
package com.sina.weibo.network.http;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParamBean;

import com.sina.weibo.exception.HttpException;
import com.sina.weibo.network.KeyStoreSocketFactory;
import com.sina.weibo.network.ReflectionHelper;

public class HttpUtils {

    /**
     * Cached by startApnFeature on first use; until then stopApnFeature does nothing.
     */
    private static ConnectivityManager connectivityManager;
    /**
     * Created on first use by getPlatformVersion or by the operator-specific branch of
     * getProxyInfo. startApnFeature uses it without a null check, which works because getProxyInfo
     * calls getPlatformVersion before startApnFeature.
     */
    private static ReflectionHelper reflectionHelper;
    /**
     * Milliseconds. Both client builders use it as the socket read timeout and the connection
     * timeout. It is separate from the fixed 120000 ms abort timer in the execute helpers.
     */
    public static int timeout = 30000;
    public static int longTimeout = 60000;
    /**
     * Socket buffer size in bytes, set on every client; the 512-byte read buffer in
     * executeForString does not depend on it.
     */
    public static int bufferSize = 8192;
    /**
     * The only status executeForString and executeForStream accept; any other, including other 2xx
     * codes such as 204, raises HttpException. executeForCallback does not check it.
     */
    public static int statusOk = 200;
    /**
     * One Timer thread shared by every request in the process. Each execute helper schedules its
     * abort task here, then cancels and purges it so finished tasks do not build up in the queue.
     */
    private static Timer timer = new Timer();
    /**
     * Provider table for the preferred APN; getProxyInfo reads the name and apn columns from its
     * first row.
     */
    static final Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");

    /**
     * Result of getProxyInfo; createHttpClient only reads proxyHost and proxyPort. The generic
     * branch of getProxyInfo stores "" rather than null when there is no system proxy, and port 80
     * when the system port is zero or negative.
     */
    public static class ProxyInfo {
        public String apn;
        public String name;
        public String proxyHost;
        public int proxyPort;

        ProxyInfo() {
        }
    }

    /**
     * Coarse connection class from getNetworkType. NOTHING makes createHttpClient throw, MOBILE
     * turns on the proxy lookup, and WIFI covers every active network type other than mobile.
     */
    public enum NetworkType {
        NOTHING,
        MOBILE,
        WIFI
    }

    /**
     * Pairs a request with a flag that the timeout task reads on the Timer thread. completed is
     * set as soon as execute returns, so once a response has arrived the task no longer aborts,
     * even while the body is still being read.
     */
    private static class AbortableRequest {
        private boolean completed;
        private HttpUriRequest request;

        public AbortableRequest(HttpUriRequest request) {
            this.request = request;
            this.completed = false;
        }
    }

    /**
     * Returns the whole response body as a string. It throws NetworkException when background data is
     * off and the call is not forced, and also when it is forced with any request type other than
     * 902. Only "GET" and "POST" are accepted; they must be uppercase and match exactly.
     */
    public static String requestString(Context context, String url, String method, Bundle params, Bundle headers, int requestType, boolean forceRequest) throws HttpException, NetworkException {
        boolean nextFirst;
        if (forceRequest || TrafficMonitor.backgroundDataEnabled) {
            // only request type 902 may bypass the background data setting
            if (forceRequest && requestType != 902) {
                throw new NetworkException("backgroud data forbidden . permission deny");
            }
            StringBuilder sb = new StringBuilder();
            HttpClient httpClient = url.toLowerCase().startsWith("https") ? createHttpsClient(context) : createHttpClient(context);
            if ("GET".equals(method)) {
                // For GET, buildGetUrl adds params to the query after any pairs already in url,
                // and no body is sent.
                sb.append(buildGetUrl(url, params));
                HttpGet httpGet = new HttpGet(sb.toString());
                if (headers != null && !headers.isEmpty()) {
                    for (String headerName : headers.keySet()) {
                        httpGet.addHeader(headerName, headers.getString(headerName));
                    }
                }
                // executeForString shuts down httpClient before returning, so the client built
                // above serves this request only.
                return executeForString(requestType, httpClient, httpGet, context);
            } else if ("POST".equals(method)) {
                // For POST, params become multipart fields and file parts, so params must not be
                // null here; buildMultipartBody reads its keys without a null check.
                MultipartEntity multipartBody = buildMultipartBody(params);
                String[] urlParts = url.split("\\?");
                if (urlParts.length == 2) {
                    sb.append(urlParts[0]).append("?");
                    String[] pairs = urlParts[1].split("&");
                    boolean first = true;
                    int count = pairs.length;
                    int index = 0;
                    while (index < count) {
                        String pair = pairs[index];
                        String[] keyValue = pair.split("=");
                        if (first) {
                            nextFirst = false;
                        } else {
                            sb.append("&");
                            nextFirst = first;
                        }
                        if (keyValue.length == 2) {
                            sb.append(URLEncoder.encode(keyValue[0])).append("=").append(URLEncoder.encode(keyValue[1]));
                        } else {
                            sb.append(pair);
                        }
                        index++;
                        first = nextFirst;
                    }
                } else {
                    sb.append(url);
                }
                HttpPost httpPost = new HttpPost(sb.toString());
                httpPost.setEntity(multipartBody);
                if (headers != null && !headers.isEmpty()) {
                    for (String headerName : headers.keySet()) {
                        httpPost.addHeader(headerName, headers.getString(headerName));
                    }
                }
                return executeForString(requestType, httpClient, httpPost, context);
            } else {
                throw new HttpException("Invalid HTTP method");
            }
        } else {
            throw new NetworkException("backgroud data forbidden");
        }
    }

    /**
     * Uses the same gate, URL rewriting and body building as requestString, but hands the response
     * stream to streamCallback. The callback must finish reading before it returns, because
     * executeForStream then closes the stream and shuts down the client. A null callback still
     * sends the request and checks the status, then returns null.
     */
    public static Object requestWithStreamCallback(Context context, String url, String method, Bundle params, Bundle headers, int requestType, StreamCallback streamCallback, boolean forceRequest) throws HttpException, NetworkException {
        boolean nextFirst;
        if (forceRequest || TrafficMonitor.backgroundDataEnabled) {
            if (forceRequest && requestType != 902) {
                throw new NetworkException("backgroud data forbidden . permission deny");
            }
            HttpClient httpClient = url.toLowerCase().startsWith("https") ? createHttpsClient(context) : createHttpClient(context);
            StringBuilder sb = new StringBuilder();
            if ("GET".equals(method)) {
                // Same query handling as the GET path of requestString: existing pairs re-encoded,
                // params appended.
                sb.append(buildGetUrl(url, params));
                HttpGet httpGet = new HttpGet(sb.toString());
                if (headers != null && !headers.isEmpty()) {
                    for (String headerName : headers.keySet()) {
                        httpGet.addHeader(headerName, headers.getString(headerName));
                    }
                }
                return executeForStream(requestType, httpClient, httpGet, context, streamCallback);
            } else if ("POST".equals(method)) {
                MultipartEntity multipartBody = buildMultipartBody(params);
                // Same query re-encoding as in requestString; params go into the multipart body,
                // not the URL.
                String[] urlParts = url.split("\\?");
                if (urlParts.length == 2) {
                    sb.append(urlParts[0]).append("?");
                    String[] pairs = urlParts[1].split("&");
                    boolean first = true;
                    int count = pairs.length;
                    int index = 0;
                    while (index < count) {
                        String pair = pairs[index];
                        String[] keyValue = pair.split("=");
                        if (first) {
                            nextFirst = false;
                        } else {
                            sb.append("&");
                            nextFirst = first;
                        }
                        if (keyValue.length == 2) {
                            sb.append(URLEncoder.encode(keyValue[0])).append("=").append(URLEncoder.encode(keyValue[1]));
                        } else {
                            sb.append(pair);
                        }
                        index++;
                        first = nextFirst;
                    }
                } else {
                    sb.append(url);
                }
                HttpPost httpPost = new HttpPost(sb.toString());
                httpPost.setEntity(multipartBody);
                if (headers != null && !headers.isEmpty()) {
                    for (String headerName : headers.keySet()) {
                        httpPost.addHeader(headerName, headers.getString(headerName));
                    }
                }
                return executeForStream(requestType, httpClient, httpPost, context, streamCallback);
            } else {
                throw new HttpException("Invalid HTTP method");
            }
        } else {
            throw new NetworkException("backgroud data forbidden");
        }
    }

    /**
     * Sends body as the raw POST entity. url's query is re-encoded as in requestString and nothing
     * else is added to it. Unlike the other two entry points it uses executeForCallback, which
     * returns whatever onRecvHttpResponse returns and does no status check. The callback must
     * consume the response entity before it returns, since the client is shut down right after.
     */
    public static Object postRawBody(Context context, String url, String body, Bundle headers, int requestType, HttpCallback httpCallback, boolean forceRequest) throws HttpException, NetworkException {
        boolean nextFirst;
        if (forceRequest || TrafficMonitor.backgroundDataEnabled) {
            if (forceRequest && requestType != 902) {
                throw new NetworkException("backgroud data forbidden . permission deny");
            }
            HttpClient httpClient = url.toLowerCase().startsWith("https") ? createHttpsClient(context) : createHttpClient(context);
            StringBuilder sb = new StringBuilder();
            StringEntity stringEntity = null;
            try {
                // The single-argument constructor declares UnsupportedEncodingException, which is
                // rethrown as HttpException.
                stringEntity = new StringEntity(body);
            } catch (UnsupportedEncodingException e) {
                throw new HttpException((Throwable) e);
            }
            // Same query re-encoding as in requestString; with no Bundle parameter, only the pairs
            // already in url end up in the query.
            String[] urlParts = url.split("\\?");
            if (urlParts.length == 2) {
                sb.append(urlParts[0]).append("?");
                String[] pairs = urlParts[1].split("&");
                boolean first = true;
                int count = pairs.length;
                int index = 0;
                while (index < count) {
                    String pair = pairs[index];
                    String[] keyValue = pair.split("=");
                    if (first) {
                        nextFirst = false;
                    } else {
                        sb.append("&");
                        nextFirst = first;
                    }
                    if (keyValue.length == 2) {
                        sb.append(URLEncoder.encode(keyValue[0])).append("=").append(URLEncoder.encode(keyValue[1]));
                    } else {
                        sb.append(pair);
                    }
                    index++;
                    first = nextFirst;
                }
            } else {
                sb.append(url);
            }
            HttpPost httpPost = new HttpPost(sb.toString());
            httpPost.setEntity(stringEntity);
            if (headers != null && !headers.isEmpty()) {
                for (String headerName : headers.keySet()) {
                    httpPost.addHeader(headerName, headers.getString(headerName));
                }
            }
            return executeForCallback(requestType, httpClient, httpPost, context, httpCallback);
        } else {
            throw new NetworkException("backgroud data forbidden");
        }
    }

    /**
     * Runs the request under the 120-second abort timer and returns the whole body, decoded with
     * the platform default charset. A non-200 status throws before the body is read. The full body
     * is buffered in memory, so a large response costs its full size.
     */
    private static String executeForString(int requestType, HttpClient httpClient, HttpUriRequest httpUriRequest, Context context) throws HttpException {
        AbortableRequest abortableRequest = new AbortableRequest(httpUriRequest);
        TimerTask timeoutTask = createTimeoutTask(abortableRequest);
        try {
            HttpResponse response;
            try {
                try {
                    // Starts the 120000 ms (two-minute) abort clock before tracking and sending.
                    // If execute has not returned by then, the task aborts the request, and the
                    // resulting failure comes back out of execute.
                    timer.schedule(timeoutTask, 120000L);
                    TrafficMonitor.getInstance(context).trackRequest(requestType, httpUriRequest);
                    response = httpClient.execute(httpUriRequest);
                    abortableRequest.completed = true;
                } catch (NullPointerException e) {
                    // retry once with a fresh timeout task
                    timeoutTask.cancel();
                    // A cancelled TimerTask cannot be scheduled again, so the retry needs a new
                    // task. The same AbortableRequest and request object are reused.
                    timeoutTask = createTimeoutTask(abortableRequest);
                    timer.schedule(timeoutTask, 120000L);
                    try {
                        TrafficMonitor.getInstance(context).trackRequest(requestType, httpUriRequest);
                        response = httpClient.execute(httpUriRequest);
                        abortableRequest.completed = true;
                    } catch (NullPointerException e2) {
                        // A second NullPointerException ends the call as HttpException; other
                        // runtime exceptions are not caught here.
                        throw new HttpException(e2);
                    } finally {
                        timeoutTask.cancel();
                        timer.purge();
                    }
                }
            } finally {
                // Runs on every path, including after the retry's own finally, so a task may be
                // cancelled twice; cancelling a cancelled task has no effect. purge removes
                // cancelled tasks from the shared timer queue.
                timeoutTask.cancel();
                timer.purge();
            }
            // Tracking comes before the status check, so responses with a rejected status are
            // still recorded.
            TrafficMonitor.getInstance(context).trackResponse(requestType, response);
            StatusLine statusLine = response.getStatusLine();
            if (statusLine.getStatusCode() != statusOk) {
                throw new HttpException(String.format("Invalid response from server: %s", statusLine.toString()));
            }
            InputStream content = response.getEntity().getContent();
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            Header firstHeader = response.getFirstHeader("Content-Encoding");
            // Matches "gzip" anywhere in the header value, ignoring case, so "x-gzip" also wraps
            // the stream in GZIPInputStream.
            InputStream inputStream = firstHeader != null && firstHeader.getValue().toLowerCase().indexOf("gzip") > -1 ? new GZIPInputStream(content) : content;
            byte[] buffer = new byte[512];
            while (true) {
                // read returns -1 only at end of stream; each chunk of up to 512 bytes is appended
                // as read.
                int read = inputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                byteArrayOutputStream.write(buffer, 0, read);
            }
            return new String(byteArrayOutputStream.toByteArray());
        } catch (IOException e) {
            throw new HttpException(e);
        } finally {
            // Runs even when an exception is thrown; by the time it runs on success, the loop
            // above has read the whole body.
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }
    }

    /**
     * Sends the request like executeForString: same timer, retry, tracking and 200 check. It
     * passes the possibly gunzipped stream to the callback instead of reading it here, and returns
     * the callback's result.
     */
    private static Object executeForStream(int requestType, HttpClient httpClient, HttpUriRequest httpUriRequest, Context context, StreamCallback streamCallback) throws HttpException {
        Object obj = null;
        InputStream inputStream = null;
        AbortableRequest abortableRequest = new AbortableRequest(httpUriRequest);
        TimerTask timeoutTask = createTimeoutTask(abortableRequest);
        try {
            HttpResponse response;
            try {
                try {
                    timer.schedule(timeoutTask, 120000L);
                    TrafficMonitor.getInstance(context).trackRequest(requestType, httpUriRequest);
                    response = httpClient.execute(httpUriRequest);
                    abortableRequest.completed = true;
                } catch (NullPointerException e) {
                    // retry once with a fresh timeout task
                    timeoutTask.cancel();
                    timeoutTask = createTimeoutTask(abortableRequest);
                    timer.schedule(timeoutTask, 120000L);
                    try {
                        TrafficMonitor.getInstance(context).trackRequest(requestType, httpUriRequest);
                        response = httpClient.execute(httpUriRequest);
                        abortableRequest.completed = true;
                    } catch (NullPointerException e2) {
                        throw new HttpException(e2);
                    } finally {
                        timeoutTask.cancel();
                        timer.purge();
                    }
                }
            } finally {
                timeoutTask.cancel();
                timer.purge();
            }
            TrafficMonitor.getInstance(context).trackResponse(requestType, response);
            StatusLine statusLine = response.getStatusLine();
            if (statusLine.getStatusCode() != statusOk) {
                throw new HttpException(String.format("Invalid response from server: %s", statusLine.toString()));
            }
            inputStream = response.getEntity().getContent();
            Header firstHeader = response.getFirstHeader("Content-Encoding");
            if (firstHeader != null && firstHeader.getValue().toLowerCase().indexOf("gzip") > -1) {
                inputStream = new GZIPInputStream(inputStream);
            }
            if (streamCallback != null) {
                // The callback runs while the connection is still open; the finally below closes
                // the stream as soon as it returns.
                obj = streamCallback.onRecvInputStream(inputStream);
            }
            return obj;
        } catch (IOException e) {
            throw new HttpException(e);
        } finally {
            // The stream is closed before the connection manager is shut down. Close errors are
            // ignored so the shutdown still runs.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }
    }

    /**
     * Like the other execute helpers, but with no status check and no body handling: the callback
     * sees the request before each send and receives the raw response. Returns null when
     * httpCallback is null.
     */
    private static Object executeForCallback(int requestType, HttpClient httpClient, HttpUriRequest httpUriRequest, Context context, HttpCallback httpCallback) throws HttpException {
        AbortableRequest abortableRequest = new AbortableRequest(httpUriRequest);
        Object obj = null;
        TimerTask timeoutTask = createTimeoutTask(abortableRequest);
        try {
            HttpResponse response;
            try {
                try {
                    timer.schedule(timeoutTask, 120000L);
                    TrafficMonitor.getInstance(context).trackRequest(requestType, httpUriRequest);
                    // Called after tracking and before execute on each attempt, so after a
                    // NullPointerException retry the callback sees the same request twice.
                    if (httpCallback != null) {
                        httpCallback.onRecvHttpRequest(httpUriRequest);
                    }
                    response = httpClient.execute(httpUriRequest);
                    abortableRequest.completed = true;
                } catch (NullPointerException e) {
                    // retry once with a fresh timeout task
                    timeoutTask.cancel();
                    timeoutTask = createTimeoutTask(abortableRequest);
                    timer.schedule(timeoutTask, 120000L);
                    try {
                        TrafficMonitor.getInstance(context).trackRequest(requestType, httpUriRequest);
                        if (httpCallback != null) {
                            httpCallback.onRecvHttpRequest(httpUriRequest);
                        }
                        response = httpClient.execute(httpUriRequest);
                        abortableRequest.completed = true;
                    } catch (NullPointerException e2) {
                        throw new HttpException(e2);
                    } finally {
                        timeoutTask.cancel();
                        timer.purge();
                    }
                }
            } finally {
                timeoutTask.cancel();
                timer.purge();
            }
            TrafficMonitor.getInstance(context).trackResponse(requestType, response);
            // The response goes to the callback whatever its status; the client is shut down right
            // after, so the callback must read the entity now.
            if (httpCallback != null) {
                obj = httpCallback.onRecvHttpResponse(response);
            }
            return obj;
        } catch (IOException e) {
            throw new HttpException(e);
        } finally {
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }
    }

    /**
     * Throws when there is no usable network. On mobile, a non-empty proxy host from getProxyInfo
     * becomes the default route proxy. getProxyInfo can return null, and then no proxy is set.
     */
    public static HttpClient createHttpClient(Context context) throws HttpException {
        // On the two platform versions checked in getNetworkType, a device with no active network
        // reports MOBILE and so gets past the NOTHING check below.
        NetworkType networkType = getNetworkType(context);
        DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
        if (networkType == NetworkType.NOTHING) {
            throw new HttpException("NoSignalException");
        } else if (networkType == NetworkType.MOBILE) {
            ProxyInfo proxyInfo = getProxyInfo(context);
            if (proxyInfo != null && !TextUtils.isEmpty(proxyInfo.proxyHost)) {
                defaultHttpClient.getParams().setParameter("http.route.default-proxy", new HttpHost(proxyInfo.proxyHost, proxyInfo.proxyPort));
            }
        }
        // Set after the proxy on the same params object; timeout is used for both the connect and
        // the read timeout.
        HttpConnectionParamBean httpConnectionParamBean = new HttpConnectionParamBean(defaultHttpClient.getParams());
        httpConnectionParamBean.setSoTimeout(timeout);
        httpConnectionParamBean.setConnectionTimeout(timeout);
        httpConnectionParamBean.setSocketBufferSize(bufferSize);
        return defaultHttpClient;
    }

    /**
     * Builds a client whose https scheme uses KeyStoreSocketFactory on port 443, over an empty
     * KeyStore of the default type (load(null, null) creates it with no entries); http uses plain
     * sockets on port 80. Unlike createHttpClient it neither checks the network type nor sets a
     * proxy. Any failure while building the key store or the factory is rethrown as HttpException.
     */
    private static HttpClient createHttpsClient(Context context) throws HttpException {
        KeyStoreSocketFactory keyStoreSocketFactory;
        try {
            KeyStore instance = KeyStore.getInstance(KeyStore.getDefaultType());
            instance.load(null, null);
            keyStoreSocketFactory = new KeyStoreSocketFactory(instance);
        } catch (Exception e) {
            throw new HttpException(e);
        }
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("https", keyStoreSocketFactory, 443));
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        BasicHttpParams basicHttpParams = new BasicHttpParams();
        ThreadSafeClientConnManager threadSafeClientConnManager = new ThreadSafeClientConnManager(basicHttpParams, schemeRegistry);
        DefaultHttpClient defaultHttpClient = new DefaultHttpClient(threadSafeClientConnManager, basicHttpParams);
        HttpConnectionParamBean httpConnectionParamBean = new HttpConnectionParamBean(defaultHttpClient.getParams());
        httpConnectionParamBean.setSoTimeout(timeout);
        httpConnectionParamBean.setConnectionTimeout(timeout);
        httpConnectionParamBean.setSocketBufferSize(bufferSize);
        return defaultHttpClient;
    }

    public static String buildGetUrl(String url, Bundle bundle) {
        boolean nextFirst;
        StringBuilder sb = new StringBuilder();
        String[] urlParts = url.split("\\?");
        if (urlParts.length == 2) {
            sb.append(urlParts[0]).append("?");
            boolean first = true;
            for (String pair : urlParts[1].split("&")) {
                String[] keyValue = pair.split("=");
                if (first) {
                    nextFirst = false;
                } else {
                    sb.append("&");
                    nextFirst = first;
                }
                if (keyValue.length == 2) {
                    sb.append(URLEncoder.encode(keyValue[0])).append("=").append(URLEncoder.encode(keyValue[1]));
                } else {
                    sb.append(pair);
                }
                first = nextFirst;
            }
            if (bundle != null && !bundle.isEmpty()) {
                sb.append("&").append(encodeParams(bundle));
            }
        } else {
            sb.append(url).append("?").append(encodeParams(bundle));
        }
        return sb.toString();
    }

    /**
     * Joins key=value pairs with "&" in the bundle's key iteration order, encoding both sides as
     * UTF-8. A null or empty value gives "key=", and since Bundle.getString returns null for
     * non-string values, those also become "key=". A null or empty bundle returns "".
     */
    public static String encodeParams(Bundle bundle) {
        if (bundle != null) {
            boolean first = true;
            StringBuilder sb = new StringBuilder();
            for (String key : bundle.keySet()) {
                if (first) {
                    first = false;
                } else {
                    sb.append("&");
                }
                sb.append(String.valueOf(urlEncode(key)) + "=" + urlEncode(bundle.getString(key)));
            }
            return sb.toString();
        }
        return "";
    }

    /**
     * UTF-8 form encoding, so a space becomes "+"; null or empty input gives "". Java requires
     * UTF-8 support, so the catch is not normally reached.
     */
    private static String urlEncode(String value) {
        String encoded;
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        try {
            encoded = URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            encoded = "";
        }
        return encoded;
    }

    /**
     * Turns the bundle into multipart parts. The keys "TYPE_FILE_NAME" and "GZIP_FILE_NAME" hold
     * nested Bundles that map part name to file path; each file that exists becomes an image/jpeg
     * or application/zip part, and missing paths are skipped without error. A special key whose
     * value is not a Bundle adds nothing. Every other key becomes a UTF-8 text part named by the
     * default-charset URL encoding of the key, and a null or non-string value is sent as empty
     * text.
     */
    private static MultipartEntity buildMultipartBody(Bundle bundle) throws HttpException {
        MultipartEntity multipartEntity = new MultipartEntity();
        try {
            for (String key : bundle.keySet()) {
                if ("TYPE_FILE_NAME".equals(key) || "GZIP_FILE_NAME".equals(key)) {
                    Object obj = bundle.get(key);
                    if (obj != null && (obj instanceof Bundle)) {
                        Bundle files = (Bundle) obj;
                        for (String partName : files.keySet()) {
                            // A null path makes the File constructor throw NullPointerException,
                            // which this method does not catch.
                            File file = new File(files.getString(partName));
                            if (file.exists()) {
                                FileBody fileBody;
                                if ("TYPE_FILE_NAME".equals(key)) {
                                    fileBody = new FileBody(file, "image/jpeg");
                                } else {
                                    fileBody = new FileBody(file, "application/zip");
                                }
                                multipartEntity.addPart(partName, fileBody);
                            }
                        }
                    }
                } else {
                    String value = bundle.getString(key);
                    if (value == null) {
                        value = "";
                    }
                    StringBody stringBody = new StringBody(value, Charset.forName("UTF-8"));
                    multipartEntity.addPart(URLEncoder.encode(key), stringBody);
                }
            }
            return multipartEntity;
        } catch (UnsupportedEncodingException e) {
            throw new HttpException((Throwable) e);
        }
    }

    /**
     * The task runs on the shared timer thread and aborts only while completed is false, so a
     * request whose execute already returned is left alone. A task can be scheduled only once,
     * which is why the retries ask for a new one.
     */
    private static TimerTask createTimeoutTask(final AbortableRequest abortableRequest) {
        return new TimerTask() {
            @Override
            public void run() {
                if (abortableRequest != null && abortableRequest.request != null && !abortableRequest.completed) {
                    abortableRequest.request.abort();
                }
            }
        };
    }

    /**
     * Classifies the active network: none or unavailable gives NOTHING, TYPE_MOBILE gives MOBILE,
     * and any other type gives WIFI. Calling getPlatformVersion here also creates reflectionHelper
     * if it does not exist yet.
     */
    public static NetworkType getNetworkType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        String platformVersion = getPlatformVersion();
        // OPhone/OMS platforms are treated as mobile even without an active network
        if (!TextUtils.isEmpty(platformVersion) && (platformVersion.equals("Ophone OS 2.0") || platformVersion.equals("OMS2.5"))) {
            return (activeNetworkInfo == null || !activeNetworkInfo.isAvailable()) ? NetworkType.MOBILE : activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE ? NetworkType.MOBILE : NetworkType.WIFI;
        }
        return (activeNetworkInfo == null || !activeNetworkInfo.isAvailable()) ? NetworkType.NOTHING : activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE ? NetworkType.MOBILE : NetworkType.WIFI;
    }

    /**
     * Chooses between two lookups. The generic branch always returns a filled ProxyInfo; it is
     * taken unless the platform version matches one of the two listed strings and the SIM operator
     * code matches one of the two listed codes. The other branch reads an APN group row, starts a
     * network feature for it and asks a platform helper, via reflection, for the proxy. It returns
     * null only when the apgroups query yields no cursor.
     */
    public static ProxyInfo getProxyInfo(Context context) {
        ProxyInfo proxyInfo = null;
        String simOperator = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
        String platformVersion = getPlatformVersion();
        ProxyInfo info = new ProxyInfo();
        // The SIM operator is only compared when the platform check passes, because || stops at
        // the first true operand.
        if (TextUtils.isEmpty(platformVersion) || !(platformVersion.equals("Ophone OS 2.0") || platformVersion.equals("OMS2.5"))
                || !(simOperator.equals("46000") || simOperator.equals("46002"))) {
            Cursor cursor = null;
            try {
                // A failing query is swallowed and leaves cursor null, so the fallbacks below take
                // over.
                cursor = context.getContentResolver().query(PREFERRED_APN_URI, new String[]{"name", "apn", "proxy", "port"}, null, null, null);
            } catch (Exception e) {
            }
            if (cursor != null) {
                // Only the first row is read; an empty cursor leaves name and apn null, which
                // TextUtils.isEmpty below treats as empty.
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    info.name = cursor.getString(0) == null ? "" : cursor.getString(0).trim();
                    info.apn = cursor.getString(1) == null ? "" : cursor.getString(1).trim();
                }
                cursor.close();
            }
            // Order of sources for apn: preferred APN row, then the active network's extra info,
            // then the network operator name, then "N/A" for both fields. Example: no APN row, no
            // active network and operator name "X" give apn "X", with name still null.
            if (TextUtils.isEmpty(info.apn)) {
                NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                if (activeNetworkInfo != null) {
                    info.apn = activeNetworkInfo.getExtraInfo();
                }
            }
            if (TextUtils.isEmpty(info.apn)) {
                info.apn = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
            }
            if (TextUtils.isEmpty(info.apn)) {
                info.name = "N/A";
                info.apn = "N/A";
            }
            // Host and port come from the system-wide default proxy, not from the APN row. An
            // empty host becomes "" and a non-positive port becomes 80, and createHttpClient sets
            // no proxy when the host is empty.
            info.proxyHost = Proxy.getDefaultHost();
            info.proxyHost = TextUtils.isEmpty(info.proxyHost) ? "" : info.proxyHost;
            info.proxyPort = Proxy.getDefaultPort();
            info.proxyPort = info.proxyPort <= 0 ? 80 : info.proxyPort;
            proxyInfo = info;
        } else {
            String[] apnGroup = queryApnGroup(context, true);
            if (apnGroup != null) {
                // startApnFeature returns only -1 or 1. With the first listed platform version, a
                // result of -1 makes the code re-read the group from the third row.
                int startApnFeature = startApnFeature(apnGroup[0], context);
                if ((platformVersion.equals("Ophone OS 2.0") && (startApnFeature == -1 || startApnFeature == 0)) || (platformVersion.equals("OMS2.5") && startApnFeature == 0)) {
                    apnGroup = queryApnGroup(context, false);
                }
                if (reflectionHelper == null) {
                    reflectionHelper = new ReflectionHelper();
                }
                String[] apnSettings = null;
                String proxyAndPort = null;
                try {
                    // The text of the first array element is split on commas, and field 2,
                    // trimmed, names the APN passed to getProxyAndPort. A reflection failure, a
                    // short array or a wrong type is caught, and it sends the code to the fallback
                    // below through proxyAndPort == null, as does a null result.
                    apnSettings = ((Object[]) reflectionHelper.invokeStaticMethod("oms.dcm.DataConnectivityHelper", "getApnSettings", new Object[]{context, apnGroup}))[0].toString().split(",");
                    proxyAndPort = (String) reflectionHelper.invokeStaticMethod("oms.dcm.DataConnectivityHelper", "getProxyAndPort", new Object[]{context, apnSettings[2].trim()});
                } catch (Exception e) {
                    e.printStackTrace();
                    proxyAndPort = null;
                }
                if (proxyAndPort == null) {
                    // Fallback: name and apn come from the apgroups row (its type and name
                    // columns) and the proxy from the system default, adjusted as in the generic
                    // branch. stopApnFeature releases the feature using whichever group ended up
                    // selected.
                    info.name = apnGroup[0] == null ? "" : apnGroup[0].trim();
                    info.apn = apnGroup[1] == null ? "" : apnGroup[1].trim();
                    info.proxyHost = Proxy.getDefaultHost();
                    info.proxyHost = TextUtils.isEmpty(info.proxyHost) ? "" : info.proxyHost;
                    info.proxyPort = Proxy.getDefaultPort();
                    info.proxyPort = info.proxyPort <= 0 ? 80 : info.proxyPort;
                    stopApnFeature(apnGroup[0]);
                } else {
                    // Expects "host:port". Example: "proxyhost:8080" gives host "proxyhost" and
                    // port 8080; a string without ':' leaves host null, and the port falls back to
                    // 80 below. A non-numeric port makes parseInt throw NumberFormatException,
                    // which this method does not catch.
                    String[] hostAndPort = proxyAndPort.split(":");
                    String host = null;
                    String port = null;
                    if (hostAndPort != null && hostAndPort.length >= 2) {
                        host = hostAndPort[0];
                        port = hostAndPort[1];
                    }
                    // substring(1) drops the first character of each field. For settings text "a,
                    // b, c" the split gives "a", " b", " c", so name becomes "b" and apn becomes
                    // "c".
                    info.name = apnSettings[1].substring(1);
                    info.apn = apnSettings[2].substring(1);
                    info.proxyHost = host;
                    // A proxy string with no ":port" part gets the default port 80, as above.
                    info.proxyPort = port == null ? 80 : Integer.parseInt(port);
                    stopApnFeature(apnGroup[0]);
                }
                proxyInfo = info;
            }
        }
        return proxyInfo;
    }

    /**
     * Reads the system property apps.setting.platformversion by calling get, through reflection,
     * on an android.os.SystemProperties instance with "" as the default. Any reflection failure is
     * printed and returns null; callers test the result with TextUtils.isEmpty before comparing
     * it.
     */
    private static String getPlatformVersion() {
        if (reflectionHelper == null) {
            reflectionHelper = new ReflectionHelper();
        }
        String version = null;
        try {
            version = (String) reflectionHelper.invokeMethod(reflectionHelper.newInstance("android.os.SystemProperties", new Object[0]), "get", new Object[]{"apps.setting.platformversion", ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Releases the feature on network type 0 (ConnectivityManager.TYPE_MOBILE). It does nothing
     * until startApnFeature has cached connectivityManager.
     */
    protected static void stopApnFeature(String feature) {
        if (connectivityManager != null) {
            connectivityManager.stopUsingNetworkFeature(0, feature);
        }
    }

    /**
     * Requests the named feature on the mobile network and maps the platform's answer. A value
     * equal to FEATURE_ALREADY_ACTIVE gives -1, one equal to FEATURE_REQUEST_STARTED gives 1, and
     * anything else gives -1. If reading the constants fails, both stay 0, so a platform answer of
     * 0 maps to -1 through the first comparison.
     */
    private static int startApnFeature(String feature, Context context) {
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        int startUsingNetworkFeature = connectivityManager.startUsingNetworkFeature(0, feature);
        Integer alreadyActive = 0;
        Integer requestStarted = 0;
        try {
            alreadyActive = (Integer) reflectionHelper.getStaticField("oms.dcm.DataConnectivityConstants", "FEATURE_ALREADY_ACTIVE");
            requestStarted = (Integer) reflectionHelper.getStaticField("oms.dcm.DataConnectivityConstants", "FEATURE_REQUEST_STARTED");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return startUsingNetworkFeature == alreadyActive.intValue() ? -1 : startUsingNetworkFeature == requestStarted.intValue() ? 1 : -1;
    }

    /**
     * Returns {type, name} from the apgroups provider: the first row when isForward is true,
     * otherwise the third. It returns null only when the query yields no cursor. With too few
     * rows, getString throws, and the finally still closes the cursor.
     */
    private static String[] queryApnGroup(Context context, boolean isForward) {
        Cursor cursor = context.getContentResolver().query(Uri.parse("content://telephony/apgroups"), new String[]{"type", "name"}, null, null, null);
        String[] group = new String[2];
        if (cursor != null) {
            try {
                if (isForward) {
                    cursor.moveToFirst();
                } else {
                    // the fallback group is the third row
                    cursor.moveToFirst();
                    cursor.moveToNext();
                    cursor.moveToNext();
                }
                group[0] = cursor.getString(0);
                group[1] = cursor.getString(1);
            } finally {
                cursor.close();
            }
            return group;
        }
        return null;
    }
}
