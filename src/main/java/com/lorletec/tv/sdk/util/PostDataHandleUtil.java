package com.lorletec.tv.sdk.util;

import android.text.TextUtils;

import com.lorletec.tv.sdk.core.manager.ViewManager;
import com.lorletec.tv.sdk.util.pay.PayUtil;

import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class PostDataHandleUtil {
	private static final String METHOD = "method";
	private static final String TYPE = "dwb_sdk";
	public static final String METHOD_CHANNEL_INFO = "channel_info";
	private static final String METHOD_MOUSE_MOVE_TO = "mouse_move_to";
	public static final String METHOD_PAY_YIJIE = "yijie_pay";
	public static final String METHOD_PAY_DWB = "dwb_pay";
	public static final String METHOD_PAY_ZHEXIN = "zhexin_pay";		//哲信支付
	public static final String METHOD_PAY_JSMOBILE = "jsmobile_pay";	//中讯支付
	public static final String METHOD_PAY_SUCCESS_NOTIFY = "pay_success_notify";//支付成功通知cp
	public static final String METHOD_PAY_RESULT = "pay_result";
	
	/**
	 * 解析WEBVIEW回传的消息
	 * @param data
	 * @return  true 表示 yindaokit内部消息
	 * 			false 外部消息
	 */
	public static boolean handleMsg(String data){
		if(TextUtils.isEmpty(data)){
			return false;
		}
		try {
			JSONObject object = new JSONObject(data);
			String type = object.optString("type");
			if(TYPE.equals(type)){
				String method = object.optString(METHOD);
				if(METHOD_MOUSE_MOVE_TO.equals(method)){
					int x = object.optInt("x");
					int y = object.optInt("y");
					ViewManager.getInstance().mouseMoveTo(x, y);
				}else if(METHOD_PAY_RESULT.equals(method)){
					int code = object.optInt("code");
					String pay_channel = object.optString("pay_channel");
					PayUtil.onPayResult(code, pay_channel);
				}
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 创建数据
	 * @param method
	 * @param param
	 * @return
	 */
	public static String createData(String method,Map<String, Object> param){
		String result = null;
		try {
			JSONObject object = new JSONObject();
			object.put("type", TYPE);
			object.put(METHOD, method);
			Set<String> keys = param.keySet();
			for(String key : keys){
				object.put(key, param.get(key));
			}
			return object.toString();
		} catch (Exception e) {
		}
		return result;
	}
}
