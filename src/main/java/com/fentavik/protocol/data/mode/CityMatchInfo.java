/*
 * List item extending BaseData with a channel's name, logo and place, plus channelId,
 * channelUserId and yunId.
 */
package com.fentavik.protocol.data.mode;

import com.ky.syntask.protocol.data.mode.BaseData;

public class CityMatchInfo extends BaseData {
    public String channelName;
    public String logo;
    public String channelPlace;
    public String channelId;
    public String channelUserId;
    public String yunId;
}
