/*
 * Pairs a ShareType target with an icon resource id and a display name, all set by the
 * constructor.
 */
package com.taldatec.sone.model;

public class ShareItemInfo {
	public enum ShareType {
		QQ, QQ_ZONE, WEIXIN, CIRCLE, SINA_WEIBO, TENCENT_WEIBO, SMS;
	}

	public ShareType type;
	public int iconResid;
	public String name;

	public ShareItemInfo(ShareType type, int iconResid, String name) {
		this.type = type;
		this.iconResid = iconResid;
		this.name = name;
	}
}
