/*
 * List item extending BaseData with an int id, title, source, pics and time strings, plus
 * channelUserId, channelId and yunId.
 */
package com.fentavik.protocol.data.mode;

import com.ky.syntask.protocol.data.mode.BaseData;

public class PolicyInfor extends BaseData {
    public int id;
    public String title;
    public String source;
    public String pics;
    public String time;
    public String channelUserId;
    public String channelId;
    public String yunId;
}
