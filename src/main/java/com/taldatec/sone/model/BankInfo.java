/*
 * Bank code and name pair; the constructor's bankNam parameter fills bankName.
 */
package com.taldatec.sone.model;

public class BankInfo
{

    /** 银行编码 */
    public String bankCode;
    /** 银行名称 */
    public String bankName;

    public BankInfo(String bankCode, String bankNam)
    {
        this.bankCode = bankCode;
        this.bankName = bankNam;

    }
}
