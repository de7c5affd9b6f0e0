package com.taldatec.sone.model;

import java.io.Serializable;

/**
 * Gift progress text for a marketing goods item.
 */
public class MarketingFulfilgift implements Serializable {
	/**id*/
	public String id;
	/**营销商品主档表ID*/
	public String marketingGoodsId;
	/**满足的数量区间说明*/
	public String fulfilDes;
	/**赠品信息*/
	public String restGiftDes;
	/**数量, 营销商品的还差多少数量*/
	public int amount;
}
