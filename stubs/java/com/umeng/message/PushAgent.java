// Stand-in for the UMeng push SDK (com.umeng.message.PushAgent). There is no push server: the agent only keeps
// what the app registers (message handler, enabled or not, aliases) and answers every call with success.
// No message arrives by itself; a test hands one to getMessageHandler().
package com.umeng.message;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PushAgent {

    private static PushAgent sInstance;

    private final String mRegistrationId = UUID.randomUUID().toString();
    private UmengMessageHandler mMessageHandler;
    private boolean mEnabled;
    // alias type -> alias
    private final Map<String, String> mAliases = new HashMap<>();

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushAgent();
        }
        return sInstance;
    }

    public void enable(IUmengCallback callback) {
        mEnabled = true;
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public void disable(IUmengCallback callback) {
        mEnabled = false;
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public String getRegistrationId() {
        return mRegistrationId;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        mMessageHandler = handler;
    }

    public UmengMessageHandler getMessageHandler() {
        return mMessageHandler;
    }

    public void addAlias(String alias, String aliasType, UTrack.ICallBack callback) {
        synchronized (mAliases) {
            mAliases.put(aliasType, alias);
        }
        if (callback != null) {
            callback.onMessage(true, "");
        }
    }

    public void removeAlias(String alias, String aliasType, UTrack.ICallBack callback) {
        synchronized (mAliases) {
            mAliases.remove(aliasType);
        }
        if (callback != null) {
            callback.onMessage(true, "");
        }
    }

    public String getAlias(String aliasType) {
        synchronized (mAliases) {
            return mAliases.get(aliasType);
        }
    }
}
