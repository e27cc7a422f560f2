/*
 * Parses a server answer whose data field is a single city entry.
 */
package com.fentavik.protocol.data;

import com.fentavik.protocol.data.mode.CityMatchInfo;
import com.ky.syntask.protocol.data.BaseResponse;

public class CityMatchResponse extends BaseResponse {
    public CityMatchInfo data;
}
