/*
 * Serializable brand record; the two-argument constructor sets only name and firstCharacter,
 * leaving id, desc and iconPath null, while the no-argument one leaves every field null.
 */
package com.taldatec.sone.model;

import java.io.Serializable;

public class BrandInfo implements Serializable {

	/** 品牌id */
	public String id;

	/** 品牌名称 */
	public String name;

	/**
	 * 首字母, "0-9"--> 数字, "#"-->全是中文, "*"-->数字、汉字、字母混杂, 否则为26个字母中的某一个
	 */
	public String firstCharacter;

	/** 品牌简介 */
	public String desc;

	/** 品牌图片地址 */
	public String iconPath;

	public BrandInfo(String name, String firstCharacter)
	{
		this.name = name;
		this.firstCharacter = firstCharacter;
	}

	public BrandInfo()
	{

	}

}
