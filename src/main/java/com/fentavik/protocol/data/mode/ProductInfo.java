/*
 * List item type that adds no fields to BaseData.
 */
package com.fentavik.protocol.data.mode;

import com.ky.syntask.protocol.data.mode.BaseData;

public class ProductInfo extends BaseData {
}
