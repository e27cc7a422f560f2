/*
 * List item extending BaseData for a college: user id, name, photo, subject, the counts tecNum,
 * expertNum and labNum held as strings, province, city, and channel ids.
 */
package com.fentavik.protocol.data.mode;

import com.ky.syntask.protocol.data.mode.BaseData;

public class CollegeInfo extends BaseData {
    public String collegeUserId;
    public String collegeName;
    public String facePhoto;
    public String subject;
    public String tecNum;
    public String expertNum;
    public String labNum;
    public String province;
    public String city;
    public String channelUserId;
    public String channelId;
    public String yunId;
}
