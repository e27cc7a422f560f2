/*
 * Item in HomeInfo's noticeList, adding only a title to BaseData.
 */
package com.fentavik.protocol.data.mode;

import com.ky.syntask.protocol.data.mode.BaseData;

public class KeYiNoticeListInfor extends BaseData {
    public String title;
}
