// Stand-in for the UMeng push SDK (com.umeng.message.IUmengCallback): result of enabling/disabling push.
package com.umeng.message;

public interface IUmengCallback {
    void onSuccess();

    void onFailure(String errorCode, String msg);
}
