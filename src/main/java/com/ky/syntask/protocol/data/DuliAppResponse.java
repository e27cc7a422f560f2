/*
 * Parsed response whose data holds a channel's name, logo and place, and its channelId,
 * channelUserId and yunId.
 */
package com.ky.syntask.protocol.data;

public class DuliAppResponse extends BaseResponse {
    public DuliApp data;

    public static class DuliApp {
        public String channelName;
        public String logo;
        public String channelPlace;
        public String channelId;
        public String channelUserId;
        public String yunId;
    }
}
