/*
 * Parses a server answer whose data field is a list of company entries.
 */
package com.fentavik.protocol.data;

import com.fentavik.protocol.data.mode.CompanyInfo;
import com.ky.syntask.protocol.data.BaseResponse;

import java.util.ArrayList;

public class ChangeCompanyResponse extends BaseResponse {
    public ArrayList<CompanyInfo> data;
}
