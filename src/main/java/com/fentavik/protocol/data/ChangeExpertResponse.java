/*
 * Parses a server answer whose data field is a list of expert entries.
 */
package com.fentavik.protocol.data;

import com.fentavik.protocol.data.mode.ResExpertInfo;
import com.ky.syntask.protocol.data.BaseResponse;

import java.util.ArrayList;

public class ChangeExpertResponse extends BaseResponse {
    public ArrayList<ResExpertInfo> data;
}
