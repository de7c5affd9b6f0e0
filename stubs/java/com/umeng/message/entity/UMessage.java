// Stand-in for the UMeng push SDK (com.umeng.message.entity.UMessage): a pushed message; the app reads only
// its custom (pass-through) text.
package com.umeng.message.entity;

public class UMessage {
    public String custom;
}
