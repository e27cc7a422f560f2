/*
 * Detail holder, not a BaseData, for one requirement: url, user id, the listing fields of
 * DemandInfo, and four share fields.
 */
package com.fentavik.protocol.data.mode;

public class DemandsDetailInfor {
    public String url;
    public String userId;
    public String title;
    public int demandType;
    public String price;
    public String province;
    public String city;
    public String shareTitle;
    public String shareContent;
    public String shareUrl;
    public String shareImg;
}
