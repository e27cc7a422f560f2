package com.fentavik.dict;

/**
 * Industry filter labels; position 0 is "all". The short list serves patents and experts, the
 * extended one the other resource pages.
 */
public class IndustryDict {
    public static final String[] industryFilterLabelsShort = {"全部", "电子信息", "生物医药", "新材料",
            "新能源", "先进制造", "节能环保", "现代农业", "其他"};
    public static final String[] industryFilterLabelsExt = {"全部", "电子信息", "生物医药", "新材料",
            "新能源", "先进制造", "节能环保", "现代农业", "航空航天", "化工", "文化创意", "现代服务", "其他"};
}
