/*
 * Parses a server answer whose data field is a list of fair summaries.
 */
package com.fentavik.protocol.data;

import com.fentavik.protocol.data.mode.FairAbsInfoNew;
import com.ky.syntask.protocol.data.BaseResponse;

import java.util.ArrayList;

public class ChangeActionResponse extends BaseResponse {
    public ArrayList<FairAbsInfoNew> data;
}
