package com.taldatec.sone.model;

import java.util.List;

/** 经销商 */
public class DealerInfo {

	/** id */
	public String id;

	/** 经销商姓名 */
	public String name;

	/** 地区编码 */
	public String areaCode;

	/** 地区名字 */
	public String areaName;

	/** 联系电话 */
	public String phone;

	/** 经营范围 */
	public String buziScope;

	/** 简介 */
	public String introduce;

	/** 地址 */
	public String address;

	/** 轮播图片 */
	public List<String> imagePath;

	/** 企业相关证件图片 */
	public List<String> certificatePath;
}
