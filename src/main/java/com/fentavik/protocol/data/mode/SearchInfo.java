/*
 * Search result extending BaseData that unites fields of several list types: achievement and
 * demand fields, patent name, picture and price, college counts, expert fields, and company or
 * provider fields. Fields a result does not set stay null or zero.
 */
package com.fentavik.protocol.data.mode;

import com.ky.syntask.protocol.data.mode.BaseData;

public class SearchInfo extends BaseData {
    public int id;
    public String title;
    public String patentTypeDesc;
    public String maturityDesc;
    public String transferTypeDesc;
    public String province;
    public String city;
    public int demandType;
    public String price;
    public String pic;
    public String patentName;
    public String collegeUserId;
    public String collegeName;
    public String tecNum;
    public String expertNum;
    public String labNum;
    public String expertUserId;
    public int expertType;
    public String showName;
    public String subject;
    public String facePhoto;
    public String companyName;
    public String serviceRecom;
}
