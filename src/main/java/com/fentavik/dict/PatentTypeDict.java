package com.fentavik.dict;

/**
 * Patent type filter labels; position 0 is "all". The extended list serves patent transactions.
 */
public class PatentTypeDict {
    public static final String[] patentFilterLabels = {"全部", "发明专利", "实用新型", "外观设计", "软件著作权",
            "非专利"};
    public static final String[] patentFilterLabelsExt = {"全部", "发明专利", "实用新型", "外观设计",
            "软件著作权", "集成电路布图", "植物新品种", "其他"};
}
