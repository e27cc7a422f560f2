/*
 * Requirement row read by RequireListHelper: int id, title, int demandType, price as a string,
 * province, city, and channel ids.
 */
package com.fentavik.protocol.data.mode;

import com.ky.syntask.protocol.data.mode.BaseData;

public class DemandInfo extends BaseData {
    public int id;
    public String title;
    public int demandType;
    public String price;
    public String province;
    public String city;
    public String channelUserId;
    public String channelId;
    public String yunId;
}
