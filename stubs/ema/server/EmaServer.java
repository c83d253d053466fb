/*
 * Stand-in for the EMA server, which can't be had here: a small working replacement on
 * 127.0.0.1 that the SDK's developerInfo.xml points at. It verifies logins and issues orders for
 * the app, channel and app key it was started with, issues activation codes and remembers the
 * users they activated, and computes every answer from the request.
 * Run by itself: mvn -q compile && java -cp target/classes ema.server.EmaServer
 */
package ema.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class EmaServer implements HttpHandler {
	/** The port and app of the shipped developerInfo.xml. */
	public static final int PORT = 18765;

	private final HttpServer server;
	private final String appId;
	private final String channelId;
	private final String appKey;
	/** Issued order ids and the product data of each. */
	private final Map<String, String> orders = new HashMap<String, String>();
	/** Activation codes issued and not used yet. */
	private final Set<String> codes = new HashSet<String>();
	/** channel/uid of every activated user. */
	private final Set<String> activated = new HashSet<String>();

	private EmaServer(int port, String appId, String channelId, String appKey) throws IOException {
		this.appId = appId;
		this.channelId = channelId;
		this.appKey = appKey;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
	}

	public static EmaServer start(String appId, String channelId, String appKey) throws IOException {
		return new EmaServer(PORT, appId, channelId, appKey);
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		start("10001", "15", "ema-demo-app-key");
		System.out.println("EMA server stand-in on http://127.0.0.1:" + PORT);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
		params.putAll(parse(read(exchange.getRequestBody())));
		String path = exchange.getRequestURI().getPath();
		String answer;
		if (path.equals("/ema/login_verify")) {
			answer = verifyLogin(params);
		} else if (path.equals("/ema/order")) {
			answer = createOrder(params);
		} else if (path.equals("/esdk_api/take_code")) {
			String code = UUID.randomUUID().toString().substring(0, 8);
			codes.add(code);
			answer = "{\"retcode\":0,\"activation_ret\":{\"activation_code\":\"" + code + "\"}}";
		} else if (path.equals("/esdk_api/activation_code")) {
			boolean used = codes.remove(params.get("code"));
			if (used) {
				activated.add(params.get("channel") + "/" + params.get("third_uuid"));
			}
			answer = used ? "{\"retcode\":0,\"activation_status\":1}" : "{\"retcode\":2019}";
		} else if (path.equals("/esdk_api/check_activation")) {
			boolean active = activated.contains(params.get("channel") + "/" + params.get("third_uuid"));
			answer = "{\"retcode\":0,\"activation_status\":" + (active ? 1 : 0) + "}";
		} else {
			answer = null;
		}
		byte[] body = answer == null ? new byte[0] : answer.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** status 0 for a token and uid of this server's app and channel. */
	private String verifyLogin(Map<String, String> params) {
		boolean known = appId.equals(params.get("ema_app_id")) && channelId.equals(params.get("channel_id"));
		boolean signedIn = !isEmpty(params.get("request_code")) && !isEmpty(params.get("uid"));
		return "{\"status\":" + (known && signedIn ? 0 : 1) + "}";
	}

	/**
	 * Checks the sign (MD5 of channel id, app id, product_data as sent, uid, the whole-hour time in
	 * seconds and the app key; this hour or the last) and issues a new order id.
	 */
	private String createOrder(Map<String, String> params) {
		if (!appId.equals(params.get("ema_app_id")) || !channelId.equals(params.get("channel_id"))) {
			return "{\"status\":\"unknown_app\"}";
		}
		String signed = params.get("channel_id") + params.get("ema_app_id") + params.get("product_data")
				+ params.get("uid");
		long hour = System.currentTimeMillis() / 1000;
		hour -= hour % 3600;
		String sign = params.get("sign");
		if (sign == null || !(sign.equals(md5(signed + hour + appKey)) || sign.equals(md5(signed + (hour - 3600) + appKey)))) {
			return "{\"status\":\"sign_error\"}";
		}
		String orderId = appId + "-" + System.currentTimeMillis() + "-" + (orders.size() + 1);
		orders.put(orderId, params.get("product_data"));
		return "{\"status\":\"ok\",\"data\":{\"OrderId\":\"" + orderId + "\"}}";
	}

	/** 32 lower-case hex digits. */
	private static String md5(String text) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes())));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}

	private static Map<String, String> parse(String form) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		if (form != null && form.length() > 0) {
			for (String pair : form.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			}
		}
		return params;
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) != -1;) {
			bytes.write(buf, 0, n);
		}
		return bytes.toString("UTF-8");
	}
}
