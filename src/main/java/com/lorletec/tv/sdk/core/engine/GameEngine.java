/*
 * Fans each SDK event out to three targets in a fixed order: the static CallBackOnNative bridge,
 * every listener registered in SDKManager, and, when a Unity object name is set, a
 * UnitySendMessage call to that object. Payloads with several fields reach Unity as JSON strings;
 * single values are sent as plain strings. The listener loops walk the manager's live ArrayList,
 * so a listener that adds or removes listeners inside a callback can make the loop throw
 * ConcurrentModificationException.
 */
package com.lorletec.tv.sdk.core.engine;

import android.text.TextUtils;
import android.view.KeyEvent;

import com.unity3d.player.UnityPlayer;
import com.lorletec.tv.sdk.account.Account;
import com.lorletec.tv.sdk.callback.CallBackListener;
import com.lorletec.tv.sdk.callback.CallBackOnNative;
import com.lorletec.tv.sdk.core.manager.SDKManager;
import com.lorletec.tv.sdk.util.DWBLOG;
import com.lorletec.tv.sdk.util.DWBReadConfigUtils;
import com.lorletec.tv.sdk.util.EventUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GameEngine extends BaseEngine{

	/**
	 * Unity gets the key code and action encoded by EventUtil.toJsonEvent, under the method name
	 * OnKeyEventCode.
	 */
	@Override
	public void onKeyEvent(KeyEvent event) {
		CallBackOnNative.OnKeyCode(event.getKeyCode(), event.getAction());
		for (CallBackListener listener : SDKManager.getInstance().getInnerListeners()) {
			listener.onKeyCode(event.getKeyCode(), event.getAction());
		}
		String objectName = getUnityObjectName();
		if (!TextUtils.isEmpty(objectName)) {
			UnityPlayer.UnitySendMessage(objectName, "OnKeyEventCode", EventUtil.toJsonEvent(event.getKeyCode(), event.getAction()));
		}
	}
	
	/**
	 * Unity receives {"index": msgfromCP, "data": data}. A failed put is swallowed, and the object
	 * is still sent with whatever keys were set.
	 */
	@Override
	public void onInputResult(String msgfromCP, String data) {
		CallBackOnNative.OnInputRequest(msgfromCP, data);
		for (CallBackListener listener : SDKManager.getInstance().getInnerListeners()) {
			listener.onInputRequest(msgfromCP, data);
		}
		String objectName = getUnityObjectName();
		if (!TextUtils.isEmpty(objectName)) {
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("index",msgfromCP);
				jsonObj.put("data",data);
			} catch (Exception e) {
			}
			UnityPlayer.UnitySendMessage(objectName, "OnInputResult", jsonObj.toString());
		}
	}

	/**
	 * cpWaitForOnLogin is cleared first, so a later SDKManager.setAccount does not fire onLogin
	 * again. user_info must be non-null, because its toString and fields are read directly. Unity
	 * gets {"token", "uid"}.
	 */
	@Override
	public void onLogin(Account user_info) {
		DWBLOG.e("onLogin,user_info=" + user_info.toString());
		// 清除等待登录回调的标志
		SDKManager.getInstance().clearCpWaitForOnLogin();

		DWBReadConfigUtils.submitUserInfo(user_info, SDKManager.getInstance().getConfigInfo());
		
		CallBackOnNative.OnLogin(user_info.accessToken, user_info.uuid);
		for (CallBackListener listener : SDKManager.getInstance().getInnerListeners()) {
			listener.onLogin(user_info.accessToken, user_info.uuid);
		}
		String objectName = getUnityObjectName();
		if (!TextUtils.isEmpty(objectName)) {
			JSONObject jb = new JSONObject();
			try {
				jb.put("token", user_info.accessToken);
				jb.put("uid", user_info.uuid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			UnityPlayer.UnitySendMessage(objectName, "OnLogin", jb.toString());
		}
	}
	
	/**
	 * The manager's account is cleared before any listener runs, so a listener that calls isLogin
	 * sees the logged-out state. setAccount(null) does not trigger onLogin.
	 */
	@Override
	public void onLogout(String token) {
		DWBLOG.e("onLogout,token=" + token);
		
		SDKManager.getInstance().setAccount(null);
		
		CallBackOnNative.OnLogout(token);
		for (CallBackListener listener : SDKManager.getInstance().getInnerListeners()) {
			listener.onLogout(token);
		}
		String objectName = getUnityObjectName();
		if (!TextUtils.isEmpty(objectName)) {
			UnityPlayer.UnitySendMessage(objectName, "OnLogout", token);
		}
	}

	/**
	 * All ten arguments are passed unchanged to the native bridge and to each listener. They are
	 * also copied, under the same names, into one JSON object for Unity's OnPayResult.
	 */
	@Override
	public void onPayResult(String userId, String productName, int money,
			int productCount, int unitPrice, String orderId, String callback,
			String custom, int returnCode, String msg) {

		DWBLOG.e("onPayResult start.");

		CallBackOnNative.OnPayResult(userId, productName, money, productCount, unitPrice,
				orderId, callback, custom, returnCode, msg);
		DWBLOG.e("onPayResult CallBackOnNative.");

		for (CallBackListener listener : SDKManager.getInstance()
				.getInnerListeners()) {
			DWBLOG.e("onPayResult CallBackListener.");

			listener.onPayResult(userId, productName, money, productCount, unitPrice,
					orderId, callback, custom, returnCode, msg);
		}
		String objectName = getUnityObjectName();
		if (!TextUtils.isEmpty(objectName)) {
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("userId", userId);
				jsonObj.put("productName", productName);
				jsonObj.put("money", money);
				jsonObj.put("productCount", productCount);
				jsonObj.put("unitPrice", unitPrice);
				jsonObj.put("orderId", orderId);
				jsonObj.put("callback", callback);
				jsonObj.put("custom", custom);
				jsonObj.put("returnCode", returnCode);
				jsonObj.put("msg", msg);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			DWBLOG.e("onPayResult UnityPlayer.");

			UnityPlayer.UnitySendMessage(objectName, "OnPayResult", jsonObj.toString());
		}
	}

	/**
	 * Unity receives the result as the text "true" or "false".
	 */
	@Override
	public void onConnect(boolean result) {
		CallBackOnNative.OnConnect(result);
		for (CallBackListener listener : SDKManager.getInstance().getInnerListeners()) {
			listener.onConnect(result);
		}
		String objectName = getUnityObjectName();
		if (!TextUtils.isEmpty(objectName)) {
			UnityPlayer.UnitySendMessage(objectName, "OnConnect", String.valueOf(result));
		}
	}

	/**
	 * info reaches Unity unchanged, as the OnError argument.
	 */
	@Override
	public void onError(String info) {
		CallBackOnNative.OnError(info);
		for (CallBackListener listener : SDKManager.getInstance().getInnerListeners()) {
			listener.onError(info);
		}
		String objectName = getUnityObjectName();
		if (!TextUtils.isEmpty(objectName)) {
			UnityPlayer.UnitySendMessage(objectName, "OnError", info);
		}
	}

	/**
	 * info reaches Unity unchanged, as the OnPostData argument.
	 */
	@Override
	public void onPostData(String info) {
		CallBackOnNative.OnPostData(info);
		for (CallBackListener listener : SDKManager.getInstance().getInnerListeners()) {
			listener.onPostData(info);
		}
		String objectName = getUnityObjectName();
		if (!TextUtils.isEmpty(objectName)) {
			UnityPlayer.UnitySendMessage(objectName, "OnPostData", info);
		}
	}

}
