/*
 * Carries a dealer id, a loan account id and two amounts, and supplies a Gson exclusion strategy
 * that drops totalMoney when the object is serialized.
 */
package com.taldatec.sone.model;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

import java.io.Serializable;

public class ReturnMoneyDto implements Serializable {
    public String dealerId,loansAccountId;
    public double money,totalMoney;

    public ReturnMoneyDto(String dealerId, String loansAccountId, double money, double totalMoney) {
        this.dealerId = dealerId;
        this.loansAccountId = loansAccountId;
        this.money = money;
        this.totalMoney = totalMoney;
    }


    /**
     * The strategy matches by field name alone, so when it is passed to
     * GsonBuilder.setExclusionStrategies it also skips a totalMoney field in any other class.
     */
    public static ExclusionStrategy getExclusionStrategy() {
        return new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes f) {
                // 属性进行过滤
                return "totalMoney".equals(f.getName());
            }

            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                return false;
            }
        };
    }
}
