// Stand-in for the UMeng analytics SDK (com.umeng.analytics.MobclickAgent): no analytics server, calls do nothing.
package com.umeng.analytics;

public class MobclickAgent {

    public static void openActivityDurationTrack(boolean enable) {
    }
}
