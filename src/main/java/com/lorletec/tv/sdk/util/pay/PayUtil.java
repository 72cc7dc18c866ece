/*
 * Runs one payment at a time: pay sets a static busy flag, builds a RuYouPayHold whose constructor
 * stores the signed order map in orderParam, and starts the order request. Pay's callback and the
 * public two-argument onPayResult both end in the private onPayResult, which clears the flag and
 * dialog through payDone, reads the order fields back from orderParam and hands them with a status
 * message to the engine. The public variant first notifies the server for two channels.
 */
package com.lorletec.tv.sdk.util.pay;

import android.annotation.SuppressLint;

import com.lorletec.tv.sdk.account.PayingDialog;
import com.lorletec.tv.sdk.core.manager.SDKManager;
import com.lorletec.tv.sdk.util.DWBLOG;
import com.lorletec.tv.sdk.util.http.HttpCallBack;
import com.lorletec.tv.sdk.util.http.HttpHelper;

import java.util.Map;

import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class PayUtil {

	/**
	 * Assigned by RuYouPayHold with the same map instance it keeps adding to, so fields written
	 * after order creation are visible here.
	 */
	protected static Map<String, String> orderParam;
	 public static RuYouPayHold payHold;
	 
	 private static final String PAY_CHANNEL_YIJIE = "yijie";
	 private static final String PAY_CHANNEL_ZHEXIN = "zhexin";
	
	 public static Map<String, String> getOrderParam (){
		return orderParam;
	}
	 
	 private static boolean paying = false;
	 
	 /**
	  *  
	  * 调用支付,并处理回调
	  * @param productName
	  * @param amount
	  * @param productCount
	  * @param subjectPrice
	  * @param orderId
	  * @return
	  */
	public static boolean pay (final String productName,final int amount,final int productCount,
			final int subjectPrice,final String orderId,final String chargingpoint,
			final String callback,final String custom){
		// A second call while a payment is open is refused with a toast and returns false; the
		// flag is cleared only in payDone.
		if(paying){
			SDKManager.getInstance().showToast("正在支付中，请稍后...");
			return false;
		}
		paying = true;
		final String appsecret = SDKManager.getInstance().getConfigInfo().dwb_appsecret;
		payHold = new RuYouPayHold(appsecret,productName,amount, productCount, subjectPrice, orderId,chargingpoint,callback,custom);
		payHold.pay(new HttpCallBack() {

			@Override
			public void onSuccess(JSONObject object) {
				// An errorCode key in the reply counts as failure with code 1; anything else is
				// reported as code 0, the success code.
				if(object.has("errorCode")){
					DWBLOG.e("PayUtil create server order error."+object.toString());
					onPayResult(1);
				}else{
					DWBLOG.e("PayUtil create server order success");
					onPayResult(0);
				}
			}

			@Override
			public void onError(int code, String msg) {
				onPayResult(code);
			}
			
		});
		return true;
	}
	
	public static void payDone() {
		if(!paying){
			return;
		}
		PayingDialog.dismissDialog();
		paying = false;
	}

	private final static int OK = 0;
	
	public static void onPayResult(int code,String pay_channel){
		// Only the yijie and zhexin channels notify the server; they need sys_order_number, which
		// orderParam holds only after order creation succeeded.
		if(PAY_CHANNEL_YIJIE.equals(pay_channel) || PAY_CHANNEL_ZHEXIN.equals(pay_channel)){
			// 支付结果通知服务器
			String orderNO = orderParam.get("sys_order_number");
			String price = orderParam.get("amount");
			HttpHelper.submitPayResult(code, pay_channel,orderNO, price);
		}
		onPayResult(code);
	}

	private static void onPayResult(int code) {
		PayUtil.payDone();
		Map<String, String> orderInfo = PayUtil.getOrderParam();
		String orderid = orderInfo.get("cpOrderId");
		String userid = orderInfo.get("personalUserUuid");
		String productName = orderInfo.get("subject");
		String callback = orderInfo.get("notifyUrl");
		// These fields were written with String.valueOf in RuYouPayHold, so they parse back; a
		// missing key would make parseInt throw.
		int money = Integer.parseInt(orderInfo.get("amount"));
		int productCount = Integer.parseInt(orderInfo.get("subjectNum"));
		int unitPrice = Integer.parseInt(orderInfo.get("subjectPrice"));
		String custom = orderInfo.get("custom");
		String msg;
		// Only code 0 counts as success; any other code, including server error codes, is
		// described as cancelled.
		switch (code) {
		case OK:
			msg = "支付成功";  
			break;
		default:
			msg = "支付取消";
			break;
		}
		SDKManager.getInstance().getEngine().onPayResult(userid, productName, money, productCount, unitPrice, orderid, callback, custom, code, msg);
	}
}
