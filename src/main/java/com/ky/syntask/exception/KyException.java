/*
 * An exception that carries an integer code beside its message; TaskUtil reports that code to its
 * listener.
 */
package com.ky.syntask.exception;

public class KyException extends Exception {
    private final int code;

    public KyException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public KyException(int code, String msg, Throwable cause) {
        super(msg, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
