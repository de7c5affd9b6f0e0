/*
 * Per-dealer order confirmation payload carrying a note, delivery time, coupon and the goods lines
 * to order.
 */
package com.taldatec.sone.model;

import java.util.List;

public class OrderConfirm
{

    /** 经销商Id */
    public String                dealerId;

    /** 留言 */
    public String                remark;

    /** 期望送达时间 */
    public String                expectDeliveryTime;

    /** 商品信息 */
    public List<CreateOrderGoods> goods;
    
    /** 优惠券Id */
    public String 				couponId;
	
	/** 折扣券金额 */
	public double deductionAmount;

    /**
     * couponId and deductionAmount are copied as given, but goods is not set here and stays null
     * until assigned.
     */
    public OrderConfirm(String dealerId, String remark, String expectDeliveryTime, String couponId, double deductionAmount)
    {
        this.dealerId = dealerId;
        this.remark = remark;
        this.expectDeliveryTime = expectDeliveryTime;
        this.couponId=couponId;
        this.deductionAmount=deductionAmount;
    }

}
