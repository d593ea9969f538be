/*
 * Collects request parameters in a string-keyed map through chainable addParam calls.
 */
package com.synovo.zsxy.wxapi.Request;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

public class PostParam {
    protected Map<String, Object> param;

    public PostParam() {
        param = new HashMap<>();
    }

    /**
     * Keeps the given map itself, so later addParam calls write into the caller's map.
     */
    public PostParam(Map<String, Object> param) {
        this.param = param;
    }

    public Map<String, Object> getParams() {
        return param;
    }

    public PostParam addParam(String key, String value) {
        param.put(key, value);
        return this;
    }

    public String toJson() {
        return JSON.toJSONString(this);
    }
}
