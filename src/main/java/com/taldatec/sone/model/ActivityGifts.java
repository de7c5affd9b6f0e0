package com.taldatec.sone.model;

import java.io.Serializable;
import java.util.List;

/**活动赠品对象
 * */
public class ActivityGifts implements Serializable{

    /**id*/
    public String id;

    /**赠品id*/
    public String giftId;

    /**活动id*/
    public String activityId;

    /**赠品名称*/
    public String name;

    /**赠品总数*/
    public int amount;

    /**赠品冻结数*/
    public int frozen;

    /**赠品已使用数*/
    public int used;

    /**图片路径*/
    public List<String> imagePaths;

}
