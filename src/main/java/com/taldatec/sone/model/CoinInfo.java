package com.taldatec.sone.model;

/**
 * 橙币(消费或入账)
 */
public class CoinInfo {

	/** id */
	public String id;
	/** 类型：1积分赠送、2积分加价购 */
	public String type;
	/** 数额 */
	public String amount;
	/** 橙豆的通兑币用户id */
	public String userId;
	/** 生成时间 */
	public String createTime;
	/** 邀请人的id */
	public String inviteeId;
	/** 邀请人的通兑币用户id */
	public String inviteeName;
}
