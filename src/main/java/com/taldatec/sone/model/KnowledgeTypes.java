package com.taldatec.sone.model;

/**
 * One knowledge type with its name.
 */
public class KnowledgeTypes
{

    /**
     * 文档类型
     */
    public String type;

    /**
     * 类型名称
     */
    public String typeName;

}
