package com.taldatec.sone.model;

import java.io.Serializable;

/**
 * goodsType is a string code: "0" normal, "1" VIP, "2" marketing.
 */
public class AdvInfo implements Serializable {

	/** id */
	public String id;
	/** 第一个图片路径 */
	public String firstImagePath;
	/** 第二个图片路径 */
	public String secondImagePath;
	/** 图片内容 */
	public String content;
	/** 图片链接 */
	public String url;
	/** 频道ID */
	public String activityId;
	/** 是否V网频道 */
	public boolean recommended;
	/** 频道类型 0 普通,1 VIP,2营销 **/
	public String goodsType;
}
