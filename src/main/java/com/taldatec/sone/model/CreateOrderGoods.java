/*
 * One goods line sent when creating an order: id, quantity, price, purchase type code, and
 * activity and rule ids.
 */
package com.taldatec.sone.model;

public class CreateOrderGoods {
    /** 商品ID */
    public String goodsId;
    /** 足量数量 */
    public int nums;
    /** 配送金额 */
    public double price;
    /**商品购买类型：0普通购买; 1VIP购买; 2营销购买*/
    public int goodsBoughtType;
    /** 活动ID */
    public String activityId;
    /** 活动规则ID */
    public String ruleId;

    /**
     * Every field is assigned straight from the matching parameter, in declared order.
     */
    public CreateOrderGoods(String goodsId, int nums, double price, int goodsBoughtType, String activityId, String ruleId) {
        this.goodsId = goodsId;
        this.nums = nums;
        this.price = price;
        this.goodsBoughtType = goodsBoughtType;
        this.activityId = activityId;
        this.ruleId = ruleId;
    }
}
