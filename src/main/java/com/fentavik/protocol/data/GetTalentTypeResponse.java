/*
 * Response type whose data field holds an ArrayList of TalentTypeInfo entries, each an id and
 * name.
 */
package com.fentavik.protocol.data;

import com.fentavik.protocol.data.mode.TalentTypeInfo;
import com.ky.syntask.protocol.data.BaseResponse;

import java.util.ArrayList;

public class GetTalentTypeResponse extends BaseResponse {
    public ArrayList<TalentTypeInfo> data;
}
