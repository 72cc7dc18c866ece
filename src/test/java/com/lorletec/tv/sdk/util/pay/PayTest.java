package com.lorletec.tv.sdk.util.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.chinatvpay.tvpaykit.fragment.FragmentManageActivity;
import com.lorletec.tv.sdk.TestSupport;
import com.lorletec.tv.sdk.core.RuYouSDK;
import com.lorletec.tv.sdk.core.manager.SDKManager;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.PhoneGamepad;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

	private final TestSupport support = new TestSupport();
	private PhoneGamepad phone;

	@After
	public void tearDown() {
		PayUtil.payDone(); // yst: nothing ends the payment
		if (phone != null) {
			phone.close();
		}
		support.stop();
	}

	/** The game's onPayResult callbacks, as "code msg". */
	private List<String> results() {
		// Only results for order cp-1 are kept, with the prefix stripped.
		return support.callbacks.stream().filter(c -> c.startsWith("onPayResult cp-1 "))
				.map(c -> c.substring("onPayResult cp-1 ".length())).collect(Collectors.toList());
	}

	private void loginPhone() throws Exception {
		phone = PhoneGamepad.connect("127.0.0.1", support.port());
		phone.login("token1", "uuid1");
		TestSupport.waitUntil(() -> SDKManager.getInstance().isLogin());
		assertTrue(phone.waitFor("DATA", 5000).contains("channel_info"));
	}

	private static boolean pay(int amount) {
		return RuYouSDK.pay("金币", amount, 1, amount, "cp-1", "point", "", "");
	}

	@Test
	public void eachPhoneChannelReachesPhoneAndItsAnswerReachesGame() throws Exception {
		support.start(true, "dwb");
		loginPhone();
		int dialogs = ShadowDialog.getShownDialogs().size();
		// Each pair is the server's pay type and the prefix of the method the phone must receive;
		// jsdx goes out as jsmobile_pay.
		String[][] channels = { { "dwb", "dwb" }, { "yijie", "yijie" }, { "zhexin", "zhexin" }, { "jsdx", "jsmobile" } };
		for (int i = 0; i < channels.length; i++) {
			support.server.setPayType(channels[i][0]);
			// The phone pays in even rounds and cancels in odd ones, which gives codes 0 and 1
			// below.
			phone.setPaid(i % 2 == 0);
			assertTrue(pay(100));
			// A final copy of i is needed for use inside the lambda.
			int n = i + 1;
			TestSupport.waitUntil(() -> results().size() == n);
			String post = phone.waitFor("DATA", 2000);
			assertTrue(post, post.contains("\"method\":\"" + channels[i][1] + "_pay\""));
			assertEquals(i % 2 == 0 ? "0 支付成功" : "1 支付取消", results().get(i));
		}
		// Each payment places exactly one order with the server.
		assertEquals(4, support.server.requests().stream().filter("tradeOrder"::equals).count());
		// dwb, zhexin and jsdx showed the paying dialog, and the answer closed it
		TestSupport.idle();
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		assertEquals(dialogs + 3, shown.size());
		assertFalse(shown.get(shown.size() - 1).isShowing());
	}

	@Test
	public void payIsRefusedBeforeLoginAndWhileUnderWayAndUnknownTypeEnds() throws Exception {
		// The SDK knows no channel by this pay type, so the payment ends as code 2, cancelled.
		support.start(true, "nochannel");
		assertFalse(pay(100));
		TestSupport.idle();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

		loginPhone();
		assertTrue(pay(100));
		// A second payment is refused while the first is still under way.
		assertFalse(pay(100));
		TestSupport.idle();
		assertEquals("正在支付中，请稍后...", ShadowToast.getTextOfLatestToast());
		TestSupport.waitUntil(() -> results().size() == 1);
		assertEquals("2 支付取消", results().get(0));
	}

	@Test
	public void phoneGoneBeforeTheOrderReturnsEndsPayment() throws Exception {
		support.start(true, "dwb");
		loginPhone();
		assertTrue(pay(100));
		SDKManager.getInstance().logout(); // before the order's answer: the post can't go
		TestSupport.waitUntil(() -> results().size() == 1);
		assertEquals("1 支付取消", results().get(0));
		// No pay message reaches the phone within 500 ms.
		assertNull(phone.waitFor("DATA", 500));
		TestSupport.idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void ystStartsPayKitWithOrderBundle() throws Exception {
		Activity activity = support.start(true, "yst");
		loginPhone();
		assertTrue(pay(123));
		TestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(FragmentManageActivity.class.getName(), intent.getComponent().getClassName());
		// The amount is zero-padded to 12 digits: 123 becomes 000000000123.
		assertEquals("000000000123", intent.getStringExtra("money"));
		// The order id passed to the kit is the one the server returned.
		assertEquals(PayUtil.getOrderParam().get("sys_order_number"), intent.getStringExtra("orderid"));
	}
}
