/*
 * Response type whose data field holds one InformationDetailInfor: a url to show plus the four
 * share fields.
 */
package com.fentavik.protocol.data;

import com.ky.syntask.protocol.data.BaseResponse;

public class InformationDetailResponse extends BaseResponse {
    public InformationDetailInfor data;

    public static class InformationDetailInfor {
        public String url;
        public String shareTitle;
        public String shareContent;
        public String shareUrl;
        public String shareImg;
    }
}
