/*
 * Serializable holder of a price and two integer quantity fields.
 */
package com.taldatec.sone.model;

import java.io.Serializable;

/**营销商品爆款活动表*/
public class MarketingGoodsBestsells implements Serializable{

    public double price;
    public int userLimit;
    public int restAmount;
}
