package com.fentavik.dict;

/**
 * Expert type filter labels; position 0 is "all".
 */
public class ExpertTypeDict {
    public static final String[] expertLabels = {"全部", "技术专家", "咨询专家"};
}
