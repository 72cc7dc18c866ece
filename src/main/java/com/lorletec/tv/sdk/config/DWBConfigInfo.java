/*
 * Loads the SDK settings from the app's configuration bundle when constructed, and reads back a
 * saved login. Construction throws a RuntimeException when dwb_appkey or dwb_appsecret is empty.
 * The channel defaults to "t_test" and each int option defaults to 1. loadLoginInfo reads a
 * Base64-encoded JSON user record from the "user-cfg" preferences of SDKManager's activity. If
 * that is empty, it falls back to the same preferences file and key inside another installed
 * package's context.
 */
package com.lorletec.tv.sdk.config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.lorletec.tv.sdk.account.Account;
import com.lorletec.tv.sdk.core.manager.SDKManager;
import com.lorletec.tv.sdk.util.AppUtil;
import com.lorletec.tv.sdk.util.DWBReadConfigUtils;

import org.json.JSONObject;

@SuppressLint("WorldReadableFiles")
public class DWBConfigInfo {

    /** dwb_game_channel */
    public String dwb_game_channel;

    /** dwb_appkey */
    public String dwb_appkey;

    /** dwb_appsecret */
    public String dwb_appsecret;

    /** dwb_double_back */
    public int dwb_double_back;

    /** dwb_logout_kill */
    public int dwb_logout_kill;

    /** dwb_connect_count */
    public int dwb_connect_count;

    public static final String  VERSION = "2.3.23";



    public DWBConfigInfo(Context context) {
        init(context);
    }

    private void init(Context context) {
        Bundle bundle = DWBReadConfigUtils.getBundle(context);

        dwb_appkey = DWBReadConfigUtils.getMetaValue(bundle, "dwb_appkey", null);
        dwb_appsecret = DWBReadConfigUtils.getMetaValue(bundle, "dwb_appsecret", null);
        dwb_game_channel = DWBReadConfigUtils.getMetaValue(bundle, "dwb_game_channel", "t_test");

        // Both checks run after all three string reads, so a missing key fails construction before
        // any int option is read.
        if(TextUtils.isEmpty(dwb_appkey)) {
            throw new RuntimeException("dwb_appkey is null");
        }
        if(TextUtils.isEmpty(dwb_appsecret)) {
            throw new RuntimeException("dwb_appsecret is null");
        }
        // Each of the three options is 1 when the key is absent.
        dwb_logout_kill = DWBReadConfigUtils.getMetaValue(bundle, "dwb_logout_kill", 1);
        dwb_connect_count = DWBReadConfigUtils.getMetaValue(bundle, "dwb_connect_count", 1);
        dwb_double_back = DWBReadConfigUtils.getMetaValue(bundle, "dwb_double_back", 1);
    }

    /**
     * [读取用户登录信息]
     */
    public Account loadLoginInfo()
    {
        // Returns null when nothing is stored, or when decoding, JSON parsing or a required field
        // fails, because the catch below covers all of them.
        Account info = null;
        try
        {
            String userInfo = loadUserInfo();
            if (!TextUtils.isEmpty(userInfo))
            {
                // uuid, nickName and accessToken are read with getString, which throws when one is
                // missing, so the result is null. isBind uses optBoolean and falls back to false.
                String text = AppUtil.decodeBase64(userInfo);
                JSONObject uo = new JSONObject(text);
                info = new Account();
                info.uuid = uo.getString("uuid");
                info.nickName = uo.getString("nickName");
                info.accessToken = uo.getString("accessToken");
                info.isBind = uo.optBoolean("isBind");
            }
        }
        catch (Exception e)
        {
            info = null;
        }
        return info;
    }

    private String loadUserInfo()
    {
        String preferencesName = "user-cfg";
        String userKey = "user";
        // This needs SDKManager to have an activity; any exception thrown here reaches
        // loadLoginInfo's catch, which yields null.
        SharedPreferences preferences = SDKManager.getInstance().getActivity().getSharedPreferences(
                preferencesName, Context.MODE_PRIVATE);
        String userInfo = preferences.getString(userKey, "");
        if (TextUtils.isEmpty(userInfo))
        {
            try
            {
                // Fallback source: the same preferences name and key read through the other
                // package's context, created with CONTEXT_IGNORE_SECURITY.
                Context gamepadContext = SDKManager.getInstance().getActivity().createPackageContext("com.lorletec.gamepad.app",
                        Context.CONTEXT_IGNORE_SECURITY);

                return gamepadContext.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).getString(userKey, "");
            }
            catch (PackageManager.NameNotFoundException e)
            {
                // When that package is not installed, the stack trace is printed and the method
                // returns "", so loadLoginInfo returns null.
                e.printStackTrace();
            }
            return "";
        }
        else
        {
            return userInfo;
        }
    }
}
