/*
 * Per-dealer order amount and credit figures; isUseloans starts true, so credit counts as used
 * until set otherwise.
 */
package com.taldatec.sone.model;

import java.io.Serializable;

/***
 * 用于生成订单使用
 */
public class OrderAndLoans implements Serializable {

    /** 经销商*/
    public String dealerId;

    public String dealerName;

    /** 是否使用额度*/
    public boolean isUseloans = true;

    /** 额度*/
    public double loans;

    public double orderMoney;

    /** 额度*/
    public double inputLoans;

}
