/*
 * Parses a server answer whose data field is a list of demand entries.
 */
package com.fentavik.protocol.data;

import com.fentavik.protocol.data.mode.DemandInfo;
import com.ky.syntask.protocol.data.BaseResponse;

import java.util.ArrayList;

public class ChangeDemandResponse extends BaseResponse {
    public ArrayList<DemandInfo> data;
}
