/*
 * List item extending BaseData with a cardId, a user's name and photo, creation time, int state
 * with its stateDesc, requestor and receiver.
 */
package com.fentavik.protocol.data.mode;

import com.ky.syntask.protocol.data.mode.BaseData;

public class CardRecordListInfo extends BaseData {
    public int cardId;
    public String userName;
    public String facePhoto;
    public String createTime;
    public int state;
    public String stateDesc;
    public String requestor;
    public String receiver;
}
