package com.lorletec.tv.sdk.core.manager;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.lorletec.tv.sdk.util.DWBLOG;
import com.lorletec.tv.sdk.util.DensityUtil;
import com.lorletec.tv.sdk.view.FlyMouseView;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * 飞鼠光标和触摸点窗口。调用来自事件线程，窗口操作都在主线程执行
 */
public class ViewManager {

	/**
	 * Cleared by destroy, so the next getInstance builds a new manager and reads the current
	 * activity again.
	 */
	private static ViewManager instance;

	private final Activity activity;
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Volatile because it is written on the main thread inside the task and read by event threads
	 * in the unlocked check below.
	 */
	private volatile FlyMouseView flyMouseView;

	// 触摸点
	private View touchView;
	private WindowManager.LayoutParams touchParams;
	private boolean touchShown = false;

	private ViewManager() {
		activity = SDKManager.getInstance().getActivity();
	}

	public static synchronized ViewManager getInstance() {
		if (instance == null) {
			instance = new ViewManager();
		}
		return instance;
	}

	/**
	 * 第一次使用时在主线程创建并显示飞鼠光标，调用线程等待创建完成
	 */
	private FlyMouseView getFlyMouseView() {
		// Fast path without waiting. The task checks again because two event threads can both post
		// a task before either runs.
		if (flyMouseView == null) {
			FutureTask<FlyMouseView> task = new FutureTask<FlyMouseView>(new Callable<FlyMouseView>() {

				@Override
				public FlyMouseView call() {
					if (flyMouseView == null) {
						FlyMouseView view = new FlyMouseView();
						view.showMouseIcon();
						flyMouseView = view;
					}
					return flyMouseView;
				}
			});
			// On the main thread the task runs inline. Posting it and then waiting in get() would
			// block the looper that has to run it.
			if (Looper.myLooper() == Looper.getMainLooper()) {
				task.run();
			} else {
				handler.post(task);
			}
			try {
				// Waits for creation. If creation fails, the error is only logged and this method
				// returns null.
				task.get();
			} catch (Exception e) {
				DWBLOG.e("create FlyMouseView error:" + e);
			}
		}
		return flyMouseView;
	}

	public void showMouseIcon() {
		getFlyMouseView();
	}

	public void flyMouseEvent(int action) {
		getFlyMouseView().flyMouseEvent(action);
	}

	public void mouseMoveScroll(float x, float y, int index) {
		getFlyMouseView().moveScroll(x, y, index);
	}

	public void setFlagMoveScroll(int action, int index) {
		getFlyMouseView().setFlagMoveScroll(action, index);
	}

	public void mouseClick() {
		getFlyMouseView().mouseClick();
	}

	public void mouseMoveTo(int x, int y) {
		getFlyMouseView().moveTo(x, y);
	}

	/**
	 * 显示触摸点
	 */
	public void fingerDown(final int x, final int y) {
		// Touch fields are read and written only on the main thread, so they need no lock.
		handler.post(new Runnable() {

			@Override
			public void run() {
				// The view and its params are built once and reused after fingerUp. Only adding
				// and removing the view toggles.
				if (touchView == null) {
					touchView = new View(activity);
					GradientDrawable dot = new GradientDrawable();
					dot.setShape(GradientDrawable.OVAL);
					dot.setColor(Color.parseColor("#72C6CF"));
					touchView.setBackground(dot);
					touchParams = new WindowManager.LayoutParams();
					touchParams.width = DensityUtil.dip2px(activity, 20);
					touchParams.height = touchParams.width;
					touchParams.type = LayoutParams.TYPE_APPLICATION;
					touchParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCHABLE;
					touchParams.format = PixelFormat.TRANSLUCENT;
					touchParams.gravity = Gravity.LEFT | Gravity.TOP;
				}
				setTouchXY(x, y);
				// touchShown records whether touchView is attached. Adding it twice, or updating
				// it while detached, makes WindowManager throw.
				if (touchShown) {
					activity.getWindowManager().updateViewLayout(touchView, touchParams);
				} else {
					activity.getWindowManager().addView(touchView, touchParams);
					touchShown = true;
				}
			}
		});
	}

	/**
	 * 移动触摸点
	 */
	public void fingerMove(final int x, final int y) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				// Moves that arrive before fingerDown or after fingerUp are dropped.
				if (touchShown) {
					setTouchXY(x, y);
					activity.getWindowManager().updateViewLayout(touchView, touchParams);
				}
			}
		});
	}

	/**
	 * 隐藏触摸点
	 */
	public void fingerUp() {
		handler.post(hideTouch);
	}

	/**
	 * Posted by fingerUp and run directly by destroy.
	 */
	private final Runnable hideTouch = new Runnable() {

		@Override
		public void run() {
			if (touchShown) {
				activity.getWindowManager().removeViewImmediate(touchView);
				touchShown = false;
			}
		}
	};

	// 触摸点中心在(x, y)
	private void setTouchXY(int x, int y) {
		// With a 40 px window (20 dp at density 2), a touch at (100, 100) puts the top-left corner
		// at (80, 80).
		touchParams.x = x - touchParams.width / 2;
		touchParams.y = y - touchParams.height / 2;
	}

	public void destroy() {
		if (flyMouseView != null) {
			flyMouseView.removeMouseView();
		}
		// onDestroy在主线程，窗口随Activity关闭前移除
		hideTouch.run();
		instance = null;
	}
}
