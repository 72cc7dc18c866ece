package com.lorletec.tv.sdk.util;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * 参数签名：按key排序拼成 key=value&key=value 后接secret，取MD5小写hex
 */
public class Sign {

	public static String sign(Map<String, String> params, String secret) {
		StringBuilder sb = new StringBuilder();
		// The TreeMap sorts keys, so the signature does not depend on HashMap order. Values are
		// not URL-encoded, and a null value appears as "null".
		for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(e.getKey()).append('=').append(e.getValue());
		}
		// The secret is appended with no separator: {b=2, a=1} with secret s hashes "a=1&b=2s".
		sb.append(secret);
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"))) {
				// The & 0xff and %02x give two lowercase digits per byte, 32 characters in all.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
