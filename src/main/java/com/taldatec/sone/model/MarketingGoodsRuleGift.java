/*
 * Serializable gift line of a rule entry, linked by entryId, with gift id, name, amount, type
 * code, and both a single image path and a list of paths.
 */
package com.taldatec.sone.model;

import java.io.Serializable;
import java.util.List;

public class MarketingGoodsRuleGift implements Serializable {
    /**id*/
    public String id;

    /**所属优惠表ID*/
    public String entryId;

    /**赠品ID*/
    public String giftId;

    /**赠品名称*/
    public String name;

    /**赠品数量*/
    public int giftAmount;

    /** 赠品类型（1：京豆；2：通兑币；3：摇一摇；4：券；5：二次米币；6：实物；7：三次库存 ）*/
    public int giftType;

    /**赠品图片*/
    public String imagePath;

    /**赠品图片路径*/
    public List<String> imagePaths;
}
