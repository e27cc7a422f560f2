/*
 * Parses a college's detail answer: its name, photo and subject, its counts of technologies,
 * experts and labs, its place, and the text, link and image used to share it.
 */
package com.fentavik.protocol.data;

import com.ky.syntask.protocol.data.BaseResponse;

import java.io.Serializable;

public class CollegeDetailResponse extends BaseResponse {
    public CollegeDetailInfor data;

    /**
     * Being Serializable lets the whole detail object travel in an Intent or Bundle.
     */
    public static class CollegeDetailInfor implements Serializable {
        public String userId;
        public String collegeName;
        public String facePhoto;
        public String subject;
        public String tecNum;
        public String expertNum;
        public String labNum;
        public String province;
        public String city;
        public String shareTitle;
        public String shareContent;
        public String shareUrl;
        public String shareImg;
    }
}
