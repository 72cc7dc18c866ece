package com.lorletec.tv.sdk.callback;

/**
 * 底层网络库（libNetUtils）的事件回调，由库在自己的线程中调用
 */
public interface ICoreEvent {

	/**
	 * The callbacks run on the library's thread, so UI work must be posted to the main thread.
	 */
	void onPostData(String jsonArray);

	void onOperateType(int type);

	void onHostBoxes(String jsonArray);

	void onRequestInput(String jsonArray);

	void onPayResult(String token, String productName, int amount, int productCount, int subjectPrice,
			String orderId, String payResultCallbackUrl, String customParam, int isSuccess, String message);

	void onPay(String uuid, String token, String productName, int amount, int productCount, int subjectPrice,
			String orderId, String payResultCallbackUrl, String customParam);

	void onInputResult(String uuid, String jsonArray);

	void onError(String message);

	void onLogout(String token);

	void onLogin(String token, String uuid);

	/**
	 * bConnected is an int flag. TVGameManager.onConnect takes a boolean.
	 */
	void onConnect(String nameDevice, int bConnected);
}
