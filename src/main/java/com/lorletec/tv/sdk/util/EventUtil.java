package com.lorletec.tv.sdk.util;

import org.json.JSONException;
import org.json.JSONObject;

public class EventUtil {

	/**
	 * 按键事件转为Unity接收的JSON
	 */
	public static String toJsonEvent(int keyCode, int action) {
		JSONObject object = new JSONObject();
		// The catch satisfies JSONException. If it fires, the partly filled object is still
		// returned.
		try {
			object.put("KeyCode", keyCode);
			object.put("KeyAction", action);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}
}
