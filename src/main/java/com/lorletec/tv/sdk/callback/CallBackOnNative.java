package com.lorletec.tv.sdk.callback;

/**
 * 回调原生（C/C++）游戏，由游戏的so库实现对应的JNI函数；
 * 没有原生库的游戏（Java、Unity）直接跳过
 */
public class CallBackOnNative {

	/**
	 * UnsatisfiedLinkError is swallowed, so the call does nothing when no loaded library has the
	 * JNI function. Other errors from native code pass through.
	 */
	public static void OnKeyCode(int keyCode, int action) {
		try {
			onKeyCode(keyCode, action);
		} catch (UnsatisfiedLinkError e) {
		}
	}

	public static void OnInputRequest(String msgfromCP, String data) {
		try {
			onInputRequest(msgfromCP, data);
		} catch (UnsatisfiedLinkError e) {
		}
	}

	public static void OnLogin(String token, String uid) {
		try {
			onLogin(token, uid);
		} catch (UnsatisfiedLinkError e) {
		}
	}

	public static void OnLogout(String token) {
		try {
			onLogout(token);
		} catch (UnsatisfiedLinkError e) {
		}
	}

	public static void OnPayResult(String userId, String productName, int money, int productCount, int unitPrice,
			String orderId, String callback, String custom, int returnCode, String msg) {
		try {
			onPayResult(userId, productName, money, productCount, unitPrice, orderId, callback, custom, returnCode, msg);
		} catch (UnsatisfiedLinkError e) {
		}
	}

	public static void OnConnect(boolean result) {
		try {
			onConnect(result);
		} catch (UnsatisfiedLinkError e) {
		}
	}

	public static void OnError(String info) {
		try {
			onError(info);
		} catch (UnsatisfiedLinkError e) {
		}
	}

	public static void OnPostData(String info) {
		try {
			onPostData(info);
		} catch (UnsatisfiedLinkError e) {
		}
	}

	/**
	 * The JNI function names follow this class's package, class and method names. Renaming any of
	 * them breaks the link.
	 */
	private static native void onKeyCode(int keyCode, int action);

	private static native void onInputRequest(String msgfromCP, String data);

	private static native void onLogin(String token, String uid);

	private static native void onLogout(String token);

	private static native void onPayResult(String userId, String productName, int money, int productCount,
			int unitPrice, String orderId, String callback, String custom, int returnCode, String msg);

	private static native void onConnect(boolean result);

	private static native void onError(String info);

	private static native void onPostData(String info);
}
