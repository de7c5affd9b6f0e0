package com.taldatec.sone.model;

/**
 * Server report of a goods price change in an order response.
 */
public class ChangedPriceGoods {
    /**商品ID*/
    public String goodsId;
    /**修改后的价格*/
    public double price;
    /**商品购买类型：0普通购买; 1VIP购买; 2营销购买*/
    public int goodsBoughtType;
    /**活动ID(赠品数量改变时，服务端会传回当前赠品活动ID)*/
    public String activityId;
}
