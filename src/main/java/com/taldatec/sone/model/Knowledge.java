package com.taldatec.sone.model;

/**
 * One knowledge article.
 */
public class Knowledge {
	/** id */
	public String id;
	/** 说明 */
	public String content;
	/** 标题 */
	public String titleName;
	/** 标题图片 */
	public String titleImagePath;
	/** 详细说明图片 */
	public String desImagePath;
	/** 连接地址 */
	public String url;
	/** 知识类型 */
	public String type;
}
