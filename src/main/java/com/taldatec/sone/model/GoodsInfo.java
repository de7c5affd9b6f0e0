/*
 * Serializable goods record with two helpers that render the name with a red tag. Both helpers tag
 * VIP goods the same way. For marketing goods, getFormatGoodsName reads the first entry of
 * marketingGoodsRules, while getFormatGoodsName4OrderDetail reads this object's own activityType.
 * Tagged results are Spanned values from Html.fromHtml, and untagged ones are the plain name.
 */
package com.taldatec.sone.model;

import android.text.Html;

import java.io.Serializable;
import java.util.List;

public class GoodsInfo implements Serializable {

    /** id */
    public String id;

    /** 商品名称 */
    public String name;

    /** 商品现价 */
    public double price;

    /** 原始售价 */
    public double originPrice;

    /** 小图路径 */
    public String smallPath;

    /** 单位 */
    public String unit;

    /** 数量 */
    public int num;

    /** 简介 */
    public String hint;

    /** 上下架(0下架、1上架) */
    public int shelves;

    /** 销量 */
    public int volume;

    /** 万元单价 */
    public String unitPrice;

    /**
     * Kept as a string, like unitPrice.
     */
    public String unitOriginPrice;

    /** 包裹单位 */
    public String packageUnit;

    /** 包裹规则描述 */
    public String packageHint;

    /** 收藏Id */
    public String collectId;

    /** 喜欢Id */
    public String favoriteId;

    /** 购物车Id */
    public String cartId;

    /** 备注信息 */
    public String remark;

    /** 是否选中 */
    public boolean checked;

    /** 购物车数量 */
    public int count = 1;

    /**
     * 商品状态，关联商品的状态，-1：商品已下架
     *  1：商品可用；
     *  2：未在数据库查到相关活动信息；
     *  3：已不在活动时效内；
     *  4：已针对此商品调整过足量；
     *  5：更改后的相关营销活动被冻结/未通过；
     *  6：更改后的相关营销活动不可用（失效了或删除了）；
     *  7：预留
     */
    public int status;

    /**
     * 商品购买类型：0普通购买; 1VIP购买; 2营销购买
     */
    public int goodsBoughtType;

    /**
     * 营销活动规则
     */
    public List<MarketingGoodsRule> marketingGoodsRules;

    /** 是否未达到满量标志 */
    public boolean gifLack;

    /** 活动id(建单时需要) */
    public String activityId;

    /** 活动名称(首页使用,如果需要显示活动图标,一定要配置该属性) */
    public String activityName;

    /** 活动类型 0 爆款 1 满量优惠,2接龙活动);当商品状态为2时,商品不能购买及加入购物车,接龙订单中(3)显示红色提示 */
    public int activityType;

    /** 规则ID(建单时需要) */
    public String ruleId;

    /** 此商品是否为当前规则最后一个满足规则的商品, TRUE,是; FALSE,否 */
    public boolean floorLast;

    /** 此商品已满足的规则主档 */
    public MarketingGoodsRule floorInfo;

    /** 已赠送的赠品数量 */
    public int giftsNums;

    /** 赠品列表 */
    public List<GiftsInfo> giftsList;

    /**
     * 商品属性
     */
    public List<GoodsAttrInfo> attributes;

    /**
     * 所属经销商ID
     */
    public String dealerId;

    /**
     * 所属经销商名称
     */
    public String dealerName;

    /**
     * 所属经销商名称简称
     */
    public String dealerAbbr;

    /**
     * 可用额度
     */
    public double availableLoans;

    /**
     * 商品的图片Array
     */
    public String[] imageArr;

    //==========================自定义===============================
    public CharSequence getFormatGoodsName() {
        // Type 1 gets a [VIP] tag whatever the activity; fromHtml turns the font tag into a red
        // span, and any markup inside name is parsed too.
        if (goodsBoughtType == 1) {
            return Html.fromHtml("<font color='red'>[VIP]</font>" + name);
        } else if (goodsBoughtType == 2) {
            // Only the first rule decides the tag; with no rules, or an activityType other than 0
            // or 1, the plain name is returned. For example, type 2, rule activityType 1 and name
            // Rice give a red [满量优惠] followed by Rice.
            if (marketingGoodsRules != null && !marketingGoodsRules.isEmpty()) {
                if (marketingGoodsRules.get(0).activityType == 0) {
                    return Html.fromHtml("<font color='red'>[爆款]</font>" + name);
                } else if (marketingGoodsRules.get(0).activityType == 1) {
                    return Html.fromHtml("<font color='red'>[满量优惠]</font>" + name);
                }
            }
        }

        // Also reached for type 0; a null name returns null here but becomes the text null in the
        // tagged branches.
        return name;
    }
    //已经确认过购买信息时用
    public CharSequence getFormatGoodsName4OrderDetail() {
        if (goodsBoughtType == 1) {
            return Html.fromHtml("<font color='red'>[VIP]</font>" + name);
        } else if (goodsBoughtType == 2) {
            // Uses the stored activityType, so it still tags when marketingGoodsRules is empty or
            // null.
            if (activityType == 0) {
                return Html.fromHtml("<font color='red'>[爆款]</font>" + name);
            } else if (activityType == 1) {
                return Html.fromHtml("<font color='red'>[满量优惠]</font>" + name);
            }
        }

        return name;
    }


}
