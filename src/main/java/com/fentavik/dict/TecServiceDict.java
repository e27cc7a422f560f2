package com.fentavik.dict;

/**
 * Technology service type filter labels; position 0 is "all".
 */
public class TecServiceDict {
    public static final String[] serviceLabels = {"全部", "技术开发", "技术转让", "技术咨询", "技术服务",
            "检验检测", "知识产权", "科技金融"};
}
