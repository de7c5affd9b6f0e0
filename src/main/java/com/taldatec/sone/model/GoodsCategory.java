/*
 * Serializable category node that nests child categories through children and can produce a
 * partial copy of itself.
 */
package com.taldatec.sone.model;

import java.io.Serializable;
import java.util.List;

public class GoodsCategory implements Serializable {
	/** 商品分类id */
	public String categoryId;
	/** 商品分类code */
	public String code;
	public String parentId;
	/** 商品分类名 */
	public String name;
	/** 商品图片 */
	public String imagePath;
	/** 商品分类层级 */
	public int level;
	public int sort;

	/** 商品分类子分类 */
	public List<GoodsCategory> children;

	/** 品牌id */
	public String brandId;

	/** 标记的名称 */
	public String flagName;

	/** 标记的类型 1：二级;　２：三级;　３：四级;　４：五级 ;*/	
	public int flagDataType;
	public GoodsCategory copy()
	{
	    // copy keeps only id, image path, name and level; code, parentId, sort, children, brandId
	    // and the flag fields stay null or 0.
	    GoodsCategory category = new GoodsCategory();
	    category.categoryId = this.categoryId;
	    category.imagePath = this.imagePath;
	    category.name = this.name;
	    category.level = this.level;
	    return category;
	}
}
