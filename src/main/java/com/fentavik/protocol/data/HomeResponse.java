/*
 * Response type whose data field holds one HomeInfo home-screen payload.
 */
package com.fentavik.protocol.data;

import com.fentavik.protocol.data.mode.HomeInfo;
import com.ky.syntask.protocol.data.BaseResponse;

public class HomeResponse extends BaseResponse {
    public HomeInfo data;
}
