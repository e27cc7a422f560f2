package com.ky.syntask.exception;

/**
 * Thrown when no network is available.
 */
public class NetException extends KyException {

    public NetException(int code, Exception cause) {
        super(code, "网络不可用，请检查网络设置", cause);
    }
}
