/*
 * Response type whose data field holds one BaseInfo profile: user id, display name, face photo,
 * sex as an int, province, city and area, mobile, the int userasUnit, unit and contact name.
 */
package com.fentavik.protocol.data;

import com.ky.syntask.protocol.data.BaseResponse;

public class GetUserInfoResponse extends BaseResponse {
    public BaseInfo data;

    public static class BaseInfo {
        public String userId;
        public String showName;
        public String facePhoto;
        public int sex;
        public String province;
        public String city;
        public String area;
        public String mobile;
        public int userasUnit;
        public String unit;
        public String contactName;
    }
}
