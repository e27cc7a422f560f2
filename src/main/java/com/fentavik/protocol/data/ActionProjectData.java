/*
 * A project entry with a numeric id and a title, extending BaseData.
 */
package com.fentavik.protocol.data;

import com.ky.syntask.protocol.data.mode.BaseData;

public class ActionProjectData extends BaseData {
    public int id;
    public String title;
}
