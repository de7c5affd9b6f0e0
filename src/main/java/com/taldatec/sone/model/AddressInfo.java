package com.taldatec.sone.model;

import java.io.Serializable;

/**
 * The province, city and county codes are strings; isDefault is the string "1" or "0", not a
 * boolean.
 */
public class AddressInfo implements Serializable {

	/** id */
	public String id;
	/** 收货人 */
	public String receiver;
	/** 所在省(编号) */
	public String province;
	/** 所在市(编号) */
	public String city;
	/** 所在区(编号) */
	public String county;
	/** 地区编码 */
	public String areaCode;
	/** 街道地址 */
	public String address;
	/** 手机号码 */
	public String phone;
	/** 是否默认(1默认、0不默认) */
	public String isDefault;
}
