package com.lorletec.tv.sdk.util;

import android.util.Log;

public class DWBLOG {

	private static final String TAG = "DWB";

	public static void e(String msg) {
		// valueOf turns a null message into "null".
		Log.e(TAG, String.valueOf(msg));
	}
}
