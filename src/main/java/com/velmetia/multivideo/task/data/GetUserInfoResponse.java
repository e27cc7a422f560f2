package com.velmetia.multivideo.task.data;

import com.ky.syntask.protocol.data.BaseResponse;

/**
 * A user's display name and face photo.
 */
public class GetUserInfoResponse extends BaseResponse {
    public UserInfo data;

    public static class UserInfo {
        public String showName;
        public String facePhoto;
    }
}
