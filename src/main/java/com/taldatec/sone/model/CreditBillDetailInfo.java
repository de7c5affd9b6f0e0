/*
 * Serializable credit bill line tying an account and dealer to an order number, with amount and
 * creation time.
 */
package com.taldatec.sone.model;

import java.io.Serializable;

public class CreditBillDetailInfo implements Serializable {

	/** 账单Id */
	public String accountId;

	/** 经销商Id */
	public String dealerId;

	/** 订单编号 */
	public String orderNo;

	public int derive;

	public int type;

	public double amount;

	public long createTime;

}
