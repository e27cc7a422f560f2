/*
 * List item extending BaseData with a user's id, name, photo, mobile, email, company name, and int
 * identityType and expertType.
 */
package com.fentavik.protocol.data.mode;

import com.ky.syntask.protocol.data.mode.BaseData;

public class CardCollectListInfo extends BaseData {
    public String userId;
    public String userName;
    public String facePhoto;
    public String mobile;
    public String email;
    public String compName;
    public int identityType;
    public int expertType;
}
