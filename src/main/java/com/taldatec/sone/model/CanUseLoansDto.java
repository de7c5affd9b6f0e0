/*
 * Pairs a dealer id with that dealer's usable credit amount.
 */
package com.taldatec.sone.model;

public class CanUseLoansDto {
    /**
     * 经销商
     */
    public String dealerId;
    /**
     * 经销商可用额度金额
     */
    public double useLoans;
}
