package com.lorletec.tv.sdk.util.pay;

import com.lorletec.tv.sdk.account.PayingDialog;
import com.lorletec.tv.sdk.core.NativeHelper;
import com.lorletec.tv.sdk.core.manager.SDKManager;
import com.lorletec.tv.sdk.util.PostDataHandleUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 哲信支付：订单发到手机，由手机支付后回传 pay_result
 */
public class ZHEXINPay {

	public static void pay(Map<String, String> orderparam) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("order_id", orderparam.get("sys_order_number"));
		param.put("fee_point", orderparam.get("chargingPoint"));
		param.put("subject_name", orderparam.get("subject"));
		param.put("subject_price", orderparam.get("amount"));

		// 先显示对话框，手机的应答（另一线程）关闭它
		PayingDialog.showDialog(SDKManager.getInstance().getActivity());
		if (!NativeHelper.postData(PostDataHandleUtil.createData(PostDataHandleUtil.METHOD_PAY_ZHEXIN, param))) {
			PayingDialog.dismissDialog();
		}
	}
}
