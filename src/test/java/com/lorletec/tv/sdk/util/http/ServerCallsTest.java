package com.lorletec.tv.sdk.util.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.lorletec.tv.sdk.TestSupport;
import com.lorletec.tv.sdk.core.RuYouSDK;
import com.lorletec.tv.sdk.core.manager.SDKManager;
import com.lorletec.tv.sdk.util.AppUtil;
import com.lorletec.tv.sdk.util.DWBReadConfigUtils;
import com.lorletec.tv.sdk.util.Sign;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager.ShadowRequest;

import stubs.PhoneGamepad;

/** The calls to the game's server (through the stand-in) and the version check's download. */
@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest {

	private static final String API = "http://api.sdkserver.example/gameboxer-api/";
	private final TestSupport support = new TestSupport();
	private final List<String> answers = new ArrayList<>();

	@After
	public void tearDown() {
		// downloadId is static. Resetting it here keeps one test's download from leaking into the
		// next.
		AppUtil.downloadId = 0;
		support.stop();
	}

	private HttpCallBack recorder() {
		return new HttpCallBack() {
			public void onSuccess(JSONObject object) {
				// Both callbacks must run on the main looper.
				assertTrue(Looper.getMainLooper().isCurrentThread());
				answers.add(object.toString());
			}

			public void onError(int code, String msg) {
				assertTrue(Looper.getMainLooper().isCurrentThread());
				answers.add("error " + code);
			}
		};
	}

	@Test
	public void initLoginAndSignedOrderReachServerAndBadSignIsRefused() throws Exception {
		support.start(true, "dwb");
		RuYouSDK.login(); // the game waits for the phone's login
		PhoneGamepad phone = PhoneGamepad.connect("127.0.0.1", support.port());
		phone.login("token1", "uuid1");
		// Init makes two calls; the phone's login adds createPersonalUserGame2.
		TestSupport.waitUntil(() -> support.server.requests().size() == 3);
		phone.close();
		assertTrue(support.server.requests().containsAll(Arrays.asList("gameStart/createGameStartInfo2",
				"update/getUpdateGame", "gameStart/createPersonalUserGame2")));

		Map<String, String> params = new HashMap<>();
		params.put("appKey", "example_appkey");
		params.put("amount", "100");
		// The sign covers appKey and amount, and the server checks it against this app's secret.
		params.put("sign", Sign.sign(params, "example_appsecret"));
		HttpHelper.createOrder(params, recorder());
		TestSupport.waitUntil(() -> answers.size() == 1);
		JSONObject order = new JSONObject(answers.get(0));
		assertEquals("dwb", order.getString("pay_type"));
		assertTrue(order.has("sys_order_number"));

		params.put("amount", "1"); // sign no longer matches
		HttpHelper.createOrder(params, recorder());
		TestSupport.waitUntil(() -> answers.size() == 2);
		assertEquals(1001, new JSONObject(answers.get(1)).getInt("errorCode"));
		// The server records only calls whose sign matches, so the refused order leaves the count
		// at 4.
		assertEquals(4, support.server.requests().size());
	}

	@Test
	public void signIsMd5OfParamsSortedByKeyFollowedBySecret() {
		Map<String, String> params = new HashMap<>();
		// The keys are put in out of order; the expected hash holds only if sign sorts them.
		params.put("b", "2");
		params.put("a", "1");
		assertEquals("fdb220f719c0b62ada79a1615330e8b5", Sign.sign(params, "sec"));
	}

	@Test
	public void httpErrorAndNonJsonBodyGoToOnError() throws Exception {
		support.start(false, "dwb");
		new HttpThreadHold(API + "noSuchCall", new HashMap<>(), recorder()).post();
		TestSupport.waitUntil(() -> answers.size() == 1);
		new HttpThreadHold(API + "update/file/x.apk", new HashMap<>(), recorder()).post();
		TestSupport.waitUntil(() -> answers.size() == 2);
		// An unknown call gets a 404 status. The apk body is not JSON, so it becomes error -2.
		assertEquals(Arrays.asList("error 404", "error -2"), answers);
	}

	@Test
	public void newerVersionIsDownloadedAndCompletedDownloadOffersInstall() throws Exception {
		Activity activity = support.start(false, "dwb");
		TestSupport.waitUntil(() -> support.server.requests().size() == 2); // init's calls are answered
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the receiver is registered
		support.server.setNewestVersion("2.4.0");
		AppUtil.downloadId = -1; // Robolectric's first download id is 0
		DWBReadConfigUtils.checkVersion(SDKManager.getInstance().getConfigInfo());
		// checkVersion sets downloadId when it enqueues the download.
		TestSupport.waitUntil(() -> AppUtil.downloadId != -1);
		long id = AppUtil.downloadId;
		DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(1, shadowOf(dm).getRequestCount());
		ShadowRequest request = shadowOf(shadowOf(dm).getRequest(id));
		File apk = new File(Environment.getExternalStorageDirectory() + "/download/example_appkey_2.3.23.apk");
		assertEquals(API + "update/file/example_appkey.apk", request.getUri().toString());
		assertEquals(apk.getAbsolutePath(), request.getDestination().getPath());

		// Robolectric's download manager downloads nothing, so the file is made here as if the
		// download had written it.
		assertTrue(apk.createNewFile());
		activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		TestSupport.idle();
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
		// Handling the finished download resets the id to 0.
		assertEquals(0, AppUtil.downloadId);
	}
}
