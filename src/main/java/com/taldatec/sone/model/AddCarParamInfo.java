/*
 * Serializable bundle of a goods id, quantity, purchase type code and the activity and rule ids;
 * the constructor sets all five fields in declared order.
 */
package com.taldatec.sone.model;

import java.io.Serializable;

public class AddCarParamInfo implements Serializable {

	/** 商品ID */
	public String goodsId;
	/** 商品数量 */
	public int nums;
	/**商品购买类型：0普通购买; 1VIP购买; 2营销购买*/
	public int goodsBoughtType;
	/** 活动ID */
	public String activityId;
	/** 活动规则ID */
	public String ruleId;

	public AddCarParamInfo(String goodsId, int nums, int goodsBoughtType, String activityId, String ruleId) {
		this.goodsId = goodsId;
		this.nums = nums;
		this.goodsBoughtType = goodsBoughtType;
		this.activityId = activityId;
		this.ruleId = ruleId;
	}
}
