package com.lorletec.tv.sdk.core;

import android.text.TextUtils;

import com.lorletec.tv.sdk.callback.ICoreEvent;
import com.lorletec.tv.sdk.core.manager.SDKManager;
import com.lorletec.tv.sdk.util.DWBLOG;
import com.lorletec.tv.sdk.util.PostDataHandleUtil;

import java.util.HashMap;
import java.util.Map;

public class NetUtils {
	
	native static boolean sendRequestInput(String msgfromCP, String hint,
			String contentMsg, int time, int len, boolean ip);

	native static int setServerInfo(String userId, String appId, String dev_info, String data,
			String sign, String httpUrl, String tcpUrl, String http_ip);

	native static int operateType(String deviceName, int screenVer);

	native static int registerEventListener(ICoreEvent listener);

	native static int startServer(String ip, int port);

	native static int stopServer();

	native static int startUdp();

	native static int stopUdp();

	native static int postData(String accessToken, String data);
	
	native static int postPacket(String msg);

	static int paySuccessNotify(String orderId) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("order_id", orderId);
		String orderData = PostDataHandleUtil.createData("pay_success_notify", param);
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
