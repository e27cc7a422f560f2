/*
 * Response type whose data field holds one UserSignInfo: project list, industry types, begin and
 * end times, photo, subject, introduction, and video-dock settings keyed by the int
 * isOpenVideoDock. UserSignInfo and IndustryType implement Serializable.
 */
package com.fentavik.protocol.data;

import com.ky.syntask.protocol.data.BaseResponse;

import java.io.Serializable;
import java.util.ArrayList;

public class UserSignInfoResponse extends BaseResponse {
    public UserSignInfo data;

    public static class UserSignInfo implements Serializable {
        public ArrayList<ProjectInfo> projectList;
        public ArrayList<IndustryType> industryType;
        public String beginTime;
        public String endTime;
        public String facePhoto;
        public String subject;
        public String introduction;
        public int isOpenVideoDock;
        public String videoDockTitle;
        public String videoDockContent;
        public String videoDockBeginTime;
        public String videoDockEndTime;
    }

    public static class IndustryType implements Serializable {
        public int id;
        public String name;
    }

    /**
     * Its int industryType shares a name with UserSignInfo's industryType list but holds one value
     * for this project.
     */
    public static class ProjectInfo extends ActionProjectData {
        public int isTec;
        public int industryType;
    }
}
