/*
 * Parses a server answer whose data field is a list of provider entries.
 */
package com.fentavik.protocol.data;

import com.fentavik.protocol.data.mode.ProviderInfo;
import com.ky.syntask.protocol.data.BaseResponse;

import java.util.ArrayList;

public class ChangeProviderResponse extends BaseResponse {
    public ArrayList<ProviderInfo> data;
}
