/*
 * Keeps a static handle to the running application and tracks each activity between its create and
 * destroy callbacks. Other code can then ask whether a screen class is open, or finish every open
 * screen at once. getInstance returns null until onCreate has run. isRunning and exit both read
 * the list that the lifecycle callbacks fill.
 */
package com.taldatec.sone;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口：保存全局实例，记录已打开的界面以便整体退出
 */
public class App extends Application {
	/**
	 * Assigned in onCreate and stays null before that.
	 */
	private static App mInstance;
	/**
	 * Only the lifecycle callbacks and exit change this list, and it keeps activities in creation
	 * order.
	 */
	private final List<Activity> mActivities = new ArrayList<Activity>();

	public static App getInstance() {
		return mInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				mActivities.add(activity);
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				mActivities.remove(activity);
			}

			@Override
			public void onActivityStarted(Activity activity) {}

			@Override
			public void onActivityResumed(Activity activity) {}

			@Override
			public void onActivityPaused(Activity activity) {}

			@Override
			public void onActivityStopped(Activity activity) {}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
		});
	}

	/** 该类的界面是否已打开且未销毁 */
	public boolean isRunning(Class<? extends Activity> cls) {
		for (Activity activity : mActivities) {
			// The check uses exact class equality, so an instance of a subclass of cls does not
			// count as a match.
			if (activity.getClass() == cls) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 关闭所有界面
	 * @param killProcess true 时同时结束进程
	 */
	public void exit(boolean killProcess) {
		// The loop runs over a copy, so the destroy callback can remove entries from the real list
		// without disturbing it.
		for (Activity activity : new ArrayList<Activity>(mActivities)) {
			activity.finish();
		}
		// The list is cleared at once, so isRunning reports false before the destroy callbacks
		// arrive.
		mActivities.clear();
		if (killProcess) {
			// The process ends right after finish has been requested for each screen.
			Process.killProcess(Process.myPid());
		}
	}
}
