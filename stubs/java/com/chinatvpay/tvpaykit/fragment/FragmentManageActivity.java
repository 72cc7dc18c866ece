/*
 * Stand-in for the TV payment kit's (com.chinatvpay.tvpaykit) billing activity, which is an
 * outside billing service that YSTPay starts. This stand-in never pays: it answers unpaid by
 * finishing at once with RESULT_CANCELED.
 */
package com.chinatvpay.tvpaykit.fragment;

import android.app.Activity;
import android.os.Bundle;

public class FragmentManageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
