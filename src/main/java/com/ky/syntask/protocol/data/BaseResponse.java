package com.ky.syntask.protocol.data;

/**
 * The server's envelope: code 1 is success, msg the server's message.
 */
public class BaseResponse {
    public int code;
    public String msg;
}
