package cn.velrorex.framework.utils;

import java.util.Map;

/**
 * Small common helpers.
 */
public class UCommUtil {
	private static final String TAG = "UCommUtil";

	public static boolean isStrEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * Logs every entry of a request's parameters.
	 */
	public static void testMapInfo(Map<String, String> map) {
		for (Map.Entry<String, String> entry : map.entrySet()) {
			LOG.d(TAG, entry.getKey() + "=" + entry.getValue());
		}
	}
}
