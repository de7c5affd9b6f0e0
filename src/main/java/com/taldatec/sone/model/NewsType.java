/*
 * News category entry; parentId points at another category's newsTypeId to form a hierarchy.
 */
package com.taldatec.sone.model;

import java.io.Serializable;

public class NewsType implements Serializable {
    
    /** 资讯分类id */
    public String newsTypeId;
    
    /** 父分类ID */
    public String parentId;
    
    /** 资讯分类名称*/
    public String newsTypeName;
}
