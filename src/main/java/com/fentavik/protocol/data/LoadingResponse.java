/*
 * Response type whose data field wraps a LoginResponse.LoginInfo in LoadingInfo's user field.
 */
package com.fentavik.protocol.data;

import com.ky.syntask.protocol.data.BaseResponse;
import com.ky.syntask.protocol.data.LoginResponse;

public class LoadingResponse extends BaseResponse {
    public LoadingInfo data;

    public static class LoadingInfo {
        public LoginResponse.LoginInfo user;
    }
}
