package com.synovo.httpclient.helper;

import com.synovo.framework.helper.SuperLog;
import com.synovo.httpclient.bean.PostParam;
import com.synovo.httpclient.helper.RqAndRsp.ProgressResponseBody;
import com.synovo.httpclient.helper.RqAndRsp.ProgressResponseListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Blocking OkHttp requests. Each returns the body text and throws an IOException on a failure or
 * a non-2xx status. Set-Cookie values of successful responses are kept for the whole process and
 * sent back as the Cookie header when a caller asks for cookies.
 */
public class HttpRequestHelper {

    private static final int TIMEOUT_SECONDS = 20;

    private static final MediaType CONTENT_TYPE = MediaType.parse("application/x-www-form-urlencoded");
    private static final MediaType FILE_TYPE = MediaType.parse("application/octet-stream");

    private static String cookies = "";

    private static OkHttpClient.Builder clientBuilder() {
        return new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
    }

    /**
     * GET with the params as the query string and the headers of param.
     */
    public static String getHtml(String url, PostParam param, boolean needCookie) throws IOException {
        return get(url, param.getParams(), param.getHeaders(), needCookie);
    }

    /**
     * GET with the params (may be null) as the query string.
     */
    public static String getHtml(String url, Map<String, Object> param, boolean needCookie) throws IOException {
        return get(url, param, null, needCookie);
    }

    /**
     * POST of the params as a url-encoded form, with the headers of param.
     */
    public static String postHtml(String url, PostParam param, boolean needCookie) throws IOException {
        return post(url, param.getParams(), param.getHeaders(), needCookie);
    }

    /**
     * POST of the params as a url-encoded form.
     */
    public static String postHtml(String url, Map<String, Object> param, boolean needCookie) throws IOException {
        return post(url, param, null, needCookie);
    }

    /**
     * Multipart POST: each param as a form field and each file under its field name, with the
     * headers of param.
     */
    public static String postFile(String url, PostParam param, boolean needCookie) throws IOException {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, Object> entry : param.getParams().entrySet()) {
            body.addFormDataPart(entry.getKey(), String.valueOf(entry.getValue()));
        }
        for (Map.Entry<String, File> entry : param.getFiles().entrySet()) {
            File file = entry.getValue();
            body.addFormDataPart(entry.getKey(), file.getName(), RequestBody.create(FILE_TYPE, file));
        }
        Request.Builder builder = new Request.Builder().url(url).post(body.build());
        return execute(builder, param.getHeaders(), needCookie);
    }

    /**
     * Streams the body into file; the listener sees the progress as the body is read, and any
     * failure through onError.
     */
    public static void downFile(String url, File file, ProgressResponseListener listener, boolean needCookie) {
        OkHttpClient client = clientBuilder()
                .addInterceptor(chain -> {
                    Response originalResponse = chain.proceed(chain.request());
                    return originalResponse.newBuilder()
                            .body(new ProgressResponseBody(originalResponse.body(), listener))
                            .build();
                })
                .build();
        Request.Builder builder = new Request.Builder().url(url);
        addCookie(builder, needCookie);
        try (Response response = client.newCall(builder.build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("Unexpected code " + response);
            }
            try (InputStream in = response.body().byteStream();
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[2048];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            }
        } catch (IOException e) {
            listener.onError(e);
        }
    }

    private static String get(String url, Map<String, Object> params, Map<String, Object> headers, boolean needCookie) throws IOException {
        // Logged before the params are added: they may carry a secret, a code or a token.
        SuperLog.e(url);
        if (params != null && !params.isEmpty()) {
            url = url + (url.contains("?") ? "&" : "?") + parseParam(params);
        }
        return execute(new Request.Builder().url(url), headers, needCookie);
    }

    private static String post(String url, Map<String, Object> params, Map<String, Object> headers, boolean needCookie) throws IOException {
        RequestBody body = RequestBody.create(CONTENT_TYPE, parseParam(params).getBytes("utf-8"));
        return execute(new Request.Builder().url(url).post(body), headers, needCookie);
    }

    private static String execute(Request.Builder builder, Map<String, Object> headers, boolean needCookie) throws IOException {
        if (headers != null) {
            for (Map.Entry<String, Object> entry : headers.entrySet()) {
                builder.addHeader(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        addCookie(builder, needCookie);
        try (Response response = clientBuilder().build().newCall(builder.build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("Unexpected code " + response);
            }
            keepCookies(response.headers());
            return response.body().string();
        }
    }

    private static void addCookie(Request.Builder builder, boolean needCookie) {
        if (needCookie && !cookies.isEmpty()) {
            builder.addHeader("Cookie", cookies);
        }
    }

    private static synchronized void keepCookies(Headers headers) {
        for (String value : headers.values("Set-Cookie")) {
            // Only the name=value part; the attributes after it are not sent back.
            cookies += value.split(";", 2)[0] + ";";
        }
    }

    /**
     * key=value pairs joined with '&', values url-encoded as UTF-8.
     */
    private static String parseParam(Map<String, Object> params) throws UnsupportedEncodingException {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(entry.getKey()).append('=')
                    .append(URLEncoder.encode(String.valueOf(entry.getValue()), "utf-8"));
        }
        return builder.toString();
    }
}
