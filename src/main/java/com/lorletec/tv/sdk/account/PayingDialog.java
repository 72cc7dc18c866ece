package com.lorletec.tv.sdk.account;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.Window;
import android.widget.TextView;

import com.lorletec.tv.sdk.util.DensityUtil;
import com.lorletec.tv.sdk.util.ResManager;

/**
 * 手机支付中提示，show/dismiss 可在任意线程调用
 */
public class PayingDialog {

	/**
	 * Both calls post to the main looper, so show and dismiss run in the order they were posted,
	 * from any thread.
	 */
	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static Dialog dialog;

	public static void showDialog(final Activity activity) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				int dp20 = DensityUtil.dip2px(activity, 20);
				TextView tip = new TextView(activity);
				tip.setText("请在手机上完成支付...");
				tip.setTextColor(Color.GRAY);
				tip.setTextSize(18);
				tip.setGravity(Gravity.CENTER);
				tip.setPadding(dp20, dp20, dp20, dp20);
				tip.setBackground(ResManager.getRuYouDialogBg());
				// Each show builds a new dialog and replaces the kept reference. dismiss closes
				// only the one kept last.
				dialog = new Dialog(activity);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(tip);
				dialog.show();
			}
		});
	}

	public static void dismissDialog() {
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
			}
		});
	}
}
