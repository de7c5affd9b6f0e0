/*
 * Settlement record with an order number, amount, creation time and a string status code.
 */
package com.taldatec.sone.model;

public class BillInfo {

    public String id;

    // 1：已结算，2：待结算中，3：已申请，4：不可结算'
    public String type;

    public String orderNo;

    public double money;

    public String createTime;

}
