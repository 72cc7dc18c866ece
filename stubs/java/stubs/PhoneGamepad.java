package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * STAND-IN for the phone gamepad app: a command-line client of libNetUtils' line protocol (one
 * message a line, fields separated by TAB, see README), used only for local runs and tests. It
 * connects to HOST PORT, or finds the TV by its UDP announcement (port 20200); prints every line the
 * TV sends; and is the payer of the channels that pay on the phone (dwb_pay, yijie_pay, zhexin_pay,
 * jsmobile_pay): it answers each with a pay_result post, unpaid unless a test called setPaid(true).
 *
 * Usage: PhoneGamepad HOST PORT | PhoneGamepad --find
 * then commands on stdin: login TOKEN UUID, logout TOKEN, key CODE ACTION, touch MODEL ACTION X Y [INDEX],
 * resolution W H, click, post DATA, input TAG TEXT, error MESSAGE, quit
 */
public class PhoneGamepad {

	private static final int UDP_PORT = 20200;

	private final Socket socket;
	private final OutputStream out;
	private final List<String> received = new ArrayList<String>();
	private volatile boolean paid;

	private PhoneGamepad(Socket socket) throws IOException {
		this.socket = socket;
		out = socket.getOutputStream();
		final BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
		Thread reader = new Thread("PhoneGamepad") {
			public void run() {
				try {
					String line;
					while ((line = in.readLine()) != null) {
						System.out.println("< " + line);
						if (line.startsWith("DATA\t")) {
							answerPay(line.substring(5));
						}
						synchronized (received) {
							received.add(line);
							received.notifyAll();
						}
					}
				} catch (IOException e) {
					// 连接已关闭
				}
			}
		};
		reader.setDaemon(true);
		reader.start();
	}

	public static PhoneGamepad connect(String host, int port) {
		try {
			return new PhoneGamepad(new Socket(host, port));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** 等待电视的 UDP 广播（ANNOUNCE），连接它的地址和端口；超时返回 null */
	public static PhoneGamepad find(int timeoutMs) {
		try (DatagramSocket udp = new DatagramSocket(null)) {
			udp.setReuseAddress(true);
			udp.bind(new InetSocketAddress(UDP_PORT));
			byte[] buf = new byte[4096];
			long end = System.currentTimeMillis() + timeoutMs;
			while (System.currentTimeMillis() < end) {
				udp.setSoTimeout((int) Math.max(1, end - System.currentTimeMillis()));
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				udp.receive(p);
				String[] f = new String(buf, 0, p.getLength(), StandardCharsets.UTF_8).trim().split("\t");
				if (f.length > 2 && f[0].equals("ANNOUNCE")) {
					System.out.println("found TV " + f[1] + ":" + f[2]);
					return connect(f[1], Integer.parseInt(f[2]));
				}
			}
		} catch (SocketTimeoutException e) {
			// 超时
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return null;
	}

	public void setPaid(boolean paid) {
		this.paid = paid;
	}

	private void answerPay(String data) {
		String method;
		try {
			method = new JSONObject(data).optString("method");
		} catch (Exception e) {
			return;
		}
		if (method.equals("dwb_pay") || method.equals("yijie_pay") || method.equals("zhexin_pay") || method.equals("jsmobile_pay")) {
			System.out.println("pay request: " + data + (paid ? " -> paid" : " -> unpaid"));
			send("POST", "{\"type\":\"dwb_sdk\",\"method\":\"pay_result\",\"code\":" + (paid ? 0 : 1)
					+ ",\"pay_channel\":\"" + method.substring(0, method.length() - 4) + "\"}");
		}
	}

	private synchronized void send(String... fields) {
		try {
			out.write((String.join("\t", fields) + "\n").getBytes(StandardCharsets.UTF_8));
			out.flush();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void login(String token, String uuid) {
		send("LOGIN", token, uuid);
	}

	public void logout(String token) {
		send("LOGOUT", token);
	}

	public void key(int keyCode, int action) {
		send("EVENT", "[{\"CmdType\":\"Key\",\"Model\":1,\"KeyCode\":" + keyCode + ",\"KeyAction\":" + action + "}]");
	}

	public void touch(int model, int action, float x, float y, int index) {
		send("EVENT", "[{\"CmdType\":\"Touch\",\"Model\":" + model + ",\"TouchAction\":" + action
				+ ",\"x\":" + x + ",\"y\":" + y + ",\"index\":" + index + "}]");
	}

	public void resolution(int width, int height) {
		send("EVENT", "[{\"CmdType\":\"resolution\",\"Width\":" + width + ",\"Height\":" + height + "}]");
	}

	public void mouseClick() {
		send("EVENT", "[{\"CmdType\":\"Key\",\"Model\":0,\"KeyCode\":0}]");
	}

	public void post(String data) {
		send("POST", data);
	}

	public void inputResult(String tag, String text) {
		send("INPUT", tag, text);
	}

	public void error(String message) {
		send("ERROR", message);
	}

	public void close() {
		try {
			socket.close();
		} catch (IOException e) {
			// 忽略
		}
	}

	/** 第一个以 prefix 开头、且之前未返回过的收到的行；超时返回 null */
	public String waitFor(String prefix, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		synchronized (received) {
			for (;;) {
				for (Iterator<String> it = received.iterator(); it.hasNext();) {
					String line = it.next();
					if (line.startsWith(prefix)) {
						it.remove();
						return line;
					}
				}
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					return null;
				}
				received.wait(left);
			}
		}
	}

	public static void main(String[] args) throws IOException {
		PhoneGamepad phone = args.length > 0 && args[0].equals("--find") ? find(60000)
				: connect(args[0], Integer.parseInt(args[1]));
		if (phone == null) {
			System.out.println("no TV found");
			return;
		}
		BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = stdin.readLine()) != null) {
			String[] a = line.trim().split(" ", 2);
			String rest = a.length > 1 ? a[1] : "";
			String[] p = rest.split(" ");
			try {
				switch (a[0]) {
				case "login":
					phone.login(p[0], p[1]);
					break;
				case "logout":
					phone.logout(p[0]);
					break;
				case "key":
					phone.key(Integer.parseInt(p[0]), Integer.parseInt(p[1]));
					break;
				case "touch":
					phone.touch(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Float.parseFloat(p[2]), Float.parseFloat(p[3]),
							p.length > 4 ? Integer.parseInt(p[4]) : 0);
					break;
				case "resolution":
					phone.resolution(Integer.parseInt(p[0]), Integer.parseInt(p[1]));
					break;
				case "click":
					phone.mouseClick();
					break;
				case "post":
					phone.post(rest);
					break;
				case "input":
					String[] t = rest.split(" ", 2);
					phone.inputResult(t[0], t.length > 1 ? t[1] : "");
					break;
				case "error":
					phone.error(rest);
					break;
				case "quit":
					phone.close();
					return;
				default:
					System.out.println("unknown command: " + line);
				}
			} catch (RuntimeException e) {
				System.out.println("bad command: " + line + " (" + e + ")");
			}
		}
		phone.close();
	}
}
