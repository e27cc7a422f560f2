/*
 * Response type whose data field holds one RequireDetailInfo: the requirement's name and url, a
 * user id and display name, and four share fields.
 */
package com.fentavik.protocol.data;

import com.ky.syntask.protocol.data.BaseResponse;

public class GetRequireDetailResponse extends BaseResponse {
    public RequireDetailInfo data;

    public static class RequireDetailInfo {
        public String name;
        public String url;
        public String userId;
        public String showName;
        public String shareTitle;
        public String shareContent;
        public String shareUrl;
        public String shareImg;
    }
}
