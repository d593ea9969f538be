/*
 * Pairs each reject kind with a short string code held in type.
 */
package com.synovo.framework.helper;

/**
 * 描述：返回类型
 */
public enum RNRejectType {


    ErrorRequest("errorParam"),

    ErrorDo("error")

    ;

    String type;
    RNRejectType(String type) {
        this.type = type;
    }
}
