/*
 * Checked exception that also logs its message through SuperLog.e as soon as it is built.
 */
package com.synovo.framework.helper;

/**
 * 用于正则匹配，出现错误时，终止替换，返回错误信息
 */
public class ReplaceException extends Exception {
    public ReplaceException(String msg) {
        super(msg);
        SuperLog.e(msg);
    }

}
