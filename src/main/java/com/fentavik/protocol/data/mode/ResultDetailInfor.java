/*
 * Detail holder, not a BaseData, read through ResultDetailResponse: url, user id,
 * AchievementInfo's listing fields without its id, and four share fields.
 */
package com.fentavik.protocol.data.mode;

public class ResultDetailInfor {
    public String url;
    public String userId;
    public String title;
    public String patentTypeDesc;
    public String maturityDesc;
    public String transferTypeDesc;
    public String province;
    public String city;
    public String shareTitle;
    public String shareContent;
    public String shareUrl;
    public String shareImg;
}
