/*
 * Carries the numeric project id returned in the data field of a server answer.
 */
package com.fentavik.protocol.data;

import com.ky.syntask.protocol.data.BaseResponse;

public class AddUserProjcetReponse extends BaseResponse {
    public ProjectId data;

    public static class ProjectId {
        public int id;
    }
}
