/*
 * Public entry point for games. init creates and initialises the SDKManager singleton and stores
 * the engine that SDKManager calls for login and logout events; the other methods reach that same
 * singleton. init must run first, because SDKManager.getInstance() throws until the manager
 * exists.
 */
package com.lorletec.tv.sdk.core;

import android.annotation.TargetApi;
import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.lorletec.tv.sdk.base.BaseRuYouSDK;
import com.lorletec.tv.sdk.callback.CallBackListener;
import com.lorletec.tv.sdk.core.engine.BaseEngine;
import com.lorletec.tv.sdk.core.manager.SDKManager;

/**
 * 如游游戏SDK入口
 */
@TargetApi(17)
public class RuYouSDK extends BaseRuYouSDK{

	/**
	 * Throws at once for a null, destroyed or finishing activity. Outside TV mode the no-op
	 * BaseEngine is kept; on TV it is replaced by the engine EngineHelper returns. The value
	 * returned is the engine now stored in the manager.
	 */
	public static BaseEngine init(Activity context) {
		if (context == null || context.isDestroyed() || context.isFinishing()) {
			throw new RuntimeException("current activity is null or finish");
		}
  		BaseEngine engine = new BaseEngine();
		SDKManager.getInstance(context).init();
		if (SDKManager.getInstance().isTV()) {
			engine = EngineHelper.getEngine(context);
		}
		SDKManager.getInstance().updateEngine(engine);
  		return SDKManager.getInstance().getEngine();
	}

	public static void addDWBCallbackListener(CallBackListener listener) {
		SDKManager.getInstance().addInnerListener(listener);
	}

	public static void removeDWBCallbackListener(CallBackListener listener) {
		SDKManager.getInstance().removeInnerListener(listener);
	}

	/**
	 * Unity 接口，修改Unity3d中所创建对象的名称
	 */
	public static void changeUnityGameObjectName(String gameObjectName) {
		// The name is stored on the current engine. GameEngine sends its Unity messages to that
		// object and skips them while the name is empty.
		if (TextUtils.isEmpty(gameObjectName)) {
			Log.e("DWB", "gameObjectName is empty");
		} else {
			if (SDKManager.getInstance() != null) {
				SDKManager.getInstance().getEngine().setUnityObjectName(gameObjectName);
			}
		}
	}

}
