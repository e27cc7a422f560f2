/*
 * Response type whose data field holds one ExpertInfor: the expert's user id, display name and
 * url, the ints ismeetingroom and dockId, and four share fields.
 */
package com.fentavik.protocol.data;

import com.ky.syntask.protocol.data.BaseResponse;

public class GetExpertDetailResponse extends BaseResponse {
    public ExpertInfor data;

    public static class ExpertInfor {
        public String userId;
        public String showName;
        public String url;
        public int ismeetingroom;
        public int dockId;
        public String shareTitle;
        public String shareContent;
        public String shareUrl;
        public String shareImg;
    }
}
