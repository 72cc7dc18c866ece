package com.lorletec.tv.sdk.account;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.widget.TextView;

import com.lorletec.tv.sdk.core.manager.SDKManager;
import com.lorletec.tv.sdk.util.DensityUtil;
import com.lorletec.tv.sdk.util.ResManager;

/**
 * 手机账号变更后倒计时退出游戏
 */
public class ExitTimerDialog {

	private static final int SECONDS = 5;

	public static void showDialog(Activity activity) {
		Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The dialog is not cancellable, so BACK cannot stop the countdown.
		dialog.setCancelable(false);
		final TextView text = new TextView(activity);
		int dp20 = DensityUtil.dip2px(activity, 20);
		text.setPadding(dp20, dp20, dp20, dp20);
		text.setBackground(ResManager.getRuYouDialogBg());
		text.setTextColor(Color.WHITE);
		text.setTextSize(18);
		dialog.setContentView(text);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.show();

		final Handler handler = new Handler(Looper.getMainLooper());
		// The countdown shows 5, 4, 3, 2, 1 at one-second steps and calls exit about five seconds
		// after showing, on the main thread.
		handler.post(new Runnable() {
			int left = SECONDS;

			@Override
			public void run() {
				if (left == 0) {
					SDKManager.getInstance().exit();
					return;
				}
				text.setText("手机账号已变更，游戏将在" + left + "秒后退出");
				left--;
				handler.postDelayed(this, 1000);
			}
		});
	}
}
