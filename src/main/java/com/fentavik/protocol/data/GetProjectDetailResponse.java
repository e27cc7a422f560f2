/*
 * Response type whose data field holds one ProjectDetailInfo: the project's name and url, a user
 * id and display name, and four share fields.
 */
package com.fentavik.protocol.data;

import com.ky.syntask.protocol.data.BaseResponse;

public class GetProjectDetailResponse extends BaseResponse {
    public ProjectDetailInfo data;

    public static class ProjectDetailInfo {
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
