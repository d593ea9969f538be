/*
 * Unchecked wrapper for an Exception, kept both as the cause and as catchException.
 */
package com.synovo.framework.base;

public class TPromiseException extends RuntimeException {
    private Exception catchException;

    public TPromiseException(Exception cause) {
        super(cause);
        catchException = cause;
    }

    public Exception getCatchException() {
        return catchException;
    }
}
