package com.lorletec.tv.sdk.core.manager;

import android.util.DisplayMetrics;
import android.view.KeyEvent;

import com.lorletec.tv.sdk.account.DisconnectQrDialog;
import com.lorletec.tv.sdk.core.InputEventInterceptor;
import com.lorletec.tv.sdk.core.NativeHelper;
import com.lorletec.tv.sdk.view.BackPressListenerView;

/**
 * TV模式管理：手机事件、游戏与手机分辨率、返回键、二维码
 */
public class TVGameManager {

	private static TVGameManager instance;

	private volatile InputEventInterceptor interceptor;
	private BackPressListenerView backPressListenerView;

	private int gameWidth;
	private int gameHeight;
	/**
	 * The scales stay 1 until setClientWH is called. For example, a 1920 px wide game and a 480
	 * wide touch area give 4.
	 */
	private float scaleWidth = 1;
	private float scaleHeight = 1;

	// 第一次按返回键后为true
	public boolean canExit = false;
	// 第一次按返回键的时间（秒）
	public long lastPressTime = 0;

	public static synchronized TVGameManager getInstance() {
		if (instance == null) {
			instance = new TVGameManager();
		}
		return instance;
	}

	public void init() {
		DisplayMetrics display = SDKManager.getInstance().getActivity().getResources().getDisplayMetrics();
		gameWidth = display.widthPixels;
		gameHeight = display.heightPixels;
		// The interceptor is set after the sizes, so events see them. It is volatile because
		// onEvent reads it on the library thread.
		interceptor = new InputEventInterceptor();
		SDKManager.getInstance().runOnUi(new Runnable() {

			@Override
			public void run() {
				backPressListenerView = new BackPressListenerView();
				DisconnectQrDialog.showDialog();
			}
		});
	}

	/**
	 * [手机操作事件]，库线程调用
	 */
	public void onEvent(String jsonArray) {
		// server在init之前已启动
		if (interceptor != null) {
			interceptor.onEvent(jsonArray);
		}
	}

	public void onKeyEvent(KeyEvent event) {
		SDKManager.getInstance().getEngine().onKeyEvent(event);
	}

	public void onConnect(String device, boolean connected) {
		SDKManager.getInstance().getEngine().onConnect(connected);
	}

	/**
	 * 设置手机触摸区域的宽高
	 */
	public void setClientWH(float width, float height) {
		// Float division is used, so a width or height of 0 gives Infinity rather than an
		// exception.
		scaleWidth = gameWidth / width;
		scaleHeight = gameHeight / height;
	}

	public float getScaleWidth() {
		return scaleWidth;
	}

	public float getScaleHeight() {
		return scaleHeight;
	}

	public int getGameWidth() {
		return gameWidth;
	}

	public int getGameHeight() {
		return gameHeight;
	}

	public void operateType(int type) {
		NativeHelper.operateType(type);
	}

	public void updateQr() {
		DisconnectQrDialog.updateQr();
	}

	/**
	 * 第一次按返回键：记录时间并提示
	 */
	public void onBackPress() {
		canExit = true;
		// The time is stored in seconds, not milliseconds.
		lastPressTime = System.currentTimeMillis() / 1000;
		SDKManager.getInstance().showToast("再按一次退出游戏");
	}

	public void destroy() {
		DisconnectQrDialog.dismissDialog();
		if (backPressListenerView != null) {
			backPressListenerView.removeListenerView();
		}
		// The next getInstance builds a fresh manager, which needs init again.
		instance = null;
	}
}
