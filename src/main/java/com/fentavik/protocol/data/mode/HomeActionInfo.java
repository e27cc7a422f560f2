/*
 * Item in HomeInfo's actionList: a fair's eId, name, time and logo.
 */
package com.fentavik.protocol.data.mode;

import com.ky.syntask.protocol.data.mode.BaseData;

public class HomeActionInfo extends BaseData {
    public int eId;
    public String eName;
    public String eTime;
    public String eLogo;
}
