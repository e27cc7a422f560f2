/*
 * Response type whose data field holds one PatentDetail with url, user id and share fields.
 */
package com.fentavik.protocol.data;

import com.fentavik.protocol.data.mode.PatentDetail;
import com.ky.syntask.protocol.data.BaseResponse;

public class PatentDetailResponse extends BaseResponse {
    public PatentDetail data;
}
