package com.lorletec.tv.sdk.util.pay;

import com.lorletec.tv.sdk.account.PayingDialog;
import com.lorletec.tv.sdk.util.PostDataHandleUtil;

import java.util.Map;

/**
 * 哲信支付：订单发到手机，由手机支付后回传 pay_result
 */
public class ZHEXINPay {

	public static void pay(Map<String, String> orderparam) {
		if (!DWBPay.postOrder(PostDataHandleUtil.METHOD_PAY_ZHEXIN, orderparam)) {
			// This path has no callback, so the dialog is closed here when the send fails.
			PayingDialog.dismissDialog();
		}
	}
}
