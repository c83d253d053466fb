/*
 * Stand-in for the Baidu game SDK (sign-in, billing and ads are not rebuilt here). It signs one
 * local account in and out, keeps the listeners handed to it, logs the float view and answers
 * every payment unpaid (-31). Its answers are fixed here; only test code changes them.
 */
package com.baidu.gamesdk;

import android.app.Activity;
import android.util.Log;

import com.baidu.platformsdk.PayOrderInfo;

import java.util.UUID;

public class BDGameSDK {
	private static final String TAG = "BDGameSDK";
	private static final String LOCAL_UID = "bd-local-user";

	private static int loginAnswer = 0;
	private static int payAnswer = -31;
	private static String loginUid;
	private static String accessToken;
	private static IResponse<Void> changeAccountListener;
	private static IResponse<Void> sessionInvalidListener;

	public static void init(Activity activity, BDGameSDKSetting setting, IResponse<Void> response) {
		boolean valid = setting.appId > 0 && setting.appKey != null && setting.appKey.length() > 0;
		Log.d(TAG, "init appId=" + setting.appId + " orientation=" + setting.orientation);
		response.onResponse(valid ? 0 : -10, valid ? "init success" : "init failed", null);
	}

	public static void login(IResponse<Void> response) {
		if (loginAnswer == 0) {
			loginUid = LOCAL_UID;
			accessToken = UUID.randomUUID().toString();
		}
		response.onResponse(loginAnswer, loginAnswer == 0 ? "login success" : "login not done", null);
	}

	public static void logout() {
		loginUid = null;
		accessToken = null;
	}

	public static boolean isLogined() {
		return loginUid != null;
	}

	public static String getLoginUid() {
		return loginUid;
	}

	public static String getLoginAccessToken() {
		return accessToken;
	}

	public static void setSuspendWindowChangeAccountListener(IResponse<Void> listener) {
		changeAccountListener = listener;
	}

	public static void setSessionInvalidListener(IResponse<Void> listener) {
		sessionInvalidListener = listener;
	}

	public static void getAnnouncementInfo(Activity activity) {
		Log.d(TAG, "getAnnouncementInfo");
	}

	public static void showFloatView(Activity activity) {
		Log.d(TAG, "showFloatView");
	}

	public static void closeFloatView(Activity activity) {
		Log.d(TAG, "closeFloatView");
	}

	public static void pay(PayOrderInfo order, String notifyUrl, IResponse<PayOrderInfo> response) {
		Log.d(TAG, "pay " + order);
		response.onResponse(payAnswer, payAnswer == 0 ? "paid" : "not paid", order);
	}

	public static void destroy() {
		Log.d(TAG, "destroy");
	}
}
