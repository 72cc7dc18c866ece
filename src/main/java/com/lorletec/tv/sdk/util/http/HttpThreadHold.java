package com.lorletec.tv.sdk.util.http;

import android.os.Handler;
import android.os.Looper;

import com.lorletec.tv.sdk.core.manager.SDKManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在工作线程发起http请求，结果回调到主线程
 */
public class HttpThreadHold {

	private String url;
	private Map<String, String> params;
	private HttpCallBack callBack;

	public HttpThreadHold(String url, Map<String, String> params, HttpCallBack callBack) {
		this.url = url;
		this.params = params;
		this.callBack = callBack;
	}

	public void post() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					// The body is form-encoded UTF-8, matching encodeParams.
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
					OutputStream out = conn.getOutputStream();
					out.write(encodeParams().getBytes("UTF-8"));
					out.close();
					byte[] body = read(conn);
					// Null means read has already posted onError. Returning here avoids a second
					// callback.
					if (body == null) {
						return;
					}
					JSONObject object;
					try {
						object = new JSONObject(new String(body, "UTF-8"));
					} catch (JSONException e) {
						// Codes: -2 for a non-JSON body, -1 for any other exception, and the HTTP
						// status when it is 400 or above.
						error(-2, "not json: " + e.getMessage());
						return;
					}
					success(object);
				} catch (Exception e) {
					error(-1, String.valueOf(e));
				}
			}
		}).start();
	}

	// 创建订单
	public void postForOrder() {
		// Same request and callbacks as post.
		post();
	}

	public void downloadFile() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String query = encodeParams();
					HttpURLConnection conn = (HttpURLConnection) new URL(
							query.length() == 0 ? url : url + "?" + query).openConnection();
					byte[] body = read(conn);
					if (body == null) {
						return;
					}
					File file = new File(SDKManager.getInstance().getActivity().getExternalFilesDir(null),
							url.substring(url.lastIndexOf('/') + 1));
					FileOutputStream fos = new FileOutputStream(file);
					fos.write(body);
					fos.close();
					JSONObject object = new JSONObject();
					object.put("path", file.getAbsolutePath());
					success(object);
				} catch (Exception e) {
					error(-1, String.valueOf(e));
				}
			}
		}).start();
	}

	private String encodeParams() throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				// Keys and values are encoded separately, in map iteration order. A null value is
				// sent as "null".
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
			}
		}
		return sb.toString();
	}

	/**
	 * 读取应答；HTTP错误时回调onError并返回null
	 */
	private byte[] read(HttpURLConnection conn) throws IOException {
		int status = conn.getResponseCode();
		// Statuses of 400 and above go to onError with the status as the code. Lower statuses are
		// read as the body.
		if (status >= 400) {
			error(status, conn.getResponseMessage());
			return null;
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			bos.write(buf, 0, n);
		}
		in.close();
		return bos.toByteArray();
	}

	private void success(final JSONObject object) {
		// Callbacks run on the main thread, so callers may touch views in them.
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				callBack.onSuccess(object);
			}
		});
	}

	private void error(final int code, final String msg) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				callBack.onError(code, msg);
			}
		});
	}
}
