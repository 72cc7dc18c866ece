package com.lorletec.tv.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lorletec.tv.sdk.core.manager.SDKManager;
import com.lorletec.tv.sdk.view.QrView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs the example game as a TV box would (or a phone, with -Dexample.phone=true), with
 * Robolectric as the Android host: a connected Wi-Fi network at 127.0.0.1, the main looper
 * run for the seconds given, and the host's input read from standard input:
 * back (the remote's BACK key), click TEXT, type N TEXT (the N-th text field of the dialog),
 * restart (destroy the game and start it again), quit.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher {

	public static void main(String[] args) {
		// The first argument is the run time in seconds, 300 by default. run reads it back from
		// example.seconds.
		System.setProperty("example.seconds", args.length > 0 ? args[0] : "300");
		// The run test goes through JUnit so the launcher works from a plain command line. The
		// exit code is 0 only when the test passed.
		Result result = new JUnitCore().run(Request.method(ExampleLauncher.class, "run"));
		result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** The TV's Wi-Fi: connected, address 127.0.0.1, netmask 255.0.0.0. */
	public static void connectWifi(Context context) throws Exception {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The network is reported as connected Wi-Fi, with the addresses below.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		ShadowWifiInfo shadowInfo = Shadow.extract(info);
		shadowInfo.setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf(wm).setConnectionInfo(info);
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.ipAddress = 0x0100007f;
		dhcp.netmask = 0x000000ff;
		shadowOf(wm).setDhcpInfo(dhcp);
	}

	/** The URL that the QR code on screen carries. */
	public static String qrUrl(Activity activity) throws Exception {
		return decodeQr(QrView.createQr(activity));
	}

	public static String decodeQr(Bitmap bitmap) throws Exception {
		// The pixels are read row by row with stride equal to the width. ZXing's decode throws
		// when no QR code is found.
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
	}

	private ActivityController<ExampleGameActivity> controller;
	/**
	 * queuedAt holds the time each download request was first seen, indexed by its position in the
	 * request list. completed counts requests already fetched, always from the front.
	 * toastsPrinted counts toasts already printed.
	 */
	private final List<Long> queuedAt = new ArrayList<>();
	private int completed = 0;
	private int toastsPrinted = 0;

	@Test
	public void run() throws Exception {
		boolean tv = !Boolean.getBoolean("example.phone");
		if (tv) {
			// The television qualifier is set before the Wi-Fi setup and the activity are created,
			// so both see a TV.
			RuntimeEnvironment.setQualifiers("+television");
		}
		connectWifi(RuntimeEnvironment.getApplication());
		start(tv);
		ConcurrentLinkedQueue<String> input = readInput();
		String screen = "";
		// This expects example.seconds to be set, as main does.
		long end = System.currentTimeMillis() + Long.getLong("example.seconds") * 1000;
		// Each pass handles at most one input line, plays the host's part, and prints the screen
		// only when it changed.
		while (System.currentTimeMillis() < end) {
			String line = input.poll();
			if ("quit".equals(line)) {
				break;
			} else if (line != null) {
				try {
					command(line, tv);
				} catch (Exception e) {
					System.out.println("command failed: " + line + ": " + e);
				}
			}
			// idleFor advances the looper clock, so delayed posts such as the one-second exit
			// countdown fire. The real sleep below paces the loop near real time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			hostServices();
			String now = screen();
			if (!now.equals(screen)) {
				System.out.println("screen: " + now);
				screen = now;
			}
			List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
			// Shown toasts stay in the list, so the index carries over between passes and each
			// toast is printed once.
			for (; toastsPrinted < toasts.size(); toastsPrinted++) {
				System.out.println("toast: " + ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsPrinted)), "text"));
			}
			Thread.sleep(50);
		}
		// The remaining lifecycle runs so that LifecycleManager sees onStop and onDestroy.
		controller.pause().stop().destroy();
	}

	private void start(boolean tv) throws Exception {
		// setup() takes the activity through create, start and resume. The idle then runs work
		// posted to the main thread during init.
		controller = Robolectric.buildActivity(ExampleGameActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		if (tv) {
			System.out.println("port: " + SDKManager.getInstance().getCurrentPort());
			System.out.println("qr: " + qrUrl(controller.get()));
		}
		System.out.println("account: " + SDKManager.getInstance().getCurrentAccount());
	}

	private void command(String line, boolean tv) throws Exception {
		// The line splits into at most three words so the text given to type keeps its spaces.
		// click takes everything after "click ".
		String[] words = line.trim().split(" ", 3);
		if (words[0].equals("back")) {
			for (View view : windows()) {
				// The first window that has focus or is one pixel wide gets the BACK press.
				if (view.hasWindowFocus() || view.getWidth() == 1) {
					view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
					break;
				}
			}
		} else if (words[0].equals("click") && words.length > 1) {
			click(line.trim().substring(6));
		} else if (words[0].equals("type") && words.length > 2) {
			type(Integer.parseInt(words[1]), words[2]);
		} else if (words[0].equals("restart")) {
			controller.pause().stop().destroy();
			start(tv);
		}
	}

	/**
	 * The system's part: activities that the game starts are printed, and each download that
	 * it queues is fetched and announced as complete five seconds later.
	 */
	private void hostServices() throws Exception {
		Activity activity = controller.get();
		// Started intents are drained so each is printed once.
		for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null;) {
			System.out.println("started: " + intent + " " + intent.getExtras());
		}
		ShadowDownloadManager downloads = Shadow.extract(activity.getSystemService(Context.DOWNLOAD_SERVICE));
		// Download ids are positions in the request list, starting at 0. Each new request is
		// stamped with the time it was first seen.
		for (long id = queuedAt.size(); id < downloads.getRequestCount(); id++) {
			queuedAt.add(System.currentTimeMillis());
		}
		// Requests complete in queue order, each more than 5000 ms after it was seen. The
		// broadcast id is the same index. A failed fetch throws out of run and ends it.
		while (completed < queuedAt.size() && System.currentTimeMillis() - queuedAt.get(completed) > 5000) {
			ShadowDownloadManager.ShadowRequest request = Shadow.extract(downloads.getRequest(completed));
			System.out.println("download: " + request.getUri() + " -> " + request.getDestination());
			try (InputStream in = new URL(request.getUri().toString()).openStream()) {
				Files.copy(in, Paths.get(request.getDestination().getPath()), StandardCopyOption.REPLACE_EXISTING);
			}
			activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
					.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, (long) completed++));
		}
	}

	/** Clicks each view of the dialog shown last whose text is that. */
	public static void click(String text) {
		for (TextView view : dialogTexts()) {
			// Every view with matching text is clicked, not only the first. No match does nothing.
			if (view.getText().toString().equals(text)) {
				view.performClick();
			}
		}
	}

	/** Types the text into the N-th text field of the dialog shown last. */
	public static void type(int field, String text) {
		List<TextView> fields = dialogTexts();
		// The index counts only EditText views, in layout order. An index out of range throws, and
		// run prints it as a failed command.
		fields.removeIf(view -> !(view instanceof EditText));
		fields.get(field).setText(text);
	}

	/** The text views of the dialog shown last. */
	private static List<TextView> dialogTexts() {
		List<TextView> found = new ArrayList<>();
		texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), found);
		return found;
	}

	/** The windows on screen. */
	public static List<View> windows() {
		WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		ShadowWindowManagerImpl shadow = Shadow.extract(wm);
		// The list is copied so later window changes do not affect the caller's loop.
		return new ArrayList<>(shadow.getViews());
	}

	/** Each window on screen: its first text, or its kind, and its place. */
	private static String screen() {
		StringBuilder sb = new StringBuilder();
		for (View view : windows()) {
			if (!view.isShown()) {
				continue;
			}
			List<TextView> found = new ArrayList<>();
			texts(view, found);
			WindowManager.LayoutParams lp = (WindowManager.LayoutParams) view.getLayoutParams();
			sb.append('[').append(found.isEmpty() ? view.getClass().getSimpleName() : found.get(0).getText())
					.append(" at ").append(lp.x).append(',').append(lp.y).append("] ");
		}
		return sb.toString().trim();
	}

	/**
	 * Depth first, in child order. TextView subclasses such as EditText and Button are collected
	 * too.
	 */
	private static void texts(View view, List<TextView> found) {
		if (view instanceof TextView) {
			found.add((TextView) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), found);
			}
		}
	}

	private static ConcurrentLinkedQueue<String> readInput() {
		final ConcurrentLinkedQueue<String> input = new ConcurrentLinkedQueue<>();
		// A daemon thread does the reading so a blocked readLine never keeps the JVM alive. The
		// main loop polls without waiting. After end of input nothing more arrives.
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"))) {
				for (String line; (line = in.readLine()) != null;) {
					input.add(line);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		reader.setDaemon(true);
		reader.start();
		return input;
	}
}
