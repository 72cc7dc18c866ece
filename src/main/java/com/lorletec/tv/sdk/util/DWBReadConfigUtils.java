package com.lorletec.tv.sdk.util;

import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.lorletec.tv.sdk.account.Account;
import com.lorletec.tv.sdk.config.DWBConfigInfo;
import com.lorletec.tv.sdk.config.HostInfo;
import com.lorletec.tv.sdk.core.manager.SDKManager;
import com.lorletec.tv.sdk.util.http.HttpCallBack;
import com.lorletec.tv.sdk.util.http.HttpHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 读取游戏配置（AndroidManifest meta-data）
 */
public class DWBReadConfigUtils {

	public static Bundle getBundle(Context context) {
		try {
			// Without GET_META_DATA, metaData is not filled in.
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			return info.metaData;
		} catch (PackageManager.NameNotFoundException e) {
			DWBLOG.e("read meta-data error.");
		}
		// Returns null when the package lookup fails. Both getMetaValue overloads then return
		// their default.
		return null;
	}

	public static String getMetaValue(Bundle bundle, String key, String defaultValue) {
		// bundle.get accepts any value type, so a numeric meta-data value such as 5 reads as "5".
		if (bundle == null || bundle.get(key) == null) {
			return defaultValue;
		}
		return String.valueOf(bundle.get(key));
	}

	public static int getMetaValue(Bundle bundle, String key, int defaultValue) {
		// getInt returns the default when the key is missing or its value is not an int, for
		// example a value stored as text.
		return bundle == null ? defaultValue : bundle.getInt(key, defaultValue);
	}

	/**
	 * 游戏启动信息（应用、渠道、SDK版本、设备信息）
	 */
	public static void submitGameInfo(DWBConfigInfo config) {
		// Every field must be in the map before Sign.sign runs, because the signature covers
		// exactly the map's contents at that moment.
		Map<String, String> params = appParams(config);
		HostInfo host = SDKManager.getInstance().getHostInfo();
		params.put("imei", host.imei);
		params.put("brand", host.brand);
		params.put("model", host.model);
		params.put("version", host.version);
		params.put("totalmemory", host.totalmemory);
		params.put("availablememory", host.availablememory);
		// The sign entry is added last, so it is not part of its own input.
		params.put("sign", Sign.sign(params, config.dwb_appsecret));
		HttpHelper.submitGameInfo(params, logCallBack("submitGameInfo"));
	}

	/**
	 * 玩家进入游戏信息
	 */
	public static void submitUserInfo(Account account, DWBConfigInfo config) {
		Map<String, String> params = appParams(config);
		// account must not be null here.
		params.put("personalUserUuid", account.uuid);
		params.put("sign", Sign.sign(params, config.dwb_appsecret));
		HttpHelper.submitUserInfo(params, logCallBack("submitUserInfo"));
	}

	/**
	 * 检查新版本，有新版本时用DownloadManager下载到 外部存储/download/appkey_2.3.23.apk
	 */
	public static void checkVersion(final DWBConfigInfo config) {
		Map<String, String> params = appParams(config);
		params.put("sign", Sign.sign(params, config.dwb_appsecret));
		HttpHelper.checkVersion(params, new HttpCallBack() {

			@Override
			public void onSuccess(JSONObject object) {
				// optString returns "" when url is absent, so a reply without a url means no
				// download. The reply is only logged.
				String url = object.optString("url");
				if (TextUtils.isEmpty(url)) {
					DWBLOG.e("checkVersion: " + object);
					return;
				}
				try {
					// 与SDKManager下载完成广播中查找的文件一致：外部存储/download/appkey_2.3.23.apk
					File apk = new File(Environment.getExternalStorageDirectory() + "/download/"
							+ config.dwb_appkey + "_" + DWBConfigInfo.VERSION + ".apk");
					// Creates the download directory if it is missing. The return value is
					// ignored.
					apk.getParentFile().mkdirs();
					DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
					request.setDestinationUri(Uri.fromFile(apk));
					DownloadManager dm = (DownloadManager) SDKManager.getInstance().getActivity()
							.getSystemService(Context.DOWNLOAD_SERVICE);
					// Kept so the download-complete broadcast can match this request.
					AppUtil.downloadId = dm.enqueue(request);
				} catch (Exception e) {
					// Storage or DownloadManager failures are logged and not retried.
					DWBLOG.e("checkVersion download error: " + e);
				}
			}

			@Override
			public void onError(int code, String msg) {
				DWBLOG.e("checkVersion error: " + code + " " + msg);
			}
		});
	}

	private static Map<String, String> appParams(DWBConfigInfo config) {
		// A new map for every request, because each caller adds its own fields and the sign.
		Map<String, String> params = new HashMap<String, String>();
		params.put("appKey", config.dwb_appkey);
		params.put("gameChannelCode", config.dwb_game_channel);
		params.put("sdkVersion", DWBConfigInfo.VERSION);
		return params;
	}

	private static HttpCallBack logCallBack(final String name) {
		return new HttpCallBack() {

			@Override
			public void onSuccess(JSONObject object) {
				// A reply with HTTP success can still carry errorCode in its body. It is only
				// logged.
				if (object.has("errorCode")) {
					DWBLOG.e(name + " error: " + object);
				}
			}

			@Override
			public void onError(int code, String msg) {
				DWBLOG.e(name + " error: " + code + " " + msg);
			}
		};
	}
}
