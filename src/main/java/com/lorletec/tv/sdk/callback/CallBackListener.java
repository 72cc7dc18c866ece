package com.lorletec.tv.sdk.callback;

/**
 * 游戏实现的回调接口，通过 RuYouSDK.addDWBCallbackListener 注册
 */
public interface CallBackListener {

	/**
	 * The example game implements every method. CallBackOnNative carries the same events to native
	 * games.
	 */
	void onKeyCode(int keyCode, int action);

	void onInputRequest(String msgfromCP, String data);

	void onLogin(String token, String uid);

	void onLogout(String token);

	void onPayResult(String userId, String productName, int money, int productCount, int unitPrice,
			String orderId, String callback, String custom, int returnCode, String msg);

	void onConnect(boolean result);

	void onError(String info);

	void onPostData(String info);
}
