/*
 * An SMS-monitoring screen that also finishes itself when a "regist_success" broadcast arrives, so
 * registration screens built on it close once registration succeeds. Its receiver is registered in
 * onCreate and removed in onDestroy, so unlike the SMS receiver it stays active while paused.
 */
package com.taldatec.sone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

/**
 * 注册成功（regist_success广播）后关闭自身的界面
 */
public class MonitorRegistActivity extends MonitorSMSActivity {

    private BroadcastReceiver mRegistReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiver(mRegistReceiver, new IntentFilter("regist_success"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mRegistReceiver);
    }
}
