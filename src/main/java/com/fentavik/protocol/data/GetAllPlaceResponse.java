package com.fentavik.protocol.data;

import com.ky.syntask.protocol.data.BaseResponse;

import java.util.ArrayList;

public class GetAllPlaceResponse extends BaseResponse {
    public ArrayList<Place> data;

    /**
     * A province, city or area; children holds the next level down.
     */
    public static class Place {
        public String code;
        public String name;
        public ArrayList<Place> children;
    }
}
