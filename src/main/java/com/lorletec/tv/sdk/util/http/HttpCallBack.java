package com.lorletec.tv.sdk.util.http;

import org.json.JSONObject;

/**
 * HttpThreadHold calls exactly one of these methods per request, always on the main thread.
 */
public interface HttpCallBack {

	void onSuccess(JSONObject object);

	void onError(int code, String msg);
}
