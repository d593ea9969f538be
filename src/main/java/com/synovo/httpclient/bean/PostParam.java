/*
 * Mutable holder of request data. The add methods merge into the parameter and header maps and
 * return this for chaining. Adding an existing key replaces its value.
 */
package com.synovo.httpclient.bean;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Request parameters, request headers and files to upload (form field name to file).
 */
public class PostParam {
    protected Map<String, Object> param;
    private Map<String, Object> headers = new HashMap<>();
    private Map<String, File> files = new HashMap<>();

    public PostParam() {
        param = new HashMap<>();
    }

    public Map<String, Object> getParams() {
        return param;
    }

    public Map<String, Object> getHeaders() {
        return headers;
    }

    public Map<String, File> getFiles() {
        return files;
    }

    public PostParam addParam(String key, String value) {
        param.put(key, value);
        return this;
    }

    public PostParam addParam(Map<String, Object> params) {
        param.putAll(params);
        return this;
    }

    public PostParam addHeader(Map<String, Object> headers) {
        this.headers.putAll(headers);
        return this;
    }

    public String toJson() {
        // fastjson serializes through the public getters, which gives params, headers and files
        // keys.
        return JSON.toJSONString(this);
    }
}
