/*
 * Item in HomeInfo's adPics list: a pic and a link string.
 */
package com.fentavik.protocol.data.mode;

import com.ky.syntask.protocol.data.mode.BaseData;

public class AdsInfo extends BaseData {
    public String pic;
    public String link;
}
