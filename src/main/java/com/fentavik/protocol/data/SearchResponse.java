/*
 * Response type whose data field holds an ArrayList of SearchInfo results.
 */
package com.fentavik.protocol.data;

import com.fentavik.protocol.data.mode.SearchInfo;
import com.ky.syntask.protocol.data.BaseResponse;

import java.util.ArrayList;

public class SearchResponse extends BaseResponse {
    public ArrayList<SearchInfo> data;
}
