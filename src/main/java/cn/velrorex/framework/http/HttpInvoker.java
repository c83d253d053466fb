package cn.velrorex.framework.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Sends one HTTP request on a background thread and hands the response body to the listener on
 * that thread. A failed request (no connection, error status) hands on null.
 */
public class HttpInvoker {

	public interface OnResponsetListener {
		void OnResponse(String result);
	}

	/**
	 * GET with the params URL-encoded in the query; params may be null.
	 */
	public void getAsync(String url, Map<String, String> params, OnResponsetListener listener) {
		String query = encode(params);
		request(query.length() == 0 ? url : url + "?" + query, null, listener);
	}

	/**
	 * POST with the params as a form body; params may be null.
	 */
	public void postAsync(String url, Map<String, String> params, OnResponsetListener listener) {
		request(url, encode(params), listener);
	}

	private void request(final String url, final String body, final OnResponsetListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				listener.OnResponse(send(url, body));
			}
		}).start();
	}

	private static String send(String url, String body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (body != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			if (conn.getResponseCode() / 100 != 2) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				bytes.write(buf, 0, n);
			}
			in.close();
			return bytes.toString("UTF-8");
		} catch (IOException e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String encode(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			try {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					if (sb.length() > 0) {
						sb.append('&');
					}
					sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
					if (entry.getValue() != null) {
						sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
					}
				}
			} catch (IOException e) {
				// UTF-8 is always supported.
			}
		}
		return sb.toString();
	}
}
