/*
 * Response type whose data field holds an ArrayList of PolicyInfor entries.
 */
package com.fentavik.protocol.data;

import com.fentavik.protocol.data.mode.PolicyInfor;
import com.ky.syntask.protocol.data.BaseResponse;

import java.util.ArrayList;

public class InformationCentreResponse extends BaseResponse {
    public ArrayList<PolicyInfor> data;
}
