/*
 * Renames five fields of the stored order map into a new map and passes it, tagged
 * METHOD_PAY_YIJIE, to NativeHelper.postData; the result is always true.
 */
package com.lorletec.tv.sdk.util.pay;

import com.lorletec.tv.sdk.core.NativeHelper;
import com.lorletec.tv.sdk.util.PostDataHandleUtil;

import java.util.HashMap;
import java.util.Map;

public class YIJIEPay {

	public static boolean pay(Map<String, String> orderparam) {

		Map<String, Object> param = new HashMap<String, Object>();

		// order_id and sys_order_id both carry the server's order number, and subject_price
		// carries the total amount.
		param.put("order_id", orderparam.get("sys_order_number"));
		param.put("fee_point", orderparam.get("chargingPoint"));
		param.put("sys_order_id", orderparam.get("sys_order_number"));
		param.put("subject_name", orderparam.get("subject"));
		param.put("subject_price", orderparam.get("amount"));

		NativeHelper.postData(PostDataHandleUtil.createData(PostDataHandleUtil.METHOD_PAY_YIJIE, param));

		return true;
	}

}
