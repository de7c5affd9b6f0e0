/*
 * Holder for an order's id, number, url, params and loan use.
 */
package com.taldatec.sone.model;

public class ReturnsInfo {
    public String orderId;
    public String params;
    public double useLoans;
    public String url;
    public String orderNo;
}
