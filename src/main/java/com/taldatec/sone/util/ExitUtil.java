/*
 * Implements press-twice-to-exit. The first exit call shows a toast and sets a flag that run
 * clears 2000 ms later, and a second call within that window finishes the activity.
 */
package com.taldatec.sone.util;

import android.app.Activity;
import android.os.Handler;

public class ExitUtil implements Runnable {
    private boolean exit;
    private Activity mActivity;
    private Handler handler = new Handler();

    public ExitUtil(Activity activity) {
        mActivity = activity;
    }

    public void exit() {
        if (exit) {
            if (mActivity != null) {
                mActivity.finish();
            }
        } else {
            exit = true;
            SToast.makeText(mActivity, "再按一次退出程序", SToast.LENGTH_SHORT).show();
            handler.postDelayed(this, 2000);
        }
    }

    @Override
    public void run() {
        exit = false;
    }

}
