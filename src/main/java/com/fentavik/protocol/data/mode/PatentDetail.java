/*
 * Detail holder read through PatentDetailResponse: url, user id and four share fields.
 */
package com.fentavik.protocol.data.mode;

public class PatentDetail {
    public String url;
    public String userId;
    public String shareTitle;
    public String shareContent;
    public String shareUrl;
    public String shareImg;
}
