/*
 * List item extending BaseData with a patent's int id, name, picture and string price.
 */
package com.fentavik.protocol.data.mode;

import com.ky.syntask.protocol.data.mode.BaseData;

public class PatentInfo extends BaseData {
    public int id;
    public String patentName;
    public String pic;
    public String price;
}
