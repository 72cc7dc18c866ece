package com.lorletec.tv.sdk.account;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorletec.tv.sdk.core.manager.SDKManager;
import com.lorletec.tv.sdk.util.DensityUtil;
import com.lorletec.tv.sdk.util.ResManager;
import com.lorletec.tv.sdk.view.QrView;

/**
 * 未连接手机时显示的二维码对话框，可在任意线程调用
 */
public class DisconnectQrDialog extends Dialog {

	// 只在主线程访问
	private static DisconnectQrDialog dialog;

	private QrView qrView;

	/**
	 * The dialog is built only on the main thread, through showDialog, and at most one instance is
	 * kept.
	 */
	private DisconnectQrDialog(Activity activity) {
		super(activity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int dp20 = DensityUtil.dip2px(activity, 20);
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setBackground(ResManager.getRuYouDialogBg());
		layout.setPadding(dp20, dp20, dp20, dp20);

		qrView = new QrView(activity);
		// 返回键交给QrView
		qrView.setFocusable(true);
		// The QR view is square, half the screen height on each side. For example, 1080 px high
		// gives 540 by 540.
		int size = activity.getResources().getDisplayMetrics().heightPixels / 2;
		layout.addView(qrView, new LinearLayout.LayoutParams(size, size));

		TextView tip = new TextView(activity);
		tip.setText("请用手机扫描二维码连接游戏");
		tip.setTextColor(Color.WHITE);
		tip.setTextSize(18);
		tip.setPadding(0, dp20, 0, 0);
		layout.addView(tip);

		setContentView(layout);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public static void showDialog() {
		SDKManager.getInstance().runOnUi(new Runnable() {

			@Override
			public void run() {
				// An existing dialog is reused, so repeated calls only show it again.
				if (dialog == null) {
					dialog = new DisconnectQrDialog(SDKManager.getInstance().getActivity());
				}
				dialog.show();
			}
		});
	}

	public static void dismissDialog() {
		SDKManager.getInstance().runOnUi(new Runnable() {

			@Override
			public void run() {
				if (dialog != null) {
					dialog.dismiss();
					// Clearing the reference makes the next showDialog build a new dialog for the
					// current activity.
					dialog = null;
				}
			}
		});
	}

	/**
	 * server重启后刷新二维码
	 */
	public static void updateQr() {
		SDKManager.getInstance().runOnUi(new Runnable() {

			@Override
			public void run() {
				// This does nothing when no dialog is kept.
				if (dialog != null) {
					dialog.qrView.updateQr();
				}
			}
		});
	}
}
