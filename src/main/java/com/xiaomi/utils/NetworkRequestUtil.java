/*
 * Sends HTTP GET and POST requests asynchronously through a shared OkHttp client and reports each
 * outcome to a ResponseListener. sendGet and sendPost build a RequestParams, and submitTask hands
 * it to the shared executor. There, performRequest runs the call and unpacks a 200 response into a
 * header map, a charset and a stream that may be gunzipped. It turns every other outcome into an
 * ErrorCode through notifyError. TlsSocketFactory is a separate SSLSocketFactory that wraps the
 * platform factory and enables every protocol a socket supports; nothing else here uses it.
 */
package com.xiaomi.utils;

import android.net.SSLCertificateSocketFactory;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.miui.zeus.logger.ExecutorHolder;
import com.miui.zeus.logger.MLog;
import com.xiaomi.miglobaladsdk.ErrorCode;
import com.xiaomi.utils.network.OkHttpClientHolder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import model.InitPreferences;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.Util;

public class NetworkRequestUtil {
    /**
     * Shared executor from ExecutorHolder; every request queued by sendGet and sendPost runs on
     * it, so listener callbacks arrive on its threads rather than on the caller's.
     */
    private static Executor executor = ExecutorHolder.executor;

    /**
     * onResponse is called only for status 200. onError gets the status code, or -1 when the
     * failure came before a status was read, together with the kind of error.
     */
    public interface ResponseListener {
        void onResponse(int statusCode, HashMap<String, String> headers, InputStream inputStream, String charset, long contentLength);

        void onError(int statusCode, ErrorCode errorCode);
    }

    /**
     * Wraps the platform SSL factory and, on each socket it creates, enables every protocol that
     * socket supports in place of the default set; cipher suites pass through unchanged.
     */
    public static class TlsSocketFactory extends SSLSocketFactory  {

        private SSLSocketFactory delegate;

        private TlsSocketFactory() {
        }

        /**
         * timeoutMillis is the TLS handshake timeout given to
         * SSLCertificateSocketFactory.getDefault, and the null second argument means no SSL
         * session cache. The private constructor forces creation through here, so delegate is
         * always set.
         */
        public static TlsSocketFactory create(int timeoutMillis) {
            TlsSocketFactory factory = new TlsSocketFactory();
            factory.delegate = SSLCertificateSocketFactory.getDefault(timeoutMillis, null);
            return factory;
        }

        @Override
        public Socket createSocket() throws IOException {
            Socket socket = delegate.createSocket();
            enableAllProtocols(socket);
            return socket;
        }

        @Override
        public String[] getDefaultCipherSuites() {
            return delegate.getDefaultCipherSuites();
        }

        @Override
        public String[] getSupportedCipherSuites() {
            return delegate.getSupportedCipherSuites();
        }

        /**
         * Non-SSL sockets are returned untouched; for an SSLSocket the enabled protocol list is
         * replaced with its full supported list.
         */
        private void enableAllProtocols(Socket socket) {
            if (socket instanceof SSLSocket) {
                SSLSocket sslSocket = (SSLSocket) socket;
                sslSocket.setEnabledProtocols(sslSocket.getSupportedProtocols());
            }
        }

        @Override
        public Socket createSocket(String host, int port)
                throws IOException {
            Socket socket= delegate.createSocket(host, port);
            enableAllProtocols(socket);
            return socket;
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress localhost, int localPort)
                throws IOException {
            Socket socket = delegate.createSocket(host, port, localhost, localPort);
            enableAllProtocols(socket);
            return socket;
        }

        @Override
        public Socket createSocket(InetAddress host, int port) throws IOException {
            Socket socket = delegate.createSocket(host, port);
            enableAllProtocols(socket);
            return socket;
        }

        @Override
        public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
            Socket socket = delegate.createSocket(address, port, localAddress, localPort);
            enableAllProtocols(socket);
            return socket;
        }

        /**
         * This overload layers TLS over the existing socket s; with autoClose true, closing the
         * returned socket also closes s.
         */
        @Override
        public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
            Socket socket = delegate.createSocket(s, host, port, autoClose);
            enableAllProtocols(socket);
            return socket;
        }
    }

    /**
     * Runs one request synchronously on the calling thread; callers go through submitTask so that
     * it runs on the executor. responseCode stays -1 until execute() returns, so errors raised
     * before a response carry -1.
     */
    private static void performRequest(@NonNull final RequestParams request) {
        final ResponseListener responseListener = request.callback;
        int responseCode = -1;
        // A null or empty URL fails at once with NETWORK_URL_ERROR, before any client work.
        if (TextUtils.isEmpty(request.url)) {
            notifyError(responseListener, responseCode, ErrorCode.NETWORK_URL_ERROR);
            return;
        }
        OkHttpClient okHttpClient = OkHttpClientHolder.getOkHttpClient();
        Request.Builder builder = new Request.Builder();
        Response response = null;
        try {
        builder.url(request.url);
        Map<String, String> map = request.headers;
        Set<String> keySet = map.keySet();
        // Caller headers, including the default User-Agent seeded by RequestParams, are added one
        // by one; addHeader appends rather than replaces.
        for (String keyName : keySet) {
            builder.addHeader(keyName, map.get(keyName));
        }
        // Custom header asking the server for gzip; the server's answer comes back in
        // AD-Content-Encoding, which is checked below.
        builder.addHeader("AD-Accept-Encoding", "gzip");
        // Method 1 means POST and any other value means GET. A POST with no body, such as sendPost
        // with empty postData, still sends an empty body, because OkHttp's post requires a
        // non-null body.
        if (request.method == 1) {
            byte[] body = request.getBody();
            if (body != null) {
                builder.post(RequestBody.create(null, body));
            } else {
                builder.post(Util.EMPTY_REQUEST);
            }
        } else {
            builder.get();
        }
            // execute() blocks until the response headers arrive; network and I/O failures throw
            // and are sorted by the catch blocks below.
            response = okHttpClient.newCall(builder.build()).execute();
            responseCode = response.code();
            // Only exactly 200 counts as success; a 204 or 206, for example, closes the response
            // and reports NETWORK_RESPONSE_ERROR with that code.
            if (responseCode == 200) {
                HashMap<String, String> header = new HashMap<>();

                Headers headers = response.headers();
                // Repeated header names collapse into one entry, because HashMap.put keeps the
                // last value seen; two Set-Cookie lines leave only the second.
                for (int i = 0; i < headers.size(); i++) {
                    String name = headers.name(i);
                    String value = headers.value(i);
                    header.put(name, value);
                }

                // The response is not closed on the success path; the body stream is passed to the
                // listener still open.
                InputStream inputStream = response.body().byteStream();
                // The charset is read from the Content-Type header value. It falls back to
                // UTF-8 when that header is absent or has no charset parameter.
                String charset = getCharset(response.header("Content-Type"));

                // The match ignores case and looks for a substring, so "GZIP" or "gzip, x" both
                // switch to decompression. GZIPInputStream reads the gzip header in its
                // constructor, so a body that is not gzip throws IOException there and ends as
                // NETWORK_OTHER_ERROR.
                String contentEncoding = response.header("AD-Content-Encoding");
                if (!TextUtils.isEmpty(contentEncoding)) {
                    contentEncoding = contentEncoding.toLowerCase(Locale.getDefault());
                    if (!TextUtils.isEmpty(contentEncoding) && contentEncoding.contains("gzip")) {
                        inputStream = new GZIPInputStream(response.body().byteStream());
                    }
                }

                // contentLength is the body size as sent, so it is the compressed size when gzip
                // was applied, or -1 if unknown. An exception thrown by onResponse is caught below
                // as well, so the same listener then also gets onError with code 200.
                if (responseListener != null) {
                    responseListener.onResponse(responseCode, header, inputStream, charset, response.body().contentLength());
                } else {
                    // With no listener, the body is still read in full into a debug log.
                    MLog.d("NetWorkRequestUtil", "Discarded response data: " + streamToString(inputStream, charset));
                }
            } else {
                Util.closeQuietly(response);
                notifyError(responseListener, responseCode, ErrorCode.NETWORK_RESPONSE_ERROR);
            }
        } catch (SocketTimeoutException e) {
            if (response != null) {
                Util.closeQuietly(response);
            }
            notifyError(responseListener, responseCode, ErrorCode.NETWORK_TIMEOUT_ERROR);
        } catch (Exception e) {
            if (response != null) {
                Util.closeQuietly(response);
            }
            // Other failures are sorted by a tag prefix at the start of the exception message. A
            // message with no known prefix is attached to NETWORK_OTHER_ERROR, and a null or empty
            // message gives the bare code.
            String message = e.getMessage();
            if (!TextUtils.isEmpty(message)) {
                if (message.startsWith("ENCODING_ERROR_TAG:")) {
                    notifyError(responseListener, responseCode, ErrorCode.NETWORK_ENCODING_ERROR);
                } else if (message.startsWith("PROTOCOL_ERROR_TAG:")) {
                    notifyError(responseListener, responseCode, ErrorCode.NETWORK_PROTOCOL_ERROR);
                } else if (message.startsWith("REDIRECT_ERROR_TAG:")) {
                    notifyError(responseListener, responseCode, ErrorCode.NETWORK_REDIRECT_ERROR);
                } else {
                    notifyError(responseListener, responseCode, ErrorCode.NETWORK_OTHER_ERROR.withMessage(message));
                }
            } else {
                notifyError(responseListener, responseCode, ErrorCode.NETWORK_OTHER_ERROR);
            }
        }
    }

    /**
     * Appends getParams to url and queues a GET. Returns the queued RequestParams, or null if the
     * executor refused the task; the listener is only called later, on an executor thread.
     */
    public static RequestParams sendGet(String url, String getParams, ResponseListener listener) {
        RequestParams request = new RequestParams();
        url = appendQuery(url, getParams);
        request.setUrl(url);
        request.setCallback(listener);
        request.setMethod(0);
        if (submitTask(executor, request)) {
            return request;
        }

        return null;
    }

    /**
     * postData is sent as UTF-8 bytes; null or empty postData leaves the body null, which
     * performRequest sends as an empty POST. header entries are merged after the default
     * User-Agent, so a User-Agent key in header replaces it.
     */
    public static RequestParams sendPost(String url, String postData, Map<String, String> header, ResponseListener listener) {
        RequestParams request = new RequestParams();
        if (!TextUtils.isEmpty(postData)) {
            try {
                request.setBody(postData.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                MLog.e("stacktrace_tag", "stackerror:", e);
            }

        }
        request.setUrl(url);
        request.setCallback(listener);
        request.setMethod(1);
        if (header != null && !header.isEmpty()) {
            request.addHeaders(header);
        }
        if (submitTask(executor, request)) {
            return request;
        }

        return null;
    }

    /**
     * true means only that the executor accepted the task, and request failures reach the
     * listener, not this result. A refused submission is logged and returns false. An exception
     * escaping performRequest, such as one thrown from a listener's onError, is logged inside the
     * task instead of leaving run.
     */
    private static boolean submitTask(Executor executor, final RequestParams params) {
        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        performRequest(params);
                    } catch (Exception e) {
                        MLog.e("stacktrace_tag", "stackerror:", e);
                    }
                }
            });

            return true;
        } catch (Exception e) {
            MLog.e("stacktrace_tag", "stackerror:", e);
            return false;
        }
    }

    /**
     * Returns null when the stream cannot be read or charsetName is not a supported charset; the
     * stream is not closed here.
     */
    public static String streamToString(InputStream inputStream, String charsetName) {
        try{
            byte[] bytes = readBytes(inputStream);
            if(bytes != null){
                return new String(bytes, charsetName);
            }
        } catch (Exception e) {
            MLog.e("gbb_stacktrace_tag", "stackerror:", e);
        }
        return null;
    }

    /**
     * Reads to the end of the stream in 1024-byte chunks and returns all of it. An empty stream
     * yields an empty array, and any read error yields null rather than partial data; the stream
     * is left open.
     */
    public static byte[] readBytes(InputStream inputStream) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] bos = new byte[1024];
            int len = 0;
            while ((len = inputStream.read(bos)) >= 0) {
                baos.write(bos, 0, len);
            }
            baos.flush();
            return baos.toByteArray();
        } catch (Exception e) {
            MLog.e("stacktrace_tag", "stackerror:", e);
            return null;
        }
    }

    /**
     * Mutable description of one request, filled in by sendGet or sendPost and then read by
     * performRequest on the executor thread.
     */
    public static class RequestParams {
        private int method;
        private String url;
        private byte[] body;
        private HashMap<String, String> headers = new HashMap<>();
        private ResponseListener callback;

        /**
         * Starts as GET (0) and seeds User-Agent, so every request carries it unless caller
         * headers overwrite that key.
         */
        RequestParams() {
            method = 0;
            headers.put("User-Agent", InitPreferences.getUserAgent());
        }

        /**
         * Keys already present are replaced by the map's values; a null or empty map is ignored.
         */
        public void addHeaders(Map<String, String> map) {
            if(map != null && !map.isEmpty()) {
                headers.putAll(map);
            }
        }

        public void setCallback(ResponseListener callback) {
            this.callback = callback;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public byte[] getBody() {
            return body;
        }

        public void setBody(byte[] body) {
            this.body = body;
        }

        public void setMethod(int method) {
            this.method = method;
        }
    }

    public static String appendQuery(String url, String query) {
        if (!TextUtils.isEmpty(query)) {
            if (url.trim().endsWith("?")) {
                url += query;
            } else {
                url += "?" + query;
            }
        }
        return url;
    }

    /**
     * With a null listener the error is dropped without logging.
     */
    private static void notifyError(ResponseListener listener, int responseCode, ErrorCode errorCode) {
        if (listener != null) {
            listener.onError(responseCode, errorCode);
        }
    }

    /**
     * Returns the first charset parameter of a Content-Type value, else "UTF-8". For "text/html;
     * charset=GBK", splitting on ";" gives "text/html" and " charset=GBK". Index 0, the media
     * type, is skipped, and the rest is trimmed and split on "=" into "charset" and "GBK". The
     * name match is case-sensitive, and a part that does not split into exactly two pieces is
     * ignored.
     */
    public static String getCharset(String contentType) {
        String charset = "UTF-8";
        if (!TextUtils.isEmpty(contentType)) {
            String[] params = contentType.split(";");
            for (int i = 1; i < params.length; i++) {
                String[] pair = params[i].trim().split("=");
                if (pair.length == 2) {
                    if (pair[0].equals("charset")) {
                        charset = pair[1];
                        break;
                    }
                }
            }
        }
        return charset;
    }
}
