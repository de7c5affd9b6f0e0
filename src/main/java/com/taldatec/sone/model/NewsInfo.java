package com.taldatec.sone.model;

/**
 * browseVolume is a string, not a number.
 */
public class NewsInfo {
    /**
     * id
     */
    public String id;

    /**资讯分类id*/
    public String typeId;
    
    /** 标题 */
    public String title;

    /** 摘要 */
    public String snippet;

    /** 图片 */
    public String imager;

    /** 链接 */
    public String url;
    
    /** 浏览量 */
    public String browseVolume;
}
