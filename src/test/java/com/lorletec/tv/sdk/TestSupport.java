package com.lorletec.tv.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.lorletec.tv.example.ExampleLauncher;
import com.lorletec.tv.sdk.callback.CallBackListener;
import com.lorletec.tv.sdk.core.NativeHelper;
import com.lorletec.tv.sdk.core.RuYouSDK;
import com.lorletec.tv.sdk.core.manager.SDKManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.GameServer;

/**
 * Starts a game activity with the SDK as the example game does, on the example's manifest,
 * with the TV's Wi-Fi at 127.0.0.1 and the game server stand-in reached as the HTTP proxy.
 */
public class TestSupport {

	public ActivityController<Activity> controller;
	public GameServer server;
	/** The game's callbacks, recorded by the listener that start() adds, as "onLogin TOKEN UUID" etc. */
	public final List<String> callbacks = Collections.synchronizedList(new ArrayList<>());

	/** Starts the server stand-in, then a game activity in TV or phone mode and RuYouSDK.init. */
	public Activity start(boolean tv, String payType) throws Exception {
		// a new process: the last phone token that NativeHelper keeps is gone
		Field lastToken = NativeHelper.class.getDeclaredField("lastToken");
		// lastToken is static and survives between tests in the same JVM, so it is cleared here.
		lastToken.setAccessible(true);
		lastToken.set(null, null);
		// Port 0 lets the system choose a free port. getPort returns the port it chose.
		server = GameServer.start(0, payType, "2.3.23", "example_appkey:example_appsecret");
		// Plain HTTP requests go through this proxy to the local server, whatever host their URLs
		// name.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		if (tv) {
			// The television qualifier sets the uiMode that isTVBox reads.
			RuntimeEnvironment.setQualifiers("+television");
		}
		ExampleLauncher.connectWifi(RuntimeEnvironment.getApplication());
		// setup() takes the activity through create, start and resume.
		controller = Robolectric.buildActivity(Activity.class).setup();
		RuYouSDK.init(controller.get());
		RuYouSDK.addDWBCallbackListener(new CallBackListener() {
			public void onKeyCode(int keyCode, int action) {
				callbacks.add("onKeyCode " + keyCode + " " + action);
			}

			public void onInputRequest(String msgfromCP, String data) {
				callbacks.add("onInputRequest " + msgfromCP + " " + data);
			}

			public void onLogin(String token, String uid) {
				callbacks.add("onLogin " + token + " " + uid);
			}

			public void onLogout(String token) {
				callbacks.add("onLogout " + token);
			}

			public void onPayResult(String userId, String productName, int money, int productCount, int unitPrice,
					String orderId, String callback, String custom, int returnCode, String msg) {
				callbacks.add("onPayResult " + orderId + " " + returnCode + " " + msg);
			}

			public void onConnect(boolean result) {
				callbacks.add("onConnect " + result);
			}

			public void onError(String info) {
				callbacks.add("onError " + info);
			}

			public void onPostData(String info) {
				callbacks.add("onPostData " + info);
			}
		});
		// Runs the main-thread tasks that init posted.
		idle();
		return controller.get();
	}

	/** The port of the TV's server. */
	public int port() {
		return SDKManager.getInstance().getCurrentPort();
	}

	/** Destroys the activity (the SDK stops with it) and the server stand-in. */
	public void stop() {
		// Skipped when init never completed or the SDK has already stopped.
		if (controller != null && SDKManager.hasInited()) {
			controller.pause().stop().destroy();
		}
		if (server != null) {
			server.stop();
		}
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the game got that callback. */
	public void waitForCallback(String callback) throws InterruptedException {
		waitUntil(() -> callbacks.contains(callback));
	}

	/** Runs the main looper until the condition holds, for at most 10 s. */
	public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			// idleFor advances the looper's clock by 20 ms, and the sleep gives background HTTP
			// threads real time. Together they cover about 10 s.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("condition not reached in 10 s");
	}
}
