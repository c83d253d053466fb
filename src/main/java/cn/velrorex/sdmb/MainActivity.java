/*
 * Links a Unity game to the SDK inside the game's main activity. Each lifecycle callback goes to
 * the EmaSDK singleton first and then to the superclass. SDK results come back through
 * mEmaCallBack and reach the Unity object SDKEMAController as small integer indices. Requests from
 * the game arrive as Messages on the static myHandler, which dispatches on SdkFunsType ordinals to
 * login, logout, payment, role reporting, pay-state reset and quit. onCreate has to run before
 * anything uses the SDK or the handler: it initialises the SDK with the callback and sets the
 * static currentActivity and myHandler.
 */
package cn.velrorex.sdmb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import cn.velrorex.framework.SDK.EmaSDK;
import cn.velrorex.framework.SDK.EmaSDKIAP;
import cn.velrorex.framework.SDK.EmaSDKListener;
import cn.velrorex.framework.SDK.EmaSDKUser;
import cn.velrorex.framework.bean.EmaBeanOrderInfo;
import cn.mius.sdmb.sdk.SdkUtility.SdkFunsType;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends UnityPlayerNativeActivity {
	private static final String TAG = "unity";
	/**
	 * Static and set in onCreate, so it always holds the most recently created instance.
	 */
	public static Activity currentActivity;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwarded before the superclass call, so the SDK sees each result before the activity's
		// default handling.
		EmaSDK.getInstance().onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mEmaCallBack is a field initializer, so it is already assigned when onCreate passes it
		// here.
		EmaSDK.getInstance().initPluginSystem(this, mEmaCallBack);
		currentActivity = this;
		// onCreate runs on the main thread, so the handler is bound to the main looper and game
		// requests posted to it run there.
		myHandler = new MyHandler();
		Log.i(TAG, "onCreate");
	}

	@Override
	protected void onDestroy() {
		EmaSDK.getInstance().onDestory();
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		EmaSDK.getInstance().onNewIntent(intent);
		super.onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		EmaSDK.getInstance().onPause();
		super.onPause();
	}

	@Override
	protected void onRestart() {
		EmaSDK.getInstance().onRestart();
		super.onRestart();
	}

	@Override
	protected void onResume() {
		EmaSDK.getInstance().onResume();
		super.onResume();
	}

	@Override
	protected void onStart() {
		EmaSDK.getInstance().onStart();
		super.onStart();
	}

	@Override
	protected void onStop() {
		EmaSDK.getInstance().onStop();
		super.onStop();
	}
	
	
	/**
	 * Maps SDK codes to the index passed to OnResponseClient: 100→0, 101→1, 200→2, 201→3, 202→4,
	 * 300→5, 301→6, 400 to 404→7 to 11, 204→12, 351→13, 352→14.
	 */
	private EmaSDKListener mEmaCallBack = new EmaSDKListener() {
		@Override
		public void onCallBack(Message msg) {
			switch (msg.what) {
			// 当SDK初始化成功时，向引擎发送获取到的ChanelId
			case 100: {
				// For 100, and for 200 below, a data message with the channel id or user id goes
				// out before the status index.
				UnityPlayer.UnitySendMessage("SDKEMAController",
						"ReceiveChanelId", EmaSDK.getInstance().getChannelId());
				UnityPlayer.UnitySendMessage("SDKEMAController", "OnResponseClient",
						String.valueOf(0));
				break;
			}
			case 101: {
				UnityPlayer.UnitySendMessage("SDKEMAController", "OnResponseClient",
						String.valueOf(1));
				break;
			}
			case 200: {
				UnityPlayer.UnitySendMessage("SDKEMAController", "ReceiveUserId",
						EmaSDKUser.getInstance().getUserId());
				UnityPlayer.UnitySendMessage("SDKEMAController", "OnResponseClient",
						String.valueOf(2));
				break;
			}
			case 201: {
				UnityPlayer.UnitySendMessage("SDKEMAController", "OnResponseClient",
						String.valueOf(3));
				break;
			}
			case 202: {
				UnityPlayer.UnitySendMessage("SDKEMAController", "OnResponseClient",
						String.valueOf(4));
				break;
			}
			case 300: {
				UnityPlayer.UnitySendMessage("SDKEMAController", "OnResponseClient",
						String.valueOf(5));
				break;
			}
			case 301: {
				UnityPlayer.UnitySendMessage("SDKEMAController", "OnResponseClient",
						String.valueOf(6));
				break;
			}
			case 400: {
				UnityPlayer.UnitySendMessage("SDKEMAController", "OnResponseClient",
						String.valueOf(7));
				break;
			}
			case 401: {
				UnityPlayer.UnitySendMessage("SDKEMAController", "OnResponseClient",
						String.valueOf(8));
				break;
			}
			case 402: {
				UnityPlayer.UnitySendMessage("SDKEMAController", "OnResponseClient",
						String.valueOf(9));
				break;
			}
			case 403: {
				UnityPlayer.UnitySendMessage("SDKEMAController", "OnResponseClient",
						String.valueOf(10));
				break;
			}
			case 404: {
				UnityPlayer.UnitySendMessage("SDKEMAController", "OnResponseClient",
						String.valueOf(11));
				break;
			}
			case 204: {// 切换账号回调
				Log.i(TAG, "LoginSwitch");
				UnityPlayer.UnitySendMessage("SDKEMAController", "OnResponseClient",
						String.valueOf(12));
				break;
			}
			case 351: {// 退出界面-回到游戏
				Log.i(TAG, "GameContinue");
				UnityPlayer.UnitySendMessage("SDKEMAController", "OnResponseClient",
						String.valueOf(13));
				break;
			}
			case 352: {// 退出界面-退出游戏
				Log.i(TAG, "GameExit");
				UnityPlayer.UnitySendMessage("SDKEMAController", "OnResponseClient",
						String.valueOf(14));
				break;
			}
			// Codes not listed are only logged; nothing is sent to Unity.
			default:
				Log.i(TAG, "no realize message");
				break;
			}
		}
	};

	////以下消息处理函数用于接收客户端游戏发来的消息，交给EMA SDK处理////
	public static MyHandler myHandler;
	/**
	 * A non-static inner class, so each instance holds a reference to the MainActivity that
	 * created it.
	 */
	public class MyHandler extends Handler {
		public MyHandler() {
		}
		public MyHandler(Looper looper) {
			super(looper);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Compares msg.what with enum ordinals, so the sender must use the same SdkFunsType
			// order; reordering the enum would send messages to the wrong branch.
			if (msg.what == SdkFunsType.Init.ordinal()) {
				// 初始化消息无需处理
			} else if (msg.what == SdkFunsType.Login.ordinal()) {
				EmaSDKUser.getInstance().login();
			} else if (msg.what == SdkFunsType.Logout.ordinal()) {
				EmaSDKUser.getInstance().logout();
			} else if (msg.what == SdkFunsType.Pay.ordinal()) {
				// msg.obj must be a JSON string. A missing key makes getString throw
				// JSONException, which is caught and logged, so no payment starts.
				String params = (String) msg.obj;
				try {
					JSONObject obj = new JSONObject(params);
					EmaBeanOrderInfo order = new EmaBeanOrderInfo.Builder()
							.setProductId(obj.getString("Product_Id"))
							.setProductName(obj.getString("Product_Name"))
							.setProductPrice(obj.getString("Product_Price"))
							.setProductCount(obj.getString("Product_Count"))
							.setRoleId(obj.getString("Role_Id"))
							.setRoleName(obj.getString("Role_Name"))
							.setRoleGrade(obj.getString("Role_Grade"))
							.setRoleBalance(obj.getString("Role_Balance"))
							.setServerId(obj.getString("Server_Id"))
							.setEXT(obj.getString("EXT"))
							.setServerURL(EmaSDK.getInstance().getPayOrderUrl())
							.create();
					// The resulting order id goes back to the game through orderIdCallback.
					EmaSDKIAP.getInstance().pay(order, orderIdCallback);
				} catch (JSONException e) {
					Log.i(TAG, "Pay JSONException:" + e.toString());
					e.printStackTrace();
				}

			} else if (msg.what == SdkFunsType.GameCenter.ordinal()) {
				Log.i(TAG, "call GameCenter");
			} else if (msg.what == SdkFunsType.GameInfo.ordinal()) {
				String params = (String) msg.obj;
				try {
					JSONObject obj = new JSONObject(params);
					Map<String, String> infos = new HashMap<String, String>();
					// All seven keys are required; one missing key aborts the whole submission.
					infos.put("roleId", obj.getString("roleId"));
					infos.put("roleName", obj.getString("roleName"));
					infos.put("roleLevel", obj.getString("roleLevel"));
					infos.put("zoneId", obj.getString("zoneId"));
					infos.put("zoneName", obj.getString("zoneName"));
					infos.put("dataType", obj.getString("dataType"));
					infos.put("ext", obj.getString("ext"));
					EmaSDKUser.getInstance().submitLoginGameRole(infos);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else if (msg.what == SdkFunsType.ResetPayState.ordinal()) {
				EmaSDKIAP.getInstance().resetPayState();
			} else if (msg.what == SdkFunsType.DoQuitSdk.ordinal()) {
				// 调取quiteSdk之前，可以添加游戏存档等操作
				int iRet = EmaSDK.getInstance().doQuitSdk();
				Log.i(TAG, "DoQuitSdk back:"+String.valueOf(iRet));
				// Any return value other than 1 is reported as ExitByGame.
				if (iRet == 1)
				{
					// 由SDK关闭游戏当前界面
					UnityPlayer.UnitySendMessage("SDKEMAController",
							"ReceiveQuitInfo", "ExitBySdk");
				} else {
					// 游戏自己退出自己界面
					UnityPlayer.UnitySendMessage("SDKEMAController",
							"ReceiveQuitInfo", "ExitByGame");
				}
			}

		}
	}

	/**
	 * Passes each order id from the payment flow to Unity's ReceiveOrderId unchanged.
	 */
	private EmaSDKIAP.OrderIdCallBack orderIdCallback = new EmaSDKIAP.OrderIdCallBack() {
		@Override
		public void OnOrderIdCallBack(String orderId) {
			UnityPlayer.UnitySendMessage("SDKEMAController", "ReceiveOrderId", orderId);
		}
	};

}
