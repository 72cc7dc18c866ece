package com.lorletec.tv.sdk.util.pay;

import com.lorletec.tv.sdk.account.PayingDialog;
import com.lorletec.tv.sdk.core.NativeHelper;
import com.lorletec.tv.sdk.core.manager.SDKManager;
import com.lorletec.tv.sdk.util.PostDataHandleUtil;
import com.lorletec.tv.sdk.util.http.HttpCallBack;

import java.util.HashMap;
import java.util.Map;

/**
 * 电玩宝支付：订单发到手机，由手机支付后回传 pay_result
 */
public class DWBPay {

	/**
	 * callBack hears only of a failed send. The payment result arrives later as pay_result from
	 * the phone.
	 */
	public static void pay(Map<String, String> orderparam, HttpCallBack callBack) {
		if (!postOrder(PostDataHandleUtil.METHOD_PAY_DWB, orderparam)) {
			callBack.onError(1, "手机未连接"); // PayUtil结束支付并关闭对话框
		}
	}

	/**
	 * 显示支付中对话框（手机的应答在另一线程关闭它），并把订单发到手机
	 * @return 是否已发出
	 */
	static boolean postOrder(String method, Map<String, String> orderparam) {
		// Maps the order fields to the names sent to the phone. A missing order key is sent with a
		// null value.
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("order_id", orderparam.get("sys_order_number"));
		param.put("fee_point", orderparam.get("chargingPoint"));
		param.put("subject_name", orderparam.get("subject"));
		param.put("subject_price", orderparam.get("amount"));

		// The dialog is shown before sending, so a fast reply from the phone finds it open to
		// close.
		PayingDialog.showDialog(SDKManager.getInstance().getActivity());
		// When this returns false the dialog is still showing, and the caller has to close it.
		return NativeHelper.postData(PostDataHandleUtil.createData(method, param));
	}
}
