/*
 * Same fields as PolicyInfor, minus the three channel id strings.
 */
package com.fentavik.protocol.data.mode;

import com.ky.syntask.protocol.data.mode.BaseData;

public class PolicyInforChange extends BaseData {
    public int id;
    public String title;
    public String source;
    public String pics;
    public String time;
}
