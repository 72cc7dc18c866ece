/*
 * Static entry points that send SDK requests to fixed server endpoints: each method pairs one
 * endpoint with the caller's parameter map and callback and hands them to a new HttpThreadHold,
 * whose post, postForOrder or downloadFile call does the transfer and reports back through
 * HttpCallBack. Callers build and sign their own maps, except submitPayResult, which assembles and
 * signs its map from the SDK config and supplies its own callback that only logs.
 */
package com.lorletec.tv.sdk.util.http;

import com.lorletec.tv.sdk.config.DWBConfigInfo;
import com.lorletec.tv.sdk.core.manager.SDKManager;
import com.lorletec.tv.sdk.util.DWBLOG;
import com.lorletec.tv.sdk.util.Sign;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HttpHelper {

	/**
	 * Order creation is the only endpoint sent through postForOrder; the other fixed endpoints go
	 * through post.
	 */
	private static final String URL_CREATE_ORDER = "http://api.sdkserver.example/gameboxer-api/tradeOrder";

	private static String URL_FAST_REGIST = "http://api.sdkserver.example/gameboxer-api/personalUser/fastRegister";
	private static String URL_PHONE_REGIST = "http://api.sdkserver.example/gameboxer-api/personalUser/registerOrLogin";

	private static String URL_SUBMIT_GAME_INFO = "http://api.sdkserver.example/gameboxer-api/gameStart/createGameStartInfo2";
	private static String URL_SUBMIT_USER_INFO = "http://api.sdkserver.example/gameboxer-api/gameStart/createPersonalUserGame2";
	private static String URL_SMS_CODE = "http://api.sdkserver.example/gameboxer-api/personalUser/smsCode";
	
	private static String URL_PAY_SUCCESS_NOTIFY_SERVER = "http://api.sdkserver.example/gameboxer-api/notify/dwbPayNotify"; 
	
	private static String URL_CHECK_VERSION = "http://api.sdkserver.example/gameboxer-api/update/getUpdateGame";
	
	public static void createOrder(Map<String, String> params,HttpCallBack callBack) {
		new HttpThreadHold(URL_CREATE_ORDER,params,callBack).postForOrder();
	}
	
	public static void login(Map<String, String> params, HttpCallBack callBack) {
		new HttpThreadHold(URL_FAST_REGIST,params,callBack).post();
	}
	public static void loginByPhone(Map<String, String> params, HttpCallBack callBack) {
		new HttpThreadHold(URL_PHONE_REGIST,params,callBack).post();
	}
	
	public static void submitGameInfo(Map<String, String> params, HttpCallBack callBack) {
		new HttpThreadHold(URL_SUBMIT_GAME_INFO,params,callBack).post();
	}
	public static void submitUserInfo(Map<String, String> params, HttpCallBack callBack) {
		new HttpThreadHold(URL_SUBMIT_USER_INFO,params,callBack).post();
	}
	
	public static void getSMSCode(Map<String, String> params, HttpCallBack callBack) {
		new HttpThreadHold(URL_SMS_CODE,params,callBack).post();
	}

	/**
	 * Unlike the other calls, the target address comes from the caller rather than a constant.
	 */
	public static void downloadFile(String url, Map<String, String> params, HttpCallBack callBack){
		new HttpThreadHold(url,params,callBack).downloadFile();
	}
	
	/**
	 * Reports a payment outcome for an order with code sent as payResult; the caller learns
	 * nothing back, since the callback below only logs.
	 */
	public static void submitPayResult(int code, String payType, String sys_order_number,String price){
		Map<String, String> params = new HashMap<String, String>();
		DWBConfigInfo info = SDKManager.getInstance().getConfigInfo();
		params.put("appKey", info.dwb_appkey);
		params.put("orderNo", sys_order_number);
		params.put("payResult", String.valueOf(code));
		params.put("price", price);
		params.put("payType", payType);
		// The signature is computed over the five fields before sign itself is added, so the sign
		// entry is not part of its own input.
		String sign = Sign.sign(params, info.dwb_appsecret);
		params.put("sign", sign);
		new HttpThreadHold(URL_PAY_SUCCESS_NOTIFY_SERVER,params,new HttpCallBack(){

			@Override
			public void onSuccess(JSONObject object) {
				DWBLOG.e("提交通知支付完成");
			}

			@Override
			public void onError(int code, String msg) {
				DWBLOG.e("提交通知支付完成 失败 ");
			}
			
		}).post();
	}
	
	// 检查新版本
	public static void checkVersion(Map<String, String> params,HttpCallBack httpCallBack){
		new HttpThreadHold(URL_CHECK_VERSION, params, httpCallBack).post();
	}
}
