/*
 * Plain holder for one activity: ids, name, type, a long time range and images.
 */
package com.taldatec.sone.model;

public class ActivitysGroup {
	public String id;
	public String name;
	public String type;
	public long beginTime;
	public long endTime;
	public String url;
	public String imager;
	public String listImager;
}
