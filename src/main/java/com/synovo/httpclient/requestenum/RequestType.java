/*
 * The two request methods a caller can pick between: Get and Post.
 */
package com.synovo.httpclient.requestenum;

public enum RequestType {
    Get,
    Post
}
