/*
 * Links a goods id to an activity id and a rule id.
 */
package com.taldatec.sone.model;

public class GoodsActivity {
    /**商品id*/
    public String goodsId;
    /**活动id*/
    public String activityId;
    /**规则id*/
    public String ruleId;
}
