/*
 * Response type whose data field holds an ArrayList of ActionProjectData; ProjectListHelper reads
 * it.
 */
package com.fentavik.protocol.data;

import com.ky.syntask.protocol.data.BaseResponse;

import java.util.ArrayList;

public class UserProjectListResponse extends BaseResponse {
    public ArrayList<ActionProjectData> data;
}
