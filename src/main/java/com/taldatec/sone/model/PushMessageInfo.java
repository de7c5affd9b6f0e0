/*
 * Push message record holding an int _id alongside a String id, plus a timestamp and an integer
 * read flag.
 */
package com.taldatec.sone.model;

public class PushMessageInfo {
    public int _id;

    public String id;

    public int userId;

    public String title;

    public String desc;

    public String type;

    public long timestamp;

    public int notification;

    public String dataId;

    public int isRead;
}
