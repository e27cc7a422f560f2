package com.fentavik.dict;

/**
 * Demand type labels and their codes, in parallel (the codes are DemandInfo.demandType).
 */
public class TechDemandDict {
    public static final String[] projectLabels = {"技术难题", "投资融资", "技术咨询", "专利需求"};
    public static final String[] projectCodes = {"1", "2", "3", "4"};
}
