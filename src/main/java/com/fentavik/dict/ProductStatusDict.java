package com.fentavik.dict;

/**
 * Maturity filter labels; position 0 is "all".
 */
public class ProductStatusDict {
    public static final String[] statusFilterLabels = {"全部", "研发阶段", "已有样品", "通过小试", "通过中试",
            "可量产"};
}
