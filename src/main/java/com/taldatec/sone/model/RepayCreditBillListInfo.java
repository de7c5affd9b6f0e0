/*
 * Mutable row of a repayment bill list: dealer, amounts, repaymentTime and a checked flag.
 */
package com.taldatec.sone.model;

public class RepayCreditBillListInfo {
	public String id;
	public double amount; //剩余应还金额
	public double inputLonas;   //投入应还账户中的金额
	public String dealerName;
	public String dealerId;
	public double repayment;//最低应还款
	public long repaymentTime;
	public boolean checked;
}
