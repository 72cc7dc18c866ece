package com.lorletec.tv.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorletec.tv.sdk.TestSupport;
import com.lorletec.tv.sdk.core.manager.SDKManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.PhoneGamepad;

/** A phone gamepad's session with the TV, through the native library as the SDK starts it. */
@RunWith(RobolectricTestRunner.class)
public class PhoneSessionTest {

	private final TestSupport support = new TestSupport();
	private PhoneGamepad phone;

	@Before
	public void setUp() throws Exception {
		// The first argument starts the TV side, with a GameEngine and a server that phones
		// connect to.
		support.start(true, "dwb");
		// The game asks for a login first, so the phone's login in this method is reported as
		// onLogin.
		RuYouSDK.login();
		phone = PhoneGamepad.connect("127.0.0.1", support.port());
		support.waitForCallback("onConnect true");
		// The phone must get its INFO line before it logs in.
		assertNotNull(phone.waitFor("INFO\t", 5000));
		phone.login("token-1", "uuid-1");
		support.waitForCallback("onLogin token-1 uuid-1");
	}

	@After
	public void tearDown() throws Exception {
		phone.close();
		// Waiting for the disconnect before stopping keeps that callback from reaching an SDK that
		// has already stopped.
		support.waitForCallback("onConnect false");
		support.stop();
	}

	@Test
	public void phoneLogsInSendsKeysAndDisconnects() throws Exception {
		// After login, the first data sent to the phone is the channel_info message.
		assertTrue(phone.waitFor("DATA\t", 5000).contains("\"method\":\"channel_info\""));
		phone.key(23, 0);
		support.waitForCallback("onKeyCode 23 0");
		phone.post("{\"score\":1}");
		support.waitForCallback("onPostData {\"score\":1}");
	}

	@Test
	public void dataAndInputRequestsReachThePhone() throws Exception {
		assertTrue(RuYouSDK.postData("hello"));
		// This skips the channel_info message, a JSON object, so the next DATA line is the one
		// posted here.
		phone.waitFor("DATA\t{", 5000);
		assertEquals("DATA\thello", phone.waitFor("DATA\t", 5000));
		assertTrue(RuYouSDK.sendRequestInput("name", "player", 1, 16, false));
		// The fields are tab-separated, and the false flag goes out as 0.
		assertEquals("REQUEST_INPUT\tname\tplayer\t1\t16\t0", phone.waitFor("REQUEST_INPUT", 5000));
		phone.inputResult("name", "Bob");
		support.waitForCallback("onInputRequest name Bob");
	}

	@Test
	public void secondPhoneIsRefusedWhileTheOnlyPlaceIsTaken() throws Exception {
		PhoneGamepad second = PhoneGamepad.connect("127.0.0.1", support.port());
		// No INFO line within 1 s means the second phone was refused.
		assertNull(second.waitFor("INFO\t", 1000));
		second.close();
		// Only the first phone may have raised onConnect true.
		assertEquals(1, support.callbacks.stream().filter("onConnect true"::equals).count());
	}

	@Test
	public void phoneErrorEndsTheLogin() throws Exception {
		phone.error("phone crashed");
		support.waitForCallback("onError phone crashed");
		// A phone error logs out the token that logged in during setUp.
		support.waitForCallback("onLogout token-1");
		assertFalse(SDKManager.getInstance().isLogin());
	}
}
