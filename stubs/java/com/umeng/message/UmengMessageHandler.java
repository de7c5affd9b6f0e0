// Stand-in for the UMeng push SDK (com.umeng.message.UmengMessageHandler): the app subclasses it to receive
// custom (pass-through) messages. No push server delivers any; a test hands one in with
// PushAgent.getInstance(ctx).getMessageHandler().dealWithCustomMessage(ctx, msg).
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {

    public void dealWithCustomMessage(Context context, UMessage msg) {
    }
}
