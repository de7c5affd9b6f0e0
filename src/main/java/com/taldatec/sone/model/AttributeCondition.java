/*
 * Filter condition pairing a goods attribute with one chosen enum value id.
 */
package com.taldatec.sone.model;

public class AttributeCondition {

	/** 属性ID */
	public String attrId;
	/** 属性名称 */
	public String name;
	/** 条件 */
	public String attrEnumId;
}
