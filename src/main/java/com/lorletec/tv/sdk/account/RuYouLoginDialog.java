package com.lorletec.tv.sdk.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.lorletec.tv.sdk.core.manager.SDKManager;
import com.lorletec.tv.sdk.util.DensityUtil;
import com.lorletec.tv.sdk.util.ResManager;
import com.lorletec.tv.sdk.util.Sign;
import com.lorletec.tv.sdk.util.http.HttpCallBack;
import com.lorletec.tv.sdk.util.http.HttpHelper;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 手机模式登录对话框：手机号+验证码登录，或快速登录
 */
public class RuYouLoginDialog extends Dialog {

	private EditText phoneEdit;
	private EditText codeEdit;
	private int dp10;

	public static void showDialog(Activity activity) {
		// Each call builds a fresh dialog with empty fields.
		new RuYouLoginDialog(activity).show();
	}

	private RuYouLoginDialog(Activity activity) {
		super(activity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		dp10 = DensityUtil.dip2px(activity, 10);
		int dp20 = DensityUtil.dip2px(activity, 20);

		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackground(ResManager.getRuYouDialogBg());
		root.setPadding(dp20, dp10, dp20, dp20);

		TextView title = new TextView(activity);
		title.setText("如游登录");
		title.setTextColor(Color.GRAY);
		title.setTextSize(18);
		title.setGravity(Gravity.CENTER);
		root.addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// The phone row's button requests a code. The code row's button logs in.
		phoneEdit = addRow(root, "手机号", InputType.TYPE_CLASS_PHONE, "获取验证码", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getSMSCode();
			}
		});
		codeEdit = addRow(root, "验证码", InputType.TYPE_CLASS_NUMBER, "登录", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loginByPhone();
			}
		});

		Button fastLogin = new Button(activity);
		fastLogin.setText("快速登录");
		fastLogin.setTextColor(Color.parseColor("#72C6CF"));
		fastLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, String> params = appParams();
				// Quick login sends HostInfo.imei, which holds the device's ANDROID_ID, instead of
				// a phone and code.
				params.put("imei", SDKManager.getInstance().getHostInfo().imei);
				HttpHelper.login(sign(params), loginAnswer);
			}
		});
		LayoutParams fastParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		fastParam.setMargins(0, dp20, 0, 0);
		root.addView(fastLogin, fastParam);

		setContentView(root);
	}

	/**
	 * The field takes the remaining width through weight 1 with width 0, and the button wraps its
	 * text. Rows sit 10 dp apart. The method returns the field.
	 */
	private EditText addRow(LinearLayout root, String hint, int inputType, String btnText, View.OnClickListener listener) {
		Context c = getContext();
		LinearLayout row = new LinearLayout(c);
		row.setOrientation(LinearLayout.HORIZONTAL);
		EditText edit = new EditText(c);
		edit.setHint(hint);
		edit.setInputType(inputType);
		edit.setSingleLine();
		row.addView(edit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		Button btn = new Button(c);
		btn.setText(btnText);
		btn.setOnClickListener(listener);
		row.addView(btn, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		LayoutParams rowParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		rowParam.setMargins(0, dp10, 0, 0);
		root.addView(row, rowParam);
		return edit;
	}

	private void getSMSCode() {
		String phone = phoneEdit.getText().toString().trim();
		// Only a non-empty trimmed phone is required here. Success only shows a toast.
		if (TextUtils.isEmpty(phone)) {
			SDKManager.getInstance().showToast("请输入手机号");
			return;
		}
		Map<String, String> params = appParams();
		params.put("phone", phone);
		HttpHelper.getSMSCode(sign(params), new Answer() {
			@Override
			void onAnswer(JSONObject object) {
				SDKManager.getInstance().showToast("验证码已发送");
			}
		});
	}

	private void loginByPhone() {
		String phone = phoneEdit.getText().toString().trim();
		String code = codeEdit.getText().toString().trim();
		// The phone is checked before the code, so the toast names the first missing field.
		if (TextUtils.isEmpty(phone)) {
			SDKManager.getInstance().showToast("请输入手机号");
			return;
		}
		if (TextUtils.isEmpty(code)) {
			SDKManager.getInstance().showToast("请输入验证码");
			return;
		}
		Map<String, String> params = appParams();
		params.put("phone", phone);
		params.put("code", code);
		HttpHelper.loginByPhone(sign(params), loginAnswer);
	}

	private Map<String, String> appParams() {
		// Every request starts from appKey alone.
		Map<String, String> params = new HashMap<String, String>();
		params.put("appKey", SDKManager.getInstance().getConfigInfo().dwb_appkey);
		return params;
	}

	private Map<String, String> sign(Map<String, String> params) {
		// sign receives the map as it stands, so every parameter must be put before this call.
		params.put("sign", Sign.sign(params, SDKManager.getInstance().getConfigInfo().dwb_appsecret));
		return params;
	}

	/**
	 * 登录成功：保存用户（DWBConfigInfo.loadLoginInfo 读回），设置账号并关闭对话框
	 */
	private final Answer loginAnswer = new Answer() {
		@Override
		void onAnswer(JSONObject object) {
			// Missing keys become "" or false through optString and optBoolean.
			Account account = new Account();
			account.uuid = object.optString("uuid");
			account.nickName = object.optString("nickName");
			account.accessToken = object.optString("accessToken");
			account.isBind = object.optBoolean("isBind");

			Map<String, Object> user = new HashMap<String, Object>();
			user.put("uuid", account.uuid);
			user.put("nickName", account.nickName);
			user.put("accessToken", account.accessToken);
			user.put("isBind", account.isBind);
			String text = new JSONObject(user).toString();
			// The JSON is stored as Base64 without line breaks. commit writes it synchronously,
			// before the account is set.
			getContext().getSharedPreferences("user-cfg", Context.MODE_PRIVATE).edit()
					.putString("user", Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP))
					.commit();

			SDKManager.getInstance().setAccount(account);
			dismiss();
		}
	};

	/**
	 * 服务器应答：带errorCode时提示其msg，对话框保留
	 */
	private abstract static class Answer implements HttpCallBack {

		abstract void onAnswer(JSONObject object);

		@Override
		public void onSuccess(JSONObject object) {
			// An answer with errorCode counts as a failure. Both failure paths only show a toast,
			// so the dialog stays open.
			if (object.has("errorCode")) {
				SDKManager.getInstance().showToast(object.optString("msg"));
			} else {
				onAnswer(object);
			}
		}

		@Override
		public void onError(int code, String msg) {
			SDKManager.getInstance().showToast(msg);
		}
	}
}
