/*
 * Serializable pair of a document type code and its display name.
 */
package com.taldatec.sone.model;

import java.io.Serializable;

public class KnowledgeTypes implements Serializable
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
