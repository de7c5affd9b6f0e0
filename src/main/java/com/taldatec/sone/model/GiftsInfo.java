package com.taldatec.sone.model;

import java.io.Serializable;

/**赠品对象*/
public class GiftsInfo implements Serializable {

    /** 赠品id*/
    public String id;

    /** 赠品名称*/
    public String giftName;

    /** 图片路径*/
    public String imagePath;

    /** 赠送数量*/
    public int amount;
}
