/*
 * Serializable holder of a system message's id, content, image path and url.
 */
package com.taldatec.sone.model;

import java.io.Serializable;

public class SysMsgInfo implements Serializable {
	public String id;
	public String content;
	public String imagePath;
	public String url;
}
