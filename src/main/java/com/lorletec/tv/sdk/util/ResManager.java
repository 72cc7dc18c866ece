package com.lorletec.tv.sdk.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import java.io.InputStream;

/**
 * SDK的图片资源（assets）和对话框背景
 */
public class ResManager {

	private static ResManager instance;

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized ResManager get() {
		if (instance == null) {
			instance = new ResManager();
		}
		return instance;
	}

	/**
	 * 读取assets中的图片，失败返回null
	 */
	public Bitmap getBitmapFromAssets(Context context, String name) {
		// try-with-resources closes the stream on every path. Undecodable data also yields null,
		// from decodeStream.
		try (InputStream in = context.getAssets().open(name)) {
			return BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			DWBLOG.e("getBitmapFromAssets error:" + name);
			return null;
		}
	}

	/**
	 * 对话框背景：深色圆角
	 */
	public static Drawable getRuYouDialogBg() {
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.parseColor("#1F2833"));
		// Uses the system density rather than an activity's. 8 dp at density 2 gives a 16 px
		// radius.
		bg.setCornerRadius(8 * Resources.getSystem().getDisplayMetrics().density);
		return bg;
	}
}
