/*
 * Response type whose data field holds one ResultDetailInfor achievement detail.
 */
package com.fentavik.protocol.data;

import com.fentavik.protocol.data.mode.ResultDetailInfor;
import com.ky.syntask.protocol.data.BaseResponse;

public class ResultDetailResponse extends BaseResponse {
    public ResultDetailInfor data;
}
