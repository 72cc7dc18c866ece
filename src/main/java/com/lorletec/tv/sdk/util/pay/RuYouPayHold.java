/*
 * Holds one order's parameters and runs its two stages: the constructor assembles and signs the
 * order map and publishes it as PayUtil.orderParam, then pay posts it to the order endpoint and,
 * on a reply without errorCode, records the server's pay type and order number and dispatches to
 * the matching channel. Transport errors, an errorCode reply, channel data that yields no map and
 * an unknown pay type all end in the callback given to pay, so pay must be the entry point.
 */
package com.lorletec.tv.sdk.util.pay;

import com.lorletec.tv.sdk.config.DWBConfigInfo;
import android.text.TextUtils;

import com.lorletec.tv.sdk.core.manager.SDKManager;
import com.lorletec.tv.sdk.util.DWBLOG;
import com.lorletec.tv.sdk.util.Sign;
import com.lorletec.tv.sdk.util.http.HttpCallBack;
import com.lorletec.tv.sdk.util.http.HttpHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 支付模块
 */
public class RuYouPayHold{
	
	/**
	 * Set by pay and used by every later stage, including the error path of createOrder.
	 */
	private HttpCallBack outcallBack;
	
	public static final String PAY_TYPE_ZHEXIN = "zhexin";
	public static final String PAY_TYPE_YIJIE = "yijie";
	public static final String PAY_TYPE_YST = "yst";
	public static final String PAY_TYPE_DWB = "dwb";
	public static final String PAY_TYPE_JSYD = "jsdx";
	
	Map<String, String> params =  new HashMap<String, String>();
	public Map<String, String> getParams() {
		return params;
	}
	/**
	 * 组装订单参数并用appsecret进行签名
	 * @param appsecret
	 * @param productName
	 * @param amount
	 * @param productCount
	 * @param subjectPrice
	 * @param orderId
	 * @param chargingPoint 计费点
	 */
	public RuYouPayHold(String appsecret,String productName ,int amount,int productCount,
			int subjectPrice,String orderId,String chargingPoint,String callback,String custom){
		// A null or empty charging point is stored as an empty string.
		if(TextUtils.isEmpty(chargingPoint)) chargingPoint = "";

		params.put("subject", TextUtils.isEmpty(productName) ? "":productName);
		params.put("chargingPoint", chargingPoint);
		params.put("subject", productName);
		params.put("amount", String.valueOf(amount));
		params.put("personalUserUuid", SDKManager.getInstance().getCurrentAccount().uuid);
		
		params.put("subjectNum", String.valueOf(productCount));
		params.put("subjectPrice", String.valueOf(subjectPrice));
		params.put("cpOrderId", orderId);
		params.put("notifyUrl",TextUtils.isEmpty(callback) ? "" : callback);
		params.put("custom",TextUtils.isEmpty(custom) ? "" : custom); // 游戏自定义字段
		params.put("appKey",   SDKManager.getInstance().getConfigInfo().dwb_appkey);
		params.put("gameChannelCode",SDKManager.getInstance().getConfigInfo().dwb_game_channel);
		params.put("sdkVersion",  DWBConfigInfo.VERSION);
		// Signed after the order fields are in, so the fields added later in
		// handleCreateOrderResult are outside the signature.
		String sign = Sign.sign(params, appsecret);//防伪签名
		params.put("sign", sign);
		
		// Publishes this same map instance, not a copy.
		PayUtil.orderParam = params;
	}
	
	public void pay(HttpCallBack callBack) {
		outcallBack = callBack;
		createOrder(new HttpCallBack() {
			
			@Override
			public void onSuccess(JSONObject object) {
				if(object.has("errorCode")){
					DWBLOG.e("create server order onError:"+object.toString());
					outcallBack.onError(object.optInt("errorCode"), object.optString("msg"));
				}else{
					handleCreateOrderResult(object);
				}
			}
			
			@Override
			public void onError(int code, String msg) {
				outcallBack.onError(code, msg);
			}
		});
	}
	
	private void handleCreateOrderResult(JSONObject object) {
		String payType = object.optString("pay_type");
		// Marks the order with result code 0 and stores the server's pay type and order number,
		// which PayUtil later reads back for the channel notification.
		params.put("rs_code", String.valueOf(0));
		params.put("rs_msg", "");
		params.put("pay_type", payType);
		params.put("sys_order_number", object.optString("sys_order_number"));
		
		String subject = params.get("subject");
		String sys_order_number = params.get("sys_order_number");
		String amount = params.get("amount");
		PayUtil.orderParam = params;
		DWBLOG.e("pay by tv channel  type="+payType);
		// The TV branch accepts yst, dwb, zhexin, yijie and jsdx; the other branch accepts only
		// dwb, yijie and jsdx, so yst or zhexin there fall to the unsupported error with code 2.
		if(SDKManager.getInstance().isTV()){
			if(PAY_TYPE_YST.equals(payType)){
				Map<String, String> ystParam = getYstParam(object.optString("ystPayInfo"));
				// Null means the channel data did not split into at least three pairs, reported as
				// error 1.
				if(ystParam == null){
					outcallBack.onError(1, "ERROR");
				}else{
					String ystSecret = ystParam.get("ystSecret");
					String ystRsaPublicKey = ystParam.get("ystRsaPublicKey");
					String ystMerchantNo = ystParam.get("ystMerchantNo");
					String ystFormId = ystParam.get("ystFormId");
					String agencyNo = ystParam.get("agencyNo");
					String userid=params.get("personalUserUuid");
					//调用银视通支付
					YSTPay.pay(userid,agencyNo, ystMerchantNo, ystSecret, ystRsaPublicKey, ystFormId, 
							amount,subject , sys_order_number);
				}
			}else if(PAY_TYPE_DWB.equals(payType)){
				DWBPay.pay(getParams(),outcallBack);
			}else if(PAY_TYPE_ZHEXIN.equals(payType)){
				ZHEXINPay.pay(getParams());
			}else if(PAY_TYPE_YIJIE.equals(payType)){
				YIJIEPay.pay(getParams());
			}else if(PAY_TYPE_JSYD.equals(payType)){
				JSMobilePay.pay("123", "25_1_7", 100, "0014421cp0006",outcallBack);
			}else{
				DWBLOG.e("not yst,pay over.payType="+payType);
				outcallBack.onError(2,"无法支持该支付类型："+payType);
			}
		}else{
			if(PAY_TYPE_DWB.equals(payType)){
				DWBPay.pay(getParams(),outcallBack);
			}else if(PAY_TYPE_YIJIE.equals(payType)){
				YIJIEPay.pay(getParams());
			}else if(PAY_TYPE_JSYD.equals(payType)){
				JSMobilePay.pay("123", "25_1_7", 100, "0014421cp0006",outcallBack);
			}else{
				DWBLOG.e("not yst,pay over.payType="+payType);
				outcallBack.onError(2,"无法支持该支付类型："+payType);
			}
		}
	}

	private void createOrder(final HttpCallBack callBack) {
		HttpHelper.createOrder(params, new HttpCallBack() {
			
			@Override
			public void onSuccess(JSONObject object) {
				DWBLOG.e("create server order success");
				callBack.onSuccess(object);
			}
			
			@Override
			public void onError(int code, String msg) {
				DWBLOG.e("create server order onError");
				// Errors go to outcallBack rather than the callBack argument, so this relies on
				// pay having set it.
				outcallBack.onError(code, msg);
			}
		});
	}

	/**
	 * 解析ystPayInfo信息，格式为 key=value&key=value&...
	 */
	private Map<String, String> getYstParam(String ystPayInfo) {
		Map<String,String> param = null;
		try {
			// Example: "a=1&b=2&c=3" gives three entries, while "a=1&b=2" has too few pairs and
			// yields null; each value is only the text between the first and second '='.
			String  [] keyVals = ystPayInfo.split("&");
			if(keyVals.length>=3){
				param = new HashMap<String,String>();
				for (String string : keyVals) {
					String[] keyval = string.split("=");
					// A pair without '=' throws here; the catch below swallows it and the entries
					// collected so far are returned.
					param.put(keyval[0], keyval[1]);
				}
				return param;
			}
		} catch (Exception e) {
		}
		return param;
	}

	
}
