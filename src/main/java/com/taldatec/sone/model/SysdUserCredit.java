package com.taldatec.sone.model;

import java.io.Serializable;

public class SysdUserCredit implements Serializable {
	public double total;//总授信额度
	public double creditAble;//可用额度
	public double lateMoney;//欠款额度
	public  double creditUnable;//未用额度
	/**
	 * repayStatus is a String, so compare it as text with "0" or "1".
	 */
	public String repayStatus;// 是否处于还款期 0:非还款期 1:还款期
}
