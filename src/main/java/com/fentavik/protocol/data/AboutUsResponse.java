/*
 * Holds the about-us text parsed from the data field of a server answer.
 */
package com.fentavik.protocol.data;

import com.ky.syntask.protocol.data.BaseResponse;

public class AboutUsResponse extends BaseResponse {
    public AboutUs data;

    public static class AboutUs {
        public String about;
    }
}
