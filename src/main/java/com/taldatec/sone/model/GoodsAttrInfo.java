/*
 * Serializable attribute entry of a goods item: attribute id and name, value, enum value key and a
 * sort order.
 */
package com.taldatec.sone.model;

import java.io.Serializable;

public class GoodsAttrInfo implements Serializable {

	/** 商品属性关联表的属性Id */
	public String attrId;

	/** 商品属性关联表的属性值 */
	public String value;

	/** 商品属性关联表的属性值枚举表的主键 */
	public String attrValueId;

	/** 属性名称 */
	public String name;
	/** 属性排序 */
	public int sort;
}
