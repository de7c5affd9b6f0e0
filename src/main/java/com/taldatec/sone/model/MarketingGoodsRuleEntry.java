package com.taldatec.sone.model;

import java.io.Serializable;
import java.util.List;

/** 满减优惠表*/
public class MarketingGoodsRuleEntry implements Serializable {

    /**id*/
    public String id;

    /**所属规则ID*/
    public String ruleId;

    /** 量级, 1级, 2级, 3级*/
    public int amountLevel;

    /** 优惠金额*/
    public double offPrice;

    /** 提示信息*/
    public String hint;

    /** 赠品信息*/
    public List<MarketingGoodsRuleGift> marketingGoodsRuleGifts;
}
