package stubs;

import com.lorletec.tv.sdk.util.Sign;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

/**
 * STAND-IN for the game's HTTP server (http://api.sdkserver.example/gameboxer-api/...), used only for
 * local runs and tests. It listens on 127.0.0.1 and the SDK reaches it as an HTTP proxy
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), so requests arrive with absolute URIs and are
 * routed on the URI's path. It checks each request's sign, prints each request it takes and answers
 * like the real server would for orders, logins, SMS codes, game starts, pay notices and updates.
 *
 * Usage: GameServer --port P --pay-type T --version V --app KEY:SECRET [--app KEY:SECRET ...]
 */
public class GameServer implements HttpHandler {

	private static final String PREFIX = "/gameboxer-api/";
	private static final List<String> CALLS = Arrays.asList("tradeOrder", "personalUser/fastRegister",
			"personalUser/smsCode", "personalUser/registerOrLogin", "gameStart/createGameStartInfo2",
			"gameStart/createPersonalUserGame2", "notify/dwbPayNotify", "update/getUpdateGame");

	private final HttpServer server;
	private final Map<String, String> secrets = new HashMap<String, String>();
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private final List<String> requests = new ArrayList<String>();
	private final AtomicLong orderSeq = new AtomicLong();
	private final SecureRandom random = new SecureRandom();
	private volatile String payType;
	private volatile String newestVersion;

	private GameServer(int port, String payType, String newestVersion, String... appKeyColonSecret) throws IOException {
		this.payType = payType;
		this.newestVersion = newestVersion;
		for (String app : appKeyColonSecret) {
			int i = app.indexOf(':');
			secrets.put(app.substring(0, i), app.substring(i + 1));
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
	}

	public static GameServer start(int port, String payType, String newestVersion, String... appKeyColonSecret) {
		try {
			return new GameServer(port, payType, newestVersion, appKeyColonSecret);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public void setNewestVersion(String newestVersion) {
		this.newestVersion = newestVersion;
	}

	public List<String> requests() {
		synchronized (requests) {
			return new ArrayList<String>(requests);
		}
	}

	public synchronized String smsCode(String phone) {
		return smsCodes.get(phone);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (!path.startsWith(PREFIX)) {
			send(ex, 404, "not found".getBytes(StandardCharsets.UTF_8), "text/plain");
			return;
		}
		String name = path.substring(PREFIX.length());
		if (name.startsWith("update/file/")) {
			record(name);
			System.out.println("GameServer: GET " + name);
			send(ex, 200, ("stand-in apk " + name).getBytes(StandardCharsets.UTF_8),
					"application/vnd.android.package-archive");
			return;
		}
		if (!CALLS.contains(name)) {
			send(ex, 404, "not found".getBytes(StandardCharsets.UTF_8), "text/plain");
			return;
		}
		Map<String, String> params = parse(ex.getRequestURI().getRawQuery());
		params.putAll(parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
		System.out.println("GameServer: " + name + " " + params);

		JSONObject answer;
		String sign = params.remove("sign");
		String secret = secrets.get(params.get("appKey"));
		if (secret == null || sign == null || !sign.equals(Sign.sign(params, secret))) {
			answer = error(1001, "sign error");
		} else {
			answer = answer(name, params);
			record(name);
		}
		send(ex, 200, answer.toString().getBytes(StandardCharsets.UTF_8), "application/json;charset=UTF-8");
	}

	private JSONObject answer(String name, Map<String, String> params) {
		JSONObject o = new JSONObject();
		try {
			switch (name) {
			case "tradeOrder":
				String type = payType;
				o.put("pay_type", type);
				o.put("sys_order_number", "SO" + System.currentTimeMillis() + "-" + orderSeq.incrementAndGet());
				if ("yst".equals(type)) {
					o.put("ystPayInfo", "ystSecret=test-yst-secret&ystRsaPublicKey=TESTRSAPUBLICKEY"
							+ "&ystMerchantNo=800000000001&ystFormId=TESTFORM01&agencyNo=A0001");
				}
				return o;
			case "personalUser/fastRegister":
				return account("imei:" + params.get("imei"), false);
			case "personalUser/smsCode":
				String phone = params.get("phone");
				if (phone == null || phone.isEmpty()) {
					return error(1002, "手机号不能为空");
				}
				String code = String.format("%06d", random.nextInt(1000000));
				synchronized (this) {
					smsCodes.put(phone, code);
				}
				System.out.println("SMS to " + phone + ": " + code);
				return o.put("msg", "ok");
			case "personalUser/registerOrLogin":
				String expected = smsCode(params.get("phone"));
				if (expected == null || !expected.equals(params.get("code"))) {
					return error(1003, "验证码错误");
				}
				return account("phone:" + params.get("phone"), true);
			case "update/getUpdateGame":
				String v = newestVersion;
				o.put("version", v);
				if (newer(v, params.get("sdkVersion"))) {
					o.put("url", "http://api.sdkserver.example/gameboxer-api/update/file/" + params.get("appKey") + ".apk");
				}
				return o;
			default: // createGameStartInfo2, createPersonalUserGame2, dwbPayNotify: recorded only
				return o.put("msg", "ok");
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** 同一个imei/手机号总是得到同一个账号 */
	private static JSONObject account(String who, boolean isBind) throws Exception {
		String uuid = UUID.nameUUIDFromBytes(("uuid:" + who).getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
		JSONObject o = new JSONObject();
		o.put("uuid", uuid);
		o.put("nickName", "玩家" + uuid.substring(0, 6));
		o.put("accessToken", UUID.nameUUIDFromBytes(("token:" + who).getBytes(StandardCharsets.UTF_8)).toString());
		o.put("isBind", isBind);
		return o;
	}

	private static boolean newer(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? Integer.parseInt(x[i]) : 0;
			int q = i < y.length ? Integer.parseInt(y[i]) : 0;
			if (p != q) {
				return p > q;
			}
		}
		return false;
	}

	private static JSONObject error(int code, String msg) {
		try {
			return new JSONObject().put("errorCode", code).put("msg", msg);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private void record(String name) {
		synchronized (requests) {
			requests.add(name);
		}
	}

	private static Map<String, String> parse(String form) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		if (form == null || form.isEmpty()) {
			return map;
		}
		for (String pair : form.split("&")) {
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i);
			String v = i < 0 ? "" : pair.substring(i + 1);
			map.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
		return map;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}

	private static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void main(String[] args) {
		int port = 0;
		String payType = null;
		String version = null;
		List<String> apps = new ArrayList<String>();
		for (int i = 0; i + 1 < args.length; i += 2) {
			switch (args[i]) {
			case "--port": port = Integer.parseInt(args[i + 1]); break;
			case "--pay-type": payType = args[i + 1]; break;
			case "--version": version = args[i + 1]; break;
			case "--app": apps.add(args[i + 1]); break;
			default: throw new IllegalArgumentException("unknown option " + args[i]);
			}
		}
		GameServer s = start(port, payType, version, apps.toArray(new String[0]));
		System.out.println("GameServer listening on 127.0.0.1:" + s.getPort());
	}
}
