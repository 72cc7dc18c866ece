package com.lorletec.tv.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.lorletec.tv.example.ExampleLauncher;
import com.lorletec.tv.sdk.TestSupport;
import com.lorletec.tv.sdk.core.RuYouSDK;
import com.lorletec.tv.sdk.core.manager.SDKManager;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginDialogTest {

	private final TestSupport support = new TestSupport();
	private Dialog dialog;

	@After
	public void tearDown() {
		// Runs even when a test fails, so the next start has no server or SDK left over.
		support.stop();
	}

	/** Phone mode; the game's login() opens the dialog. */
	private void openDialog() throws Exception {
		support.start(false, "dwb");
		RuYouSDK.login();
		TestSupport.idle();
		dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
	}

	@Test
	public void quickLoginGivesAccountThatNextInitRestores() throws Exception {
		openDialog();
		ExampleLauncher.click("快速登录");
		TestSupport.waitUntil(() -> !dialog.isShowing());
		Account account = SDKManager.getInstance().getCurrentAccount();
		assertFalse(account.accessToken.isEmpty());
		// Stopping and starting again simulates a new launch, so the account has to be restored by
		// init.
		support.stop();

		support.start(false, "dwb");
		Account restored = SDKManager.getInstance().getCurrentAccount();
		// The accounts are compared through toString, field by field as it prints them.
		assertEquals(account.toString(), restored.toString());
	}

	@Test
	public void emptyFieldsSendNothingAndWrongCodeShowsServerMessage() throws Exception {
		openDialog();
		// With the phone number empty, neither click may reach the server; the requests are
		// checked below.
		ExampleLauncher.click("获取验证码");
		ExampleLauncher.click("登录");
		TestSupport.idle();
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		ExampleLauncher.type(0, "13800000000");
		ExampleLauncher.click("登录");
		TestSupport.idle();
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		// Neither a code request nor a login has reached the server yet.
		assertTrue(support.server.requests().stream().noneMatch(r -> r.startsWith("personalUser")));

		ExampleLauncher.click("获取验证码");
		TestSupport.waitUntil(() -> support.server.smsCode("13800000000") != null);
		String code = support.server.smsCode("13800000000");
		// The typed code is always different from the one the server sent.
		ExampleLauncher.type(1, code.equals("000000") ? "111111" : "000000");
		ExampleLauncher.click("登录");
		TestSupport.waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(dialog.isShowing());
		// A failed login leaves no current account.
		assertNull(SDKManager.getInstance().getCurrentAccount());
	}
}
