/*
 * Adds a data object holding the token to the common fields of BaseResponse.
 */
package com.velmetia.middleplugin.task;

import com.ky.syntask.protocol.data.BaseResponse;

/**
 * The user's IM token.
 */
public class GetNimUserResponse extends BaseResponse {
    public NimUser data;

    public static class NimUser {
        public String token;
    }
}
