/*
 * Parses a server answer whose data field is a list of college entries.
 */
package com.fentavik.protocol.data;

import com.fentavik.protocol.data.mode.CollegeInfo;
import com.ky.syntask.protocol.data.BaseResponse;

import java.util.ArrayList;

public class ChangeCollegeResponse extends BaseResponse {
    public ArrayList<CollegeInfo> data;
}
