/*
 * List item extending BaseData with an int id, title, patent type, maturity and transfer type
 * descriptions, province, city, channelUserId, channelId and yunId.
 */
package com.fentavik.protocol.data.mode;

import com.ky.syntask.protocol.data.mode.BaseData;

public class AchievementInfo extends BaseData {
    public int id;
    public String title;
    public String patentTypeDesc;
    public String maturityDesc;
    public String transferTypeDesc;
    public String province;
    public String city;
    public String channelUserId;
    public String channelId;
    public String yunId;
}
