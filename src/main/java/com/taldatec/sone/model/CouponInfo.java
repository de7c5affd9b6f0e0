package com.taldatec.sone.model;

import java.io.Serializable;

/**
 * 优惠券对象
 */
public class CouponInfo implements Serializable {

    /**
     * 优惠券id
     */
    public String couponId;

    /**
     * 面值
     */
    public double faceValue;

    /**
     * 减免的金额
     */
    public double deductionAmount;

    /**
     * 优惠券金额
     */
    public double amount;

    /**
     * 优惠券名称
     */
    public String couponName;

    /**
     * 总经销商
     */
    public String dealerName;

    /**
     * 总经销商id
     */
    public String dealerId;

    /**
     * 是否适用于全部商品
     */
    public boolean allGoods;

    /**
     * 使用开始时间
     */
    public long beginAvailTime;

    /**
     * 使用截止时间
     */
    public long endAvailTime;

    /**
     * 使用时间
     */
    public long usedTime;

    /**
     * 是否已使用
     */
    public int status;
}
