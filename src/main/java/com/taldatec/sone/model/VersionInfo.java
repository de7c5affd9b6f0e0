/*
 * Describes an app version: number, code, OS, change text, update flag and two download addresses.
 */
package com.taldatec.sone.model;

public class VersionInfo {
	public String verNo;
	public int verCode;
	public String os;
	public String osVer;
	public String content;
	public String updateFlag;// 更新标志（0：不更新，1：更新，2：强制更新）
	public String marketUrl;// app市场地址
	public String localUrl;// app更新地址
}
