package com.synovo.httpclient.helper.RqAndRsp;

public interface ProgressResponseListener {

    /**
     * @param done true once the body has been read to its end
     */
    void onResponseProgress(long bytesRead, long contentLength, boolean done);

    void onError(Exception e);
}
