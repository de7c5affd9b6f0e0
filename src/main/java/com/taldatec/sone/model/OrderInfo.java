package com.taldatec.sone.model;

import java.util.List;

/**
 * status is an int, so a value such as 1.1 (under review) cannot be held here.
 */
public class OrderInfo {
    /** id */
    public String id;

    /** 订单编号 */
    public String orderNo;

    /** 商品总价 */
    public double totalPrice;

    /** 支付金额 */
    public double payMoney;

    /** 抵扣价格 */
    public double deductionAmount;

    /** 经销商名称 */
    public String dealerName;

    /** 经销商电话 */
    public String dealerPhone;

    /** 下单时间 */
    public String crTime;

    /** 付款时间 */
    public String payTime;

    /** 配送时间 */
    public String deliverTime;

    /** 接收时间 */
    public String receiptTime;

    /** 取消时间 */
    public String cancelTime;

    /** 退款时间 */
    public String refundTime;

    /** 期望送达时间 */
    public String expectDeliveryTime;

    /** 留言 */
    public String remark;

    /** 发票类型（0饭票、1发票）*/
    public int invoice;

    /** 支付方式 1：在线支付，2：货到付款*/
    public int payType;

    /** 支付渠道 0未设置、1微信支付、2支付宝支付、3银联支付*/
    public int payChannel;

    /** 金额(月结)*/
    public double loans;

    /** 收货人 */
    public String userName;

    /** 联系方式 */
    public String userPhone;

    /** 收货地址 */
    public String userAddress;

    /** 商品列表 */
    public List<GoodsInfo> goodsList;

    /**
     * 订单状态：0关闭、1未审核、1.1审核中、2未付款、3未配送、4配送中、5已收货、6退货申请、7退货中、8退货完成、9线下支付
     */
    public int      status;

}
