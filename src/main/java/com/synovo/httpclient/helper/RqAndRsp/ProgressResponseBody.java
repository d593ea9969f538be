/*
 * Wraps another response body so that every read of its bytes is counted and reported to the
 * listener. HttpRequestHelper.downFile installs it through an interceptor, so the copy loop there
 * drives the progress calls.
 */
package com.synovo.httpclient.helper.RqAndRsp;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * Response body that reports to the listener how many bytes have been read after every read.
 */
public class ProgressResponseBody extends ResponseBody {

    private final ResponseBody responseBody;
    private final ProgressResponseListener listener;
    private BufferedSource bufferedSource;

    public ProgressResponseBody(ResponseBody responseBody, ProgressResponseListener listener) {
        this.responseBody = responseBody;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        if (bufferedSource == null) {
            // Built once and cached, so every source() call returns the same counting source and
            // the running total is never restarted.
            bufferedSource = Okio.buffer(countingSource(responseBody.source()));
        }
        return bufferedSource;
    }

    private Source countingSource(Source source) {
        return new ForwardingSource(source) {
            long totalBytesRead = 0L;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                if (bytesRead != -1) {
                    totalBytesRead += bytesRead;
                }
                // Called on each read, the final one returning -1 too; there done is true and the
                // total stays as it was. contentLength is OkHttp's -1 when the length is unknown.
                listener.onResponseProgress(totalBytesRead, responseBody.contentLength(), bytesRead == -1);
                return bytesRead;
            }
        };
    }
}
