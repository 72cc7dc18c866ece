package com.lorletec.tv.sdk.core.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * 监听游戏Activity的生命周期
 */
public class LifecycleManager {

	public static void registerLifecycleListener(final Activity activity) {
		activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

			@Override
			public void onActivityStarted(Activity a) {
				// Only the registered game activity counts. Events before SDK init are dropped.
				if (a == activity && SDKManager.hasInited()) {
					SDKManager.getInstance().onStart();
				}
			}

			@Override
			public void onActivityStopped(Activity a) {
				if (a == activity && SDKManager.hasInited()) {
					SDKManager.getInstance().onStop();
				}
			}

			@Override
			public void onActivityDestroyed(Activity a) {
				if (a == activity) {
					// The callback unregisters itself on that activity's destroy, so the
					// application no longer holds it or the activity.
					activity.getApplication().unregisterActivityLifecycleCallbacks(this);
					if (SDKManager.hasInited()) {
						SDKManager.getInstance().onDestroy();
					}
				}
			}

			@Override
			public void onActivityCreated(Activity a, Bundle savedInstanceState) {
			}

			@Override
			public void onActivityResumed(Activity a) {
			}

			@Override
			public void onActivityPaused(Activity a) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity a, Bundle outState) {
			}
		});
	}
}
