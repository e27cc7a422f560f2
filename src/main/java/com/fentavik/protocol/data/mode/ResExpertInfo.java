/*
 * Expert row read by ExpertListHelper, which parses expertUserId with Integer.parseInt to open the
 * detail screen.
 */
package com.fentavik.protocol.data.mode;

import com.ky.syntask.protocol.data.mode.BaseData;

public class ResExpertInfo extends BaseData {
    public String expertUserId;
    public int expertType;
    public String showName;
    public String facePhoto;
    public String subject;
    public String province;
    public String city;
}
