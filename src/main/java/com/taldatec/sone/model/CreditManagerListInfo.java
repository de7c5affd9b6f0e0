/*
 * One dealer's credit account: total, frozen and used amounts and the payment period, plus
 * inputLonas and checked, which hold an entered amount and whether the account is selected.
 */
package com.taldatec.sone.model;

public class CreditManagerListInfo
{

    /** 总经销商Id */
    public String dealerId;

    /** 账期 */
    public String accountPeriod;

    /** 总额度 */
    public double loans;

    /** 冻结额度 */
    public double loansFrozen;

    /** 已使用额度 */
    public double loansUsed;

    /** 总经销商名称 */
    public String dealerName;

    /** 账期日 */
    public String accountPaymentDay;

    /** 输入的金额 */
    public double inputLonas;

    /** 当前账户是否选中 */
    public boolean checked;
}
