package com.taldatec.sone.model;

import java.io.Serializable;

public class CreditBillInfo implements Serializable {

	/** 账户Id */
	public String id;

	/** 账单月份 */
	public String month;

	/**
	 * The year is kept as a string, like month.
	 */
	public String year;

	/** 经销商Id */
	public String dealerId;

	/** 待还款金额 */
	public double repayment;

	/** 账单金额 */
	public double amount;

	/** 经销商 */
	public String dealerName;

	/** 已还款额度 */
	public double useLoans;

	/** 最后期限 */
	public long repaymentTime;

	/** 是否逾期，1是，0否 */
	public int isOverdue;
}
