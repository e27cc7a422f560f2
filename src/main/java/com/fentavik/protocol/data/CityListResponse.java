/*
 * Parses a server answer whose data field is a list of city entries.
 */
package com.fentavik.protocol.data;

import com.fentavik.protocol.data.mode.CityMatchInfo;
import com.ky.syntask.protocol.data.BaseResponse;

import java.util.ArrayList;

public class CityListResponse extends BaseResponse {
    public ArrayList<CityMatchInfo> data;
}
