/*
 * Response type that adds no fields to BaseResponse, so only its inherited fields apply.
 */
package com.fentavik.protocol.data;

import com.ky.syntask.protocol.data.BaseResponse;

public class ThirdBindMobileFirstResponse extends BaseResponse {
}
