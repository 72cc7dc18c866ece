/*
 * Builds, entirely in code, a vertical exit-confirmation panel with three rows: a title row
 * holding a back image, a centred grey question, and a bottom row of two text links separated by a
 * slash. The constructor converts the dp sizes to pixels before calling init(), because every row
 * builder reads those fields. The order of the three init steps is the top-to-bottom order of the
 * rows. Each clickable view starts with a default listener (back shows a toast, the hot-game link
 * does nothing, the exit link calls SDKManager.exit()), and the three public setters replace those
 * defaults.
 */
package com.lorletec.tv.sdk.account.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorletec.tv.sdk.core.manager.SDKManager;
import com.lorletec.tv.sdk.util.DensityUtil;
import com.lorletec.tv.sdk.util.ResManager;

@SuppressLint("NewApi")
public class ExitTipLayout extends LinearLayout {

	/**
	 * Asset file name of the back button image, loaded in initTitleBar through ResManager.
	 */
	public static final String RUYOU_BACK_BG = "ruyou_btnback.png";
	private ImageView backBtn;
	TextView exit;
	TextView hotGame;

	int dp100;
	int dp30;
	int dp20;
	int dp5;
	int dp10;

	public ExitTipLayout(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		setBackground(ResManager.getRuYouDialogBg());

		// These must be set before init(), since the row builders size and space views with them;
		// read earlier, they would all be 0.
		dp100 = DensityUtil.dip2px(getContext(), 100);
		dp30 = DensityUtil.dip2px(getContext(), 30);
		dp20 = DensityUtil.dip2px(getContext(), 20);
		dp5 = DensityUtil.dip2px(getContext(), 5);
		dp10 = DensityUtil.dip2px(getContext(), 10);

		init();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	}



	/**
	 * Each builder appends to this vertical layout, so this call order is the on-screen order of
	 * the rows.
	 */
	private void init() {
		initTitleBar();
		initTip();
		initBottom();
	}

	private void initTitleBar() {
		LinearLayout titleBar = new LinearLayout(getContext());
		titleBar.setOrientation(LinearLayout.HORIZONTAL);
		backBtn = new ImageView(getContext());

		Bitmap back = ResManager.get().getBitmapFromAssets(getContext(), RUYOU_BACK_BG);
		// When the asset cannot be loaded, the button keeps no image but still takes its 30x30 dp
		// space and stays clickable.
		if (back != null) {
			backBtn.setImageBitmap(back);
		}
		LinearLayout.LayoutParams backParam = new LinearLayout.LayoutParams(dp30, dp30);
		backParam.gravity = Gravity.CENTER_VERTICAL;
		backParam.setMargins(dp10, dp10, dp10, dp10);
		titleBar.addView(backBtn, backParam);

		// Default handler; setBackListener replaces it.
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(getContext(), "open browser", Toast.LENGTH_SHORT).show();
			}
		});
		LinearLayout.LayoutParams paramBar = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		addView(titleBar, paramBar);

	}

	private void initTip() {
		TextView mobileTipTxt = new TextView(getContext());
		mobileTipTxt.setText("确定要退出游戏吗？");
		mobileTipTxt.setTextColor(Color.GRAY);
		mobileTipTxt.setGravity(Gravity.CENTER);
		mobileTipTxt.setLines(1);
		mobileTipTxt.setTextSize(18);

		LinearLayout.LayoutParams rootParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		rootParam.gravity = Gravity.CENTER_HORIZONTAL;
		// Gives 20 dp of space above and below the question, between the title row and the links.
		rootParam.setMargins(0, dp20, 0, dp20);
		addView(mobileTipTxt, rootParam);

	}

	private void initBottom() {
		LinearLayout bottomLayout = new LinearLayout(getContext());
		bottomLayout.setOrientation(LinearLayout.HORIZONTAL);
		hotGame = new TextView(getContext());
		hotGame.setText("热门游戏");
		hotGame.setTextSize(17);
		bottomLayout.addView(hotGame);
		// Empty default handler; setHotGameListener replaces it.
		hotGame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		TextView vl = new TextView(getContext());
		vl.setText("/");
		vl.setPadding(dp10, 0, dp10, 0);
		bottomLayout.addView(vl);

		exit = new TextView(getContext());
		exit.setText("确定退出");
		exit.setLines(1);
		exit.setTextSize(17);
		exit.setTextColor(Color.parseColor("#72C6CF"));
		bottomLayout.addView(exit);
		// Default handler ends the game through SDKManager unless setExitListener replaces it.
		exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SDKManager.getInstance().exit();
			}
		});
		LinearLayout.LayoutParams bottomParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		bottomParam.gravity = Gravity.CENTER_HORIZONTAL;

		// Sets 60 dp (twice dp30) of side margin and 10 dp above and below the centred link row.
		bottomParam.setMargins(dp30 * 2, dp10, dp30 * 2, dp10);
		addView(bottomLayout, bottomParam);

	}

	/**
	 * backBtn is created in the constructor, so these setters can be called any time after
	 * construction.
	 */
	public void setBackListener(View.OnClickListener backListener) {
		backBtn.setOnClickListener(backListener);
	}

	public void setHotGameListener(View.OnClickListener hotGameListener) {
        hotGame.setOnClickListener(hotGameListener);
    }

    public void setExitListener(View.OnClickListener exitListener) {
        exit.setOnClickListener(exitListener);
    }

}
