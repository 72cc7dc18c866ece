/*
 * Default engine whose callbacks all do nothing; it is used as is outside TV mode and overridden
 * by GameEngine. It only keeps the Unity object name, which stays null until setUnityObjectName is
 * called.
 */
package com.lorletec.tv.sdk.core.engine;

import android.view.KeyEvent;

import com.lorletec.tv.sdk.account.Account;

/**
 * 运行引擎，为RuYouSDK提供平台支持
 *
 */
public class BaseEngine {
	
	private String unityObjectName;

	public void setUnityObjectName(String unityObjectName) {
		this.unityObjectName = unityObjectName;
	}

	public String getUnityObjectName() {
		return unityObjectName;
	}

	public void onKeyEvent(KeyEvent event) {}

	public void onInputResult(String msgfromCP, String data) {}

	public void onLogin(Account user_info) {}

	public void onLogout(String token) {}

	public void onPayResult(String userId, String productName, int money,
			int productCount, int unitPrice, String orderId, String callback,
			String custom, int returnCode, String msg) {}

	public void onConnect(boolean result) {}

	public void onError(String info) {
	}
	public void onPostData(String info) {
	}
}
