/*
 * Holds a pre-payment order's number, amount, url, params, id list and CanUseLoansDto list.
 */
package com.taldatec.sone.model;

import java.util.List;

public class UpdateBeforePayInfo {
    public String orderNo;
    public double payMoney;
    public String url;
    public String params;
    public List<String> commonIdList;
    public List<CanUseLoansDto> canuseList;
}
