package com.taldatec.sone.model;

/**
 * Flags and text for the full-quantity gift hint.
 */
public class FullRuleGiftsInfo {
    /**是否展示赠品*/
    public boolean isShowGift;

    /**是否展示提示信息*/
    public boolean isShowHint;

    /**赠品图标*/
    public String giftUrl;

    /**赠品名称*/
    public String giftName;

    /**赠品数量*/
    public int giftAmount;

    /**提示信息*/
    public String hint;
}
