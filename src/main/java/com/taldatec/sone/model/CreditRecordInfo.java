package com.taldatec.sone.model;

/**赊欠记录或还款记录*/
public class CreditRecordInfo {

    /** 账单号*/
    public String id;

    /** 用户id*/
    public String userId;

    /** 订单编号*/
    public String orderNo;
    
    /** 经销商id*/
    public String dealerId;
    
    /** 经销商名称*/
    public String dealerName;

    /** 赊欠金额或还款金额*/
    public double money;
    
    /** 类型：-1为赊欠、1为还款、0为已结单*/
    public int type;
    
    /** 生成时间*/
    public String createTime;
    
}
