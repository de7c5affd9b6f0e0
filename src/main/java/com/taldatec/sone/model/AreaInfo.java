/*
 * Node of a recursive area tree; children holds nested AreaInfo entries, each naming its parent
 * through parentCode.
 */
package com.taldatec.sone.model;

import java.io.Serializable;
import java.util.List;

public class AreaInfo implements Serializable {

	/** 区(县)地区编码表的地区编码 */
	public String areaCode;

	/** 区(县)地区编码表的地区名称 */
	public String areaName;

	/** 区(县)地区编码表的父地区编码 */
	public String parentCode;
	/** 子级列表 */
	public List<AreaInfo> children;
}
