/*
 * Serializable group of goods under one dealer, with the group's note, expected delivery time,
 * coupon, credit and selection flag.
 */
package com.taldatec.sone.model;

import java.io.Serializable;
import java.util.ArrayList;

public class GoodsGroupInfo implements Serializable {
	
	/** 经销商id */
	public String dealerId;
	/** 经销商名称 */
	public String dealerName;
	/** 分组多选状态 */
	public boolean checked;
	public ArrayList<GoodsInfo> mGoods;
	/** 留言 */
	public String remark;
	/** 期望送达时间 */
	public String expectDeliveryTime;
	/** 优惠券信息 */
	public CouponInfo couponInfo;
	/** 可用额度 */
	public double availableLoans;
	
	@Override
	public GoodsGroupInfo clone()
	{
		// The copy keeps only dealer id, name and credit; goods, note, time, coupon and checked
		// fall back to defaults.
		GoodsGroupInfo info = new GoodsGroupInfo();
		info.dealerId = dealerId;
		info.dealerName = dealerName;
		info.availableLoans = availableLoans;
		return info;
	}
}
