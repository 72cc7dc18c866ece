package com.lorletec.tv.sdk.core.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.input.InputManager;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.lorletec.tv.example.ExampleLauncher;
import com.lorletec.tv.sdk.TestSupport;
import com.lorletec.tv.sdk.account.DisconnectQrDialog;
import com.lorletec.tv.sdk.account.view.ExitTipLayout;
import com.lorletec.tv.sdk.view.MouseView;
import com.lorletec.tv.sdk.view.QrView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInputManager;
import org.robolectric.shadows.ShadowToast;

import stubs.PhoneGamepad;

/**
 * The shadow below records every injected touch for the tests to check.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TvScreenTest.RecordingInputManager.class)
public class TvScreenTest {

	/** Keeps a copy of each event that InjectEventManager injects. */
	@Implements(InputManager.class)
	public static class RecordingInputManager extends ShadowInputManager {
		/**
		 * This list is static, so tests clear it before use. CopyOnWriteArrayList lets the test
		 * read and iterate it while events are still being added.
		 */
		static final List<MotionEvent> injected = new CopyOnWriteArrayList<>();

		@Implementation
		@Override
		protected boolean injectInputEvent(InputEvent event, int mode) {
			// It keeps a copy, so the recorded event stays readable even if its owner recycles or
			// reuses the original.
			injected.add(MotionEvent.obtain((MotionEvent) event));
			// Returning true reports every injection as done.
			return true;
		}
	}

	private final TestSupport support = new TestSupport();
	private PhoneGamepad phone;

	@After
	public void tearDown() throws Exception {
		// A test that left a phone connected ends it here, so its callbacks finish before the SDK
		// stops.
		if (phone != null) {
			quitPhone();
		}
		support.stop();
	}

	/** The phone quits: the QR dialog comes back (before the SDK stops, so no callback comes late). */
	private void quitPhone() throws Exception {
		phone.close();
		// Setting this to null stops tearDown from quitting the same phone twice.
		phone = null;
		TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof DisconnectQrDialog
				&& ShadowDialog.getLatestDialog().isShowing());
	}

	private void connectPhone() {
		phone = PhoneGamepad.connect("127.0.0.1", support.port());
	}

	private static View window(Predicate<View> match) {
		for (View view : ExampleLauncher.windows()) {
			if (match.test(view)) {
				return view;
			}
		}
		return null;
	}

	private static WindowManager.LayoutParams params(View view) {
		return (WindowManager.LayoutParams) view.getLayoutParams();
	}

	/** The touch-point marker's window. */
	private static View marker() {
		// The marker is the only window flagged as not touchable.
		return window(v -> (params(v).flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);
	}

	@Test
	public void qrDialogShowsServerUrlGoesWhenPhoneConnectsAndComesBackWhenItQuits() throws Exception {
		support.start(true, "dwb");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		ViewGroup layout = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		String url = ExampleLauncher.decodeQr(((BitmapDrawable) ((QrView) layout.getChildAt(0)).getDrawable()).getBitmap());
		assertTrue(url, url.contains("ip=127.0.0.1&port=" + SDKManager.getInstance().getCurrentPort() + "&"));

		connectPhone();
		TestSupport.waitUntil(() -> !dialog.isShowing());
		quitPhone();
	}

	@Test
	public void secondBackWithinThreeSecondsOpensExitDialogWhoseBackCloses() throws Exception {
		support.start(true, "dwb");
		// The key-listening window is the one that is 1 pixel wide.
		View listener = window(v -> params(v).width == 1);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		listener.dispatchKeyEvent(back);
		TestSupport.idle();
		// The first back press only shows a toast.
		assertEquals("再按一次退出游戏", ShadowToast.getTextOfLatestToast());
		Dialog qr = ShadowDialog.getLatestDialog();
		// a press 4 s after the first is a first press again
		TVGameManager.getInstance().lastPressTime -= 4;
		listener.dispatchKeyEvent(back);
		// A press that counts as a first press opens no dialog.
		assertSame(qr, ShadowDialog.getLatestDialog());

		// This press comes within 3 s of the previous one, so it opens the exit dialog.
		listener.dispatchKeyEvent(back);
		Dialog exit = ShadowDialog.getLatestDialog();
		assertTrue(exit != qr && exit.isShowing());
		ExitTipLayout tip = (ExitTipLayout) ((ViewGroup) exit.findViewById(android.R.id.content)).getChildAt(0);
		((ViewGroup) tip.getChildAt(0)).getChildAt(0).performClick();
		assertFalse(exit.isShowing());
	}

	@Test
	public void touchIsInjectedScaledAndMovesMarker() throws Exception {
		support.start(true, "dwb");
		connectPhone();
		TVGameManager tv = TVGameManager.getInstance();
		// the phone's touch area is half the game's: scale 2
		phone.resolution(tv.getGameWidth() / 2, tv.getGameHeight() / 2);
		// The resolution message is applied asynchronously. A scale other than 1 shows it has
		// arrived.
		TestSupport.waitUntil(() -> tv.getScaleWidth() != 1);
		RecordingInputManager.injected.clear();
		phone.touch(2, MotionEvent.ACTION_DOWN, 10, 20, 0);
		phone.touch(2, MotionEvent.ACTION_MOVE, 30, 40, 0);
		TestSupport.waitUntil(() -> RecordingInputManager.injected.size() == 2 && marker() != null);
		MotionEvent move = RecordingInputManager.injected.get(1);
		assertEquals(MotionEvent.ACTION_MOVE, move.getAction());
		// The x is scaled by gameWidth over the phone's width. For a game width of 1920 the phone
		// is 960 wide, so 30 becomes 30 * 1920 / 960 = 60.
		assertEquals(30f * tv.getGameWidth() / (tv.getGameWidth() / 2), move.getX(), 0.01);
		assertEquals(40f * tv.getGameHeight() / (tv.getGameHeight() / 2), move.getY(), 0.01);
		TestSupport.waitUntil(() -> {
			WindowManager.LayoutParams lp = params(marker());
			// The marker window is centred on the injected point: its left edge plus half its
			// width equals the event's x.
			return lp.x + lp.width / 2 == (int) move.getX() && lp.y + lp.height / 2 == (int) move.getY();
		});

		phone.touch(2, MotionEvent.ACTION_UP, 30, 40, 0);
		// Lifting the touch removes the marker window.
		TestSupport.waitUntil(() -> marker() == null);
	}

	@Test
	public void flyMouseMovesCursorWindowAndHeldPressGoesDownAndUpAtCursor() throws Exception {
		support.start(true, "dwb");
		connectPhone();
		TVGameManager tv = TVGameManager.getInstance();
		// A down in this mode shows the cursor, which starts at the middle of the game's width.
		phone.touch(0, MotionEvent.ACTION_DOWN, 0, 0, 0);
		TestSupport.waitUntil(() -> window(v -> v instanceof MouseView) != null);
		View cursor = window(v -> v instanceof MouseView);
		assertEquals(View.VISIBLE, cursor.getVisibility());
		assertEquals(tv.getGameWidth() / 2, params(cursor).x);

		// Moves here are relative, so the cursor ends 30 left of and 25 below where it started.
		phone.touch(0, MotionEvent.ACTION_MOVE, -30, 25, 0);
		TestSupport.waitUntil(() -> params(cursor).x == tv.getGameWidth() / 2 - 30
				&& params(cursor).y == tv.getGameHeight() / 2 + 25);

		// a press held and let go without a drag: down and up where the cursor is
		RecordingInputManager.injected.clear();
		// The press carries 0,0, but both injected events must land where the cursor is.
		phone.touch(0, MotionEvent.ACTION_POINTER_DOWN, 0, 0, 0);
		phone.touch(0, MotionEvent.ACTION_POINTER_UP, 0, 0, 0);
		TestSupport.waitUntil(() -> RecordingInputManager.injected.size() == 2);
		for (MotionEvent event : RecordingInputManager.injected) {
			assertEquals(tv.getGameWidth() / 2 - 30, event.getX(), 0.01);
			assertEquals(tv.getGameHeight() / 2 + 25, event.getY(), 0.01);
		}

		// mouseMoveTo places the cursor at an absolute position.
		ViewManager.getInstance().mouseMoveTo(100, 50);
		TestSupport.waitUntil(() -> params(cursor).x == 100 && params(cursor).y == 50);
	}
}
