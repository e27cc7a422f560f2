/*
 * List item extending BaseData for one fair: the eId, name, time, url, sponsor, logo, status and
 * three counters of FairDetail, plus channelUserId, channelId and yunId.
 */
package com.fentavik.protocol.data.mode;

import com.ky.syntask.protocol.data.mode.BaseData;

public class FairAbsInfoNew extends BaseData {
    public int eId;
    public String eName;
    public String eTime;
    public String url;
    public String sponsor;
    public String eLogo;
    public int eStatus;
    public int joinNum;
    public int flowerNum;
    public int congratulationNum;
    public String channelUserId;
    public String channelId;
    public String yunId;
}
