package com.taldatec.sone.model;

import java.io.Serializable;
import java.util.List;

/**营销商品的规则*/
public class MarketingGoodsRule implements Serializable {

    /** id*/
    public String id;

    /** 活动类型, 0 爆款, 1 满量优惠*/
    public int activityType;

    /** 活动开始时间*/
    public long beginTime;

    /** 活动结束时间*/
    public long endTime;

    /** 可视活动开始时间*/
    public long visibleBeginTime;

    /** 可视活动结束时间*/
    public long visibleEndTime;

    /** 最低满足数量（暂时未启用）*/
    public int lowestAmount;

    /**
     * 价格, 爆款价格
     */
    public double price;

    /**
     * 单价
     */
    public double unitPrice;

    /** 规则剩余额度*/
    public int remainingLimit;

    /**
     * 底部提示信息
     */
    public String hint;

    /**
     * 爆款活动优惠类型 0免费赠送, 1减免
     */
    public int type;

    /**满减优惠表*/
    public List<MarketingGoodsRuleEntry> marketingGoodsRuleEntrys;
}
