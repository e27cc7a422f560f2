/*
 * Home-screen payload: notice, ad picture and action lists, plus six StatInfo figures named tec,
 * expert, univ, gxdj, htje and qyht, each a double num with title and unit.
 */
package com.fentavik.protocol.data.mode;

import java.util.ArrayList;

public class HomeInfo {
    public ArrayList<KeYiNoticeListInfor> noticeList;
    public ArrayList<AdsInfo> adPics;
    public StatInfo tec;
    public StatInfo expert;
    public StatInfo univ;
    public StatInfo gxdj;
    public StatInfo htje;
    public StatInfo qyht;
    public ArrayList<HomeActionInfo> actionList;

    public static class StatInfo {
        public double num;
        public String title;
        public String unit;
    }
}
