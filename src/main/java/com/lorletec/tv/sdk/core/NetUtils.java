/*
 * Declares the JNI entry points of the native networking library, plus one Java helper that sends
 * a pay-success notice through it. The library is loaded in the SDKManager constructor, so no
 * native method here can run before SDKManager.getInstance(Activity) has created the manager.
 */
package com.lorletec.tv.sdk.core;

import android.text.TextUtils;

import com.lorletec.tv.sdk.callback.ICoreEvent;
import com.lorletec.tv.sdk.core.manager.SDKManager;
import com.lorletec.tv.sdk.util.DWBLOG;
import com.lorletec.tv.sdk.util.PostDataHandleUtil;

import java.util.HashMap;
import java.util.Map;

public class NetUtils {
	
	native static boolean sendRequestInput(String accessToken, String data,
			String defaultContent, int type, int maxLen, boolean canBr);

	native static int setServerInfo(String imei, String appkey, String brand, String model,
			String version, String totalmemory, String availablememory, String resolution);

	native static int operateType(String accessToken, int type);

	native static int registerEventListener(ICoreEvent listener);

	native static int startServer(String ip, int connectCount);

	native static int stopServer();

	native static int startUdp();

	native static int stopUdp();

	native static int postData(String accessToken, String data);
	
	native static int postPacket(String msg);

	/**
	 * Builds the pay-success payload for orderId and posts it with the current account's access
	 * token. Returns 1 whenever the payload was non-empty, whatever postData returned, and 0 when
	 * createData gave an empty or null string.
	 */
	static int paySuccessNotify(String orderId) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("order_id", orderId);
		String orderData = PostDataHandleUtil.createData(PostDataHandleUtil.METHOD_PAY_SUCCESS_NOTIFY, param);
		int returnSendDataCode = 0;
		if (!TextUtils.isEmpty(orderData)) {
	        postData(SDKManager.getInstance().getCurrentAccount().accessToken, orderData);
	        returnSendDataCode = 1;
		} else {
			DWBLOG.e("paySuccessNotify is null");
		}
		return returnSendDataCode;
	}

}
