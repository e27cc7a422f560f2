/*
 * An upload's response: data.fullurl holds the file address the server returned.
 */
package com.velmetia.middleplugin.task;

import com.ky.syntask.protocol.data.BaseResponse;

public class UploadFileResponse extends BaseResponse {
    public UploadFile data;

    public static class UploadFile {
        public String fullurl;
    }
}
