/*
 * Response type whose data field holds a list of FairTalkListInfo entries, each carrying only an
 * hxId string.
 */
package com.fentavik.protocol.data;

import com.ky.syntask.protocol.data.BaseResponse;

import java.util.ArrayList;

public class GetFairTalkListResponse extends BaseResponse {
    public ArrayList<FairTalkListInfo> data;

    public static class FairTalkListInfo {
        public String hxId;
    }
}
