/*
 * List item extending BaseData with a company's int id, name, photo, summary and product.
 */
package com.fentavik.protocol.data.mode;

import com.ky.syntask.protocol.data.mode.BaseData;

public class CompanyInfo extends BaseData {
    public int id;
    public String companyName;
    public String facePhoto;
    public String summary;
    public String product;
}
