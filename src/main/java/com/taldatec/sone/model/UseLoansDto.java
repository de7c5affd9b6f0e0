/*
 * Pairs a dealer id with a loan amount, both set by the constructor.
 */
package com.taldatec.sone.model;

public class UseLoansDto {
    public String dealerId;
    public double useLoans;

    public UseLoansDto(String dealerId, double useLoans) {
        this.dealerId = dealerId;
        this.useLoans = useLoans;
    }
}
