/*
 * Serializable user profile filled field by field. Its helper methods turn string flags and two
 * amounts into booleans, each comparing against "1" or comparing loans with useLoans.
 */
package com.taldatec.sone.model;

import java.io.Serializable;

public class UserInfo implements Serializable {
	public int id;
	public String loginPwd;
	public String linkName;
	public String company;
	public String phone;
	public String introduceCode;
	public int score;
	public int loansFlag;// 是否可享用贷款权限 0:不可享用 1:可享用
	public double loans;
	public double useLoans;
	public double frozenLoans;
	public String[] remindDealerIds;
	public int loansremindFlag;// 贷款到期提醒标志 0:没有开启 1:开启
	public int vipFlag;//vip
	public int payStatus; // 信用状态（0：代表没有还款记录，1：达人还款，2：代表普通还款）
	public String activityId;// 新商家注册送积分最新活动id
    public int sourceCoin;//用户积分余额
	public String address;
	public String areaProvince;
	public String areaCity;
	public String areaCounty;
	public String areaCode;
	public String bankCard;//银行账号（银行卡）
	public String token;
	public String accountpayment;//货款账号
	public String accountPeriod;//账期
	public double thirdPartyCredit;//第三方授信额度
	public String thirdPartyCreditIds;//是否申请过第三方 1申请过，0未申请
	public boolean shopOwner;// 用户还不是店主，true=店主
    public String status;    // 用户的审核信息
	public String idcardStatus;
	public String idcardPath;
	public String idcardNo;
	public String idcardReason;
	public String licenceStatus;
	public String licencePath;
	public String licenceReason;
	public String storeStatus;
	public String storePath;
	public String storeReason;
	public String questionType; // 问卷调查
	public String thirdPartyCreditAreaFlag;
	public String thirdPartyCreditAgreement;//1同意,0未同意
	public String userAuditStatus;



	/**
	 * Each of these three checks uses "1".equals(...), so a null or any other value reads as false
	 * rather than throwing.
	 */
	public  boolean thirdPartSYSDVisible(){
		return "1".equals(thirdPartyCreditAreaFlag);
	}
	public boolean thirdPartyApplyed(){
		return "1".equals(thirdPartyCreditIds);
	}
	public boolean isThirdPartyAgreement(){
		return "1".equals(thirdPartyCreditAgreement);
	}

	/**
	 * True only when loans is strictly below useLoans: loans 1000 and useLoans 1200 give true,
	 * while equal amounts give false.
	 */
	public boolean isPayment(){
		return loans<useLoans;
	}

    /**
     * 审核状态为"1"时显示价格
     */
	public boolean priceVisible(){
      // A null userAuditStatus hides prices, since the comparison is null-safe.
      return  "1".equals(userAuditStatus);
	}

}
