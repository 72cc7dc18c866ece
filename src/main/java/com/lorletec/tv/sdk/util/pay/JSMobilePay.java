package com.lorletec.tv.sdk.util.pay;

import com.lorletec.tv.sdk.account.PayingDialog;
import com.lorletec.tv.sdk.core.NativeHelper;
import com.lorletec.tv.sdk.core.manager.SDKManager;
import com.lorletec.tv.sdk.util.PostDataHandleUtil;
import com.lorletec.tv.sdk.util.http.HttpCallBack;

import java.util.HashMap;
import java.util.Map;

/**
 * 中讯（江苏移动）支付：计费信息发到手机，由手机支付后回传 pay_result
 */
public class JSMobilePay {

	public static void pay(String orderId, String payCode, int price, String cpId, HttpCallBack callBack) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("order_id", orderId);
		param.put("pay_code", payCode);
		// price is sent as a number, not as text.
		param.put("price", price);
		param.put("cp_id", cpId);

		// 先显示对话框，手机的应答（另一线程）关闭它
		PayingDialog.showDialog(SDKManager.getInstance().getActivity());
		if (!NativeHelper.postData(PostDataHandleUtil.createData(PostDataHandleUtil.METHOD_PAY_JSMOBILE, param))) {
			callBack.onError(1, "手机未连接"); // PayUtil结束支付并关闭对话框
		}
	}
}
