/*
 * Response type whose data field holds one fair's details: its id, name, time, sponsor, logo and
 * url, int status and sign state, three counters, and four share fields.
 */
package com.fentavik.protocol.data;

import com.ky.syntask.protocol.data.BaseResponse;

public class FairDetailResponse extends BaseResponse {
    public FairDetail data;

    public static class FairDetail {
        public int eId;
        public String url;
        public String eName;
        public String eTime;
        public String sponsor;
        public String eLogo;
        public int eStatus;
        public int signState;
        public int joinNum;
        public int flowerNum;
        public int congratulationNum;
        public String shareTitle;
        public String shareContent;
        public String shareUrl;
        public String shareImg;
    }
}
