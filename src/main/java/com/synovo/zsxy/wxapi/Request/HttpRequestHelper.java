/*
 * Sends HTTP requests through OkHttp and returns the body as a string, or streams it into a file.
 * Each public call builds a fresh client through getHttpClient. For URLs starting with "https",
 * that client uses the shared SSLContext, which is created lazily; other URLs get a plain client.
 * Cookies live in one static string shared by all calls. The synchronous getHtml and postHtml
 * variants append every Set-Cookie value they receive, and when needCookie is set they send the
 * whole string back as a Cookie header. The synchronous methods report failure by returning null,
 * while the asynchronous postHtml and downFile pass errors to a callback or listener.
 */
package com.synovo.zsxy.wxapi.Request;

import com.alibaba.fastjson.JSON;
import com.synovo.framework.helper.StackHelper;
import com.synovo.framework.helper.SuperLog;
import com.synovo.httpclient.helper.RqAndRsp.ProgressResponseBody;
import com.synovo.httpclient.helper.RqAndRsp.ProgressResponseListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpRequestHelper {
    /**
     * In seconds: the default gives 20-second connect, write and read timeouts.
     */
    public static int TimeoutSeconds = 20;

    /**
     * Accumulated Set-Cookie values, each followed by ';', shared by every request; nothing in
     * this class clears it.
     */
    public static String cookies = "";

    /**
     * Content type for both POST variants; the String overload sends its bytes unchanged, so the
     * caller must already have form-encoded them.
     */
    private static final MediaType CONTENT_TYPE = MediaType.parse("application/x-www-form-urlencoded");


    /**
     * Created once by initSSL and reused for every https client.
     */
    private static SSLContext sslContext;
    /**
     * Initialized when the class loads; if platformTrustManager throws, class initialization fails
     * and the class cannot be used.
     */
    private final static X509TrustManager xtm = platformTrustManager();

    // Trust manager backed by the system's trusted certificate authorities
    private static X509TrustManager platformTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trust store.
            factory.init((KeyStore) null);
            // The first X509TrustManager found is returned; if there is none, or the factory
            // cannot be created, the method ends in IllegalStateException.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (NoSuchAlgorithmException | KeyStoreException e) {
            StackHelper.printStack(e);
        }
        throw new IllegalStateException("No X509TrustManager available");
    }


    public static synchronized void initSSL() {
        // The method is synchronized, so concurrent first https calls create the context only
        // once.
        if (sslContext == null) {
            sslContext = null;
            try {
                sslContext = SSLContext.getInstance("SSL");
                // Passing no key managers means no client certificate is offered; server
                // certificates are checked by xtm.
                sslContext.init(null, new TrustManager[]{xtm}, new SecureRandom());
            } catch (NoSuchAlgorithmException e) {
                StackHelper.printStack(e);
            } catch (KeyManagementException e) {
                StackHelper.printStack(e);
            }
        }
    }

    /**
     * Needs initSSL to have run first, which getHttpClient ensures; the same xtm is passed so
     * OkHttp has the trust manager that matches the socket factory.
     */
    private static OkHttpClient getOkHttpSSlClient() {
        return new OkHttpClient.Builder()
                .sslSocketFactory(sslContext.getSocketFactory(), xtm).
                connectTimeout(TimeoutSeconds, TimeUnit.SECONDS).
                writeTimeout(TimeoutSeconds, TimeUnit.SECONDS).
                readTimeout(TimeoutSeconds, TimeUnit.SECONDS)
                .build();
    }

    private static OkHttpClient getOkHttpClient() {
        return new OkHttpClient.Builder().
                connectTimeout(TimeoutSeconds, TimeUnit.SECONDS).
                writeTimeout(TimeoutSeconds, TimeUnit.SECONDS).
                readTimeout(TimeoutSeconds, TimeUnit.SECONDS)
                .build();
    }

    private static OkHttpClient getHttpClient(String url) {
        OkHttpClient client;
        if (url.startsWith("https")) {
            HttpRequestHelper.initSSL();
            client = HttpRequestHelper.getOkHttpSSlClient();
        } else {
            client = HttpRequestHelper.getOkHttpClient();
        }
        return client;
    }

    /**
     * Joins entries as key=value with '&', URL-encoding only the values as UTF-8, in the map's
     * iteration order. For an order of a then b, {a: "x y", b: 1} builds "&a=x+y&b=1" and returns
     * "a=x+y&b=1". An empty map returns "", and a null value becomes the text "null".
     */
    private static String parseParam(Map<String, Object> param) {
        Iterator<String> it = param.keySet().iterator();
        StringBuilder stringBuilder = new StringBuilder();
        while (it.hasNext()) {
            String key = it.next();
            String value = String.valueOf(param.get(key));
            try {
                stringBuilder.append("&" + key + "=" + URLEncoder.encode(value, "utf8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                StackHelper.printStack(e);
            }
        }
        // Drops the leading '&' that was added before the first pair.
        if (stringBuilder.length() > 1) {
            return stringBuilder.substring(1).toString();
        }
        return stringBuilder.toString();
    }


    /**
     * Returns the body text, or null on a non-2xx status or any I/O failure. When param is
     * non-null, '?' (or '&' after a query already in url) and the encoded pairs are appended even
     * if the map is empty.
     */
    public static String getHtml(String url, Map<String, Object> param, boolean needCookie) {
        OkHttpClient client = getHttpClient(url);
        if (param != null) {
            url = String.format("%s%s%s", url, url.contains("?") ? "&" : "?", parseParam(param));
        }
        SuperLog.e(url);
        Request.Builder requestBuilder = new Request.Builder().url(url);
        if (needCookie) {
            // The Cookie header is sent only when requested and when something has been collected.
            if (!cookies.isEmpty()) {
                requestBuilder.addHeader("Cookie", cookies);
            }
        }
        Request request = requestBuilder.build();

        Call call = client.newCall(request);

        Response response;
        try {
            response = call.execute();
            if (!response.isSuccessful()) {
                // Closing releases the connection before the status becomes an IOException, which
                // the catch below turns into null.
                response.close();
                throw new IOException("Unexpected code " + response);
            }
            ResponseBody responseBody = response.body();
            Headers header = response.headers();
            // Header names are compared case-sensitively, and each matching header's full value,
            // attributes included, is appended with a trailing ';'.
            for (int i = 0; i < header.size(); i++) {
                if (header.name(i).equals("Set-Cookie")) {
                    cookies += header.value(i) + ";";
                }
            }
            // string() reads the whole body and closes the response.
            return responseBody.string();
        } catch (IOException e) {
            e.printStackTrace();
            StackHelper.printStack(e);
            return null;
        }
    }

    /**
     * Returns at once; the result arrives on an OkHttp background thread through the callback, and
     * this path does not collect Set-Cookie values.
     */
    public static void postHtml(String url, String param, Callback callback, boolean needCookie) {
        SuperLog.e("call " + url);
        SuperLog.e("param " + param);
        OkHttpClient client = getHttpClient(url);

        // getBytes uses the platform default charset, and param is sent exactly as given.
        RequestBody requestBody = RequestBody.create(CONTENT_TYPE, param.getBytes());

        Request.Builder requestBuilder = new Request.Builder()
                .url(url)
                .post(requestBody);
        if (needCookie) {
            if (!cookies.isEmpty()) {
                requestBuilder.addHeader("Cookie", cookies);
            }
        }

        Request request = requestBuilder.build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (e != null && e.getCause() != null && e.getCause().equals(SocketTimeoutException.class)) {
                    client.newCall(call.request()).enqueue(this);
                } else {
                    callback.onFailure(call, e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The response goes to the caller unread, so the caller must consume or close it.
                callback.onResponse(call, response);
            }
        });
    }


    /**
     * Same status check, cookie collection and null-on-failure as getHtml, with no parameters and
     * no request body.
     */
    public static String postHtml(String url, boolean needCookie) {
        OkHttpClient client = getHttpClient(url);
        Request.Builder requestBuilder = new Request.Builder()
                .url(url);
        if (needCookie) {
            if (!cookies.isEmpty()) {
                requestBuilder.addHeader("Cookie", cookies);
            }
        }
        Request request = requestBuilder.build();
        Response response;
        try {
            response = client.newCall(request).execute();
            if (!response.isSuccessful()) {
                response.close();
                throw new IOException("Unexpected code " + response);
            }
            ResponseBody responseBody = response.body();
            Headers header = response.headers();
            for (int i = 0; i < header.size(); i++) {
                if (header.name(i).equals("Set-Cookie")) {
                    cookies += header.value(i) + ";";
                }
            }
            return responseBody.string();
        } catch (IOException e) {
            e.printStackTrace();
            StackHelper.printStack(e);
            return null;
        }
    }

    public static String postHtml(String url, Map<String, Object> param, boolean needCookie) {
        SuperLog.e("call " + url);
        SuperLog.e("param " + JSON.toJSONString(param));
        OkHttpClient client = getHttpClient(url);
        // A null map makes parseParam throw NullPointerException, which is not an IOException, so
        // it is not caught here.
        RequestBody requestBody = RequestBody.create(CONTENT_TYPE, parseParam(param).getBytes());

        Request.Builder requestBuilder = new Request.Builder()
                .url(url)
                .post(requestBody);
        if (needCookie) {
            if (!cookies.isEmpty()) {
                requestBuilder.addHeader("Cookie", cookies);
            }
        }

        Request request = requestBuilder.build();
        Response response;
        try {
            response = client.newCall(request).execute();
            if (!response.isSuccessful()) {
                // Reading the error body both logs it and closes the response before the throw.
                SuperLog.e(response.body().string());
                throw new IOException("Unexpected code " + response);
            }
            ResponseBody responseBody = response.body();
            Headers header = response.headers();
            for (int i = 0; i < header.size(); i++) {
                if (header.name(i).equals("Set-Cookie")) {
                    cookies += header.value(i) + ";";
                }
            }
            return responseBody.string();
        } catch (IOException e) {
            e.printStackTrace();
            StackHelper.printStack(e);
            return null;
        }
    }


    /**
     * Builds its own client, without the https branch. Its interceptor wraps each response body in
     * ProgressResponseBody, so the listener sees progress as bytes are read. The target file is
     * created or overwritten.
     */
    public static void downFile(String url, File file, ProgressResponseListener listener, boolean needCookie) {

        OkHttpClient client = new OkHttpClient
                .Builder()
                .addInterceptor(chain -> {
                    Response originalResponse = chain.proceed(chain.request());
                    return originalResponse.newBuilder().body(
                            new ProgressResponseBody(originalResponse.body(), listener))
                            .build();
                })
                .connectTimeout(TimeoutSeconds, TimeUnit.SECONDS).
                        writeTimeout(TimeoutSeconds, TimeUnit.SECONDS).
                        readTimeout(TimeoutSeconds, TimeUnit.SECONDS)
                .build();
        Request.Builder builder = new Request.Builder().url(url);

        Request request = builder.build();
        try {
            Response response = client.newCall(request).execute();
            if (!response.isSuccessful()) {
                response.close();
                throw new IOException("Unexpected code " + response);
            }

            // try-with-resources closes both streams even when a read or write fails; the
            // exception then reaches the outer catch.
            try (InputStream remoteIn = response.body().byteStream();
                 FileOutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[2048];
                int len;
                while ((len = remoteIn.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            }
        } catch (IOException e) {
            StackHelper.printStack(e);
            // Any I/O failure, including a non-2xx status or a file that cannot be opened, is
            // reported to the listener rather than thrown.
            listener.onError(e);
        }
    }
}
