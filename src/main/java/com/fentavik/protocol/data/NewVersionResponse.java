/*
 * Response type whose data field holds one NewVersion: the int versionCode, the int strongUp,
 * update text and download url.
 */
package com.fentavik.protocol.data;

import com.ky.syntask.protocol.data.BaseResponse;

public class NewVersionResponse extends BaseResponse {
    public NewVersion data;

    public static class NewVersion {
        public int versionCode;
        public int strongUp;
        public String updateContent;
        public String downloadUrl;
    }
}
