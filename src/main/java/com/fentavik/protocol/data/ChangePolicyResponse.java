/*
 * Parses a server answer whose data field is a list of policy information entries.
 */
package com.fentavik.protocol.data;

import com.fentavik.protocol.data.mode.PolicyInforChange;
import com.ky.syntask.protocol.data.BaseResponse;

import java.util.ArrayList;

public class ChangePolicyResponse extends BaseResponse {
    public ArrayList<PolicyInforChange> data;
}
