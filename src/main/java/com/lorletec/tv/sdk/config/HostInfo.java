package com.lorletec.tv.sdk.config;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * 设备信息
 */
public class HostInfo {

	public String imei;

	public String brand;

	public String model;

	public String version;

	public String totalmemory;

	public String availablememory;

	public HostInfo(Context context) {
		// imei holds ANDROID_ID, which needs no phone permission.
		imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		brand = Build.BRAND;
		model = Build.MODEL;
		version = Build.VERSION.RELEASE;
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(memoryInfo);
		// Both memory values are byte counts kept as decimal strings.
		totalmemory = String.valueOf(memoryInfo.totalMem);
		availablememory = String.valueOf(memoryInfo.availMem);
	}
}
