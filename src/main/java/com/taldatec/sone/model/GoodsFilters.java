/*
 * Attribute filter with its list of selectable values; each Filter is an id and name pair, left
 * null by the no-argument constructor.
 */
package com.taldatec.sone.model;

import java.util.List;

/** 商品属性筛选 */
public class GoodsFilters {

	public String attrId;
	public String name;
	public int sort;
	/** 属性值列表 */
	public List<Filter> values;

	public final static class Filter {
		public Filter()
		{
		}

		public Filter(String id, String name)
		{
			this.id = id;
			this.name = name;
		}

		public String id;
		public String name;

	}
}
