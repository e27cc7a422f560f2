/*
 * Parses a server answer whose data field is a list of patent entries.
 */
package com.fentavik.protocol.data;

import com.fentavik.protocol.data.mode.PatentInfo;
import com.ky.syntask.protocol.data.BaseResponse;

import java.util.ArrayList;

public class ChangePatentResponse extends BaseResponse {
    public ArrayList<PatentInfo> data;
}
