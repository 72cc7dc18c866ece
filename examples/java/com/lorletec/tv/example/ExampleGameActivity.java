package com.lorletec.tv.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.lorletec.tv.sdk.callback.CallBackListener;
import com.lorletec.tv.sdk.core.RuYouSDK;

/**
 * The example game: starts the SDK, prints every callback, logs in, and buys one item
 * when the player presses OK (DPAD_CENTER) on the gamepad.
 */
public class ExampleGameActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The native library is loaded only when -Dexample.nativeGame=true is set. Without it the
		// example runs as a plain Java game, and CallBackOnNative skips its calls.
		if (Boolean.getBoolean("example.nativeGame")) {
			System.loadLibrary("NativeGame");
		}
		// init returns the engine in use, and its class name is printed so the log shows which one
		// runs.
		System.out.println("game: engine " + RuYouSDK.init(this).getClass().getSimpleName());
		RuYouSDK.addDWBCallbackListener(new CallBackListener() {

			@Override
			public void onKeyCode(int keyCode, int action) {
				System.out.println("game: onKeyCode " + keyCode + " " + action);
				// The purchase fires on key release only, so one press gives one order. The order
				// id carries the current time in milliseconds.
				if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && action == KeyEvent.ACTION_UP) {
					RuYouSDK.pay("金币", 600, 1, 600, "order-" + System.currentTimeMillis(), "", "example");
				}
			}

			@Override
			public void onInputRequest(String msgfromCP, String data) {
				System.out.println("game: onInputRequest " + msgfromCP + " " + data);
			}

			@Override
			public void onLogin(String token, String uid) {
				System.out.println("game: onLogin " + token + " " + uid);
			}

			@Override
			public void onLogout(String token) {
				System.out.println("game: onLogout " + token);
			}

			@Override
			public void onPayResult(String userId, String productName, int money, int productCount,
					int unitPrice, String orderId, String callback, String custom, int returnCode, String msg) {
				System.out.println("game: onPayResult " + userId + " " + productName + " " + money + " "
						+ orderId + " " + returnCode + " " + msg);
			}

			@Override
			public void onConnect(boolean result) {
				System.out.println("game: onConnect " + result);
			}

			@Override
			public void onError(String info) {
				System.out.println("game: onError " + info);
			}

			@Override
			public void onPostData(String info) {
				System.out.println("game: onPostData " + info);
			}
		});
		// The listener is registered before login so that the login answer finds it.
		RuYouSDK.login();
	}
}
