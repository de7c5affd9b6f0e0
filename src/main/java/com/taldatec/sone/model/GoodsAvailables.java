/*
 * Remaining available quantity of one goods item under an activity and rule.
 */
package com.taldatec.sone.model;

public class GoodsAvailables {
    /**商品id*/
    public String goodsId;
    /**剩余足量数量*/
    public int availables;
    /**活动id*/
    public String activityId;
    /**规则id*/
    public String ruleId;
}
