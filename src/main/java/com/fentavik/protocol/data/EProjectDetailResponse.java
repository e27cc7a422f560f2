/*
 * Parses a project detail answer: its title, type codes, maturity, patent number, price range,
 * description and picture list.
 */
package com.fentavik.protocol.data;

import com.ky.syntask.protocol.data.BaseResponse;

import java.util.ArrayList;

public class EProjectDetailResponse extends BaseResponse {
    public EProjectDetail data;

    public static class EProjectDetail {
        public String title;
        /**
         * Industry, patent type, maturity and transfer type arrive as integer codes, not as text.
         */
        public int industryType;
        public int patentType;
        public int maturity;
        public int transferType;
        public String patentNo;
        public double minPrice;
        public double maxPrice;
        public String descript;
        public ArrayList<String> pics;
    }
}
