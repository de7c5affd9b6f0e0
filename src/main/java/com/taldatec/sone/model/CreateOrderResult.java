/*
 * Serializable order-creation result: amount to pay, order number, per-dealer order and credit
 * entries, lists of goods with changed prices, invalidated activities or limited quantities, and
 * common ids.
 */
package com.taldatec.sone.model;

import java.io.Serializable;
import java.util.List;

public class CreateOrderResult implements Serializable {
    /**支付金额*/
    public double payMoney;
    /**经销商\订单 Id列表 */
    public List<OrderAndLoans> orderAndLoansList;
    /**修改了价格的商品列表*/
    public List<ChangedPriceGoods> changedPriceGoods;
    /**已加入取消列表的商品规则活动列表*/
    public List<GoodsActivity> goodsActivityInvalidList;
    /**返回生成的订单号*/
    public String orderNo;

    /**
     * 商品可提交的数量
     */
    public List<GoodsAvailables> goodsAvailables;

    public SysdUserCredit sysdUserCredit;

    /**返回生成的公共freeMarkerId*/
    public List<String> commonIdList;
}
