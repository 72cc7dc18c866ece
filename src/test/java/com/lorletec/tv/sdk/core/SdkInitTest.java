package com.lorletec.tv.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.lorletec.tv.sdk.TestSupport;
import com.lorletec.tv.sdk.core.engine.BaseEngine;
import com.lorletec.tv.sdk.core.engine.GameEngine;
import com.lorletec.tv.sdk.core.manager.SDKManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.PhoneGamepad;

/** RuYouSDK.init in both modes, logout, and the engine's callbacks. */
@RunWith(RobolectricTestRunner.class)
public class SdkInitTest {

	private final TestSupport support = new TestSupport();

	@After
	public void tearDown() {
		support.stop();
	}

	private static SharedPreferences userPrefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("user-cfg", Context.MODE_PRIVATE);
	}

	private static void storeUser() {
		String json = "{\"uuid\":\"u-7\",\"nickName\":\"Ann\",\"accessToken\":\"t-7\",\"isBind\":true}";
		// The stored user is the JSON, Base64-encoded without line breaks. commit writes it at
		// once, so init can read it.
		userPrefs().edit().putString("user", Base64.encodeToString(json.getBytes(), Base64.NO_WRAP)).commit();
	}

	@Test
	public void tvInitGivesGameEngineAndServerOnLoopback() throws Exception {
		support.start(true, "dwb");
		assertTrue(SDKManager.getInstance().getEngine() instanceof GameEngine);
		assertTrue(support.port() > 0);
		// Connecting and closing at once shows the server takes connections. The wait keeps the
		// late callback from reaching a stopped SDK.
		PhoneGamepad.connect("127.0.0.1", support.port()).close();
		support.waitForCallback("onConnect false");
	}

	@Test
	public void phoneInitGivesBaseEngineAndRestoresStoredAccount() throws Exception {
		storeUser();
		support.start(false, "dwb");
		// This checks the exact class, so any subclass of BaseEngine fails the test.
		assertSame(BaseEngine.class, SDKManager.getInstance().getEngine().getClass());
		assertEquals("t-7", SDKManager.getInstance().getCurrentAccount().accessToken);
		assertEquals("Ann", SDKManager.getInstance().getCurrentAccount().nickName);
	}

	@Test
	public void initWithoutAppKeyStops() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The key is removed from the meta-data the package manager hands out, before init reads
		// it.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData.remove("dwb_appkey");
		// The test passes only if start throws with exactly this message.
		try {
			support.start(true, "dwb");
		} catch (RuntimeException e) {
			assertEquals("dwb_appkey is null", e.getMessage());
			return;
		}
		throw new AssertionError("init went on without dwb_appkey");
	}

	@Test
	public void logoutClearsStoredUserAndTellsTheGame() throws Exception {
		storeUser();
		support.start(true, "dwb");
		RuYouSDK.login();
		PhoneGamepad phone = PhoneGamepad.connect("127.0.0.1", support.port());
		phone.login("token-1", "uuid-1");
		support.waitForCallback("onLogin token-1 uuid-1");
		assertTrue(RuYouSDK.logout());
		support.waitForCallback("onLogout token-1");
		// Logout must remove the stored user as well as the account in memory.
		assertFalse(userPrefs().contains("user"));
		assertNull(SDKManager.getInstance().getCurrentAccount());
		phone.close();
		support.waitForCallback("onConnect false");
	}

	@Test
	public void callbackReachesListenerAndUnityWithoutNativeGame() throws Exception {
		support.start(true, "dwb");
		// The name set here is the game object in the printed Unity message.
		RuYouSDK.changeUnityGameObjectName("GameRoot");
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// This catches what the UnityPlayer stub prints. The finally block restores System.out
		// even if onError throws.
		System.setOut(new PrintStream(printed, true));
		try {
			SDKManager.getInstance().getEngine().onError("boom");
		} finally {
			System.setOut(out);
		}
		assertTrue(support.callbacks.contains("onError boom"));
		assertTrue(printed.toString().contains("UnitySendMessage GameRoot.OnError: boom"));
	}
}
