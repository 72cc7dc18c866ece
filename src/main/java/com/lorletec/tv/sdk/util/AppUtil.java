package com.lorletec.tv.sdk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import com.lorletec.tv.sdk.account.Account;
import com.lorletec.tv.sdk.config.DWBConfigInfo;
import com.lorletec.tv.sdk.config.HostInfo;
import com.lorletec.tv.sdk.core.NativeHelper;
import com.lorletec.tv.sdk.core.manager.SDKManager;

import java.nio.charset.StandardCharsets;

public class AppUtil {

	/** 新版本下载任务的DownloadManager id */
	public static long downloadId = 0;

	/**
	 * 设备的UI模式为电视时为TV盒子
	 */
	public static boolean isTVBox(DWBConfigInfo config) {
		// The config argument is not read. Only the activity's uiMode decides.
		int uiMode = SDKManager.getInstance().getActivity().getResources().getConfiguration().uiMode;
		// The mask keeps the type bits. Night-mode bits share the same int.
		return (uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION;
	}

	public static boolean isLogin(Account account) {
		// A null account or an empty access token both count as logged out.
		return account != null && !TextUtils.isEmpty(account.accessToken);
	}

	/**
	 * 启动手柄服务
	 * @return 端口，没有网络时返回-100
	 */
	public static int startServer(Context context, HostInfo hostInfo) {
		String ip = NetworkUtil.getIP(context);
		// Returns -100 before NativeHelper is touched, so no callback is registered when there is
		// no address.
		if (TextUtils.isEmpty(ip)) {
			return -100;
		}
		new NativeHelper().registerCallBack();
		// The connection limit comes from dwb_connect_count in the SDK config.
		return NativeHelper.startServer(ip, SDKManager.getInstance().getConfigInfo().dwb_connect_count);
	}

	public static int setServerInfo() {
		return NativeHelper.setServerInfo();
	}

	/**
	 * 提示电视未联网，并打开系统网络设置
	 */
	public static void noIpTip() {
		// An AlertDialog needs an activity context and must be shown from the main thread.
		final Activity activity = SDKManager.getInstance().getActivity();
		new AlertDialog.Builder(activity).setTitle("网络未连接")
				.setMessage("电视没有连接网络，手机无法连接游戏，请先设置网络")
				.setPositiveButton("设置网络", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * 广播在初始化3秒后才注册，未注册时忽略
	 */
	public static void unregisterBroadcastReceiver(Activity activity, BroadcastReceiver receiver) {
		try {
			// unregisterReceiver throws IllegalArgumentException for a receiver that was never
			// registered, for example when teardown comes within the first 3 s.
			activity.unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			DWBLOG.e("receiver not registered");
		}
	}

	public static String decodeBase64(String text) {
		// Base64.decode throws IllegalArgumentException on malformed input. The decoded bytes are
		// read as UTF-8.
		return new String(Base64.decode(text, Base64.DEFAULT), StandardCharsets.UTF_8);
	}
}
