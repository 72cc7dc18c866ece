package com.lorletec.tv.sdk.core;

import android.app.Activity;

import com.lorletec.tv.sdk.core.engine.BaseEngine;
import com.lorletec.tv.sdk.core.engine.GameEngine;

public class EngineHelper {

	/**
	 * TV模式下的运行引擎
	 */
	public static BaseEngine getEngine(Activity activity) {
		// This always returns a new GameEngine. The activity is not used.
		return new GameEngine();
	}
}
