/*
 * Parses a server answer whose data field is one demand's details.
 */
package com.fentavik.protocol.data;

import com.fentavik.protocol.data.mode.DemandsDetailInfor;
import com.ky.syntask.protocol.data.BaseResponse;

public class DemandsDetailResponse extends BaseResponse {
    public DemandsDetailInfor data;
}
