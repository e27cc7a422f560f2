/*
 * Response type whose data field holds a ScanInfo carrying a single url.
 */
package com.fentavik.protocol.data;

import com.ky.syntask.protocol.data.BaseResponse;

public class ScanResponse extends BaseResponse {
    public ScanInfo data;

    public static class ScanInfo {
        public String url;
    }
}
