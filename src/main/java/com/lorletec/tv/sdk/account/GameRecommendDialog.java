package com.lorletec.tv.sdk.account;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

import com.lorletec.tv.sdk.account.view.ExitTipLayout;

/**
 * 退出游戏对话框
 */
public class GameRecommendDialog {

	public static void showExitDialog(Activity activity) {
		// Each call builds a new dialog. The layout's back listener dismisses it.
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitTipLayout layout = new ExitTipLayout(activity);
		layout.setBackListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(layout);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.show();
	}
}
