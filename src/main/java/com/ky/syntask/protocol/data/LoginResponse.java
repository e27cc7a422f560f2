/*
 * Parsed login response whose data carries the user's id, token, mobile, photo, names, auth flag
 * and useras.
 */
package com.ky.syntask.protocol.data;

public class LoginResponse extends BaseResponse {
    public LoginInfo data;

    public static class LoginInfo {
        public String userId;
        public String token;
        public String mobile;
        public String facePhoto;
        public String showName;
        public String trueName;
        public boolean isAuth;
        public String useras;
    }
}
