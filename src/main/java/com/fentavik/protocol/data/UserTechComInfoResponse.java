/*
 * Response type whose data field holds one UserTechComInfo: title, user id, the booleans isZan and
 * isCollect, and four share fields.
 */
package com.fentavik.protocol.data;

import com.ky.syntask.protocol.data.BaseResponse;

public class UserTechComInfoResponse extends BaseResponse {
    public UserTechComInfo data;

    public static class UserTechComInfo {
        public String title;
        public String userId;
        public boolean isZan;
        public boolean isCollect;
        public String shareTitle;
        public String shareContent;
        public String shareUrl;
        public String shareImg;
    }
}
