/*
 * List item extending BaseData with an int id and a name.
 */
package com.fentavik.protocol.data.mode;

import com.ky.syntask.protocol.data.mode.BaseData;

public class TalentTypeInfo extends BaseData {
    public int id;
    public String name;
}
