/*
 * Holds the process-wide SDK state and links the host activity, the config XML and the user and
 * payment singletons. initPluginSystem must run first: it stores the activity and the listener,
 * reads config attributes into mNodeMap and builds mSbFunc, the list of supported function names.
 * Callers use isFunctionSupported as a gate, and the getters read config values from mNodeMap.
 * Login results arrive through loginVerify, which queries the login server and, when configured,
 * an activation check, and then reports an outcome code through makeCallBack. Lifecycle methods
 * pass events on to the page objects held by EmaSDKUser.
 */
package cn.velrorex.framework.SDK;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Message;

import cn.velrorex.framework.activate.EmaActivateView;
import cn.velrorex.framework.http.HttpInvoker;
import cn.velrorex.framework.utils.LOG;
import cn.velrorex.framework.utils.PropertyField;
import cn.velrorex.framework.utils.UCommUtil;
import cn.velrorex.framework.utils.UEmaUtil;

import com.baidu.gamesdk.BDGameSDK;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * @ClassName: EmaSDK
 */
public class EmaSDK {
	private static final String	TAG				= EmaSDK.class.toString();

	/**
	 * Concatenated "#name#" tokens from this class, EmaSDKUser and EmaSDKIAP; stays null until
	 * initPluginSystem, so isFunctionSupported must not be called earlier.
	 */
	public StringBuffer	mSbFunc			= null;

	/**
	 * Receives every result code; makeCallBack only logs a warning while this is null.
	 */
	private EmaSDKListener		mEmaCallBack	= null;
	public Activity				mActivity;

	private static EmaSDK	mInstance		= null;
	/**
	 * Attributes read from the config XML; every config getter goes through getValueByKey on this
	 * map.
	 */
	private NamedNodeMap		mNodeMap;
	/**
	 * Raw body of the last login-verification response, exposed through getVerify.
	 */
	private String				mVerifyString	= null;
	private boolean isEmaDebug = false;
	private EmaSDK() {

	}

	/**
	 * Created lazily on the first call and then shared, so the activity, listener and config
	 * stored by initPluginSystem are seen by every caller.
	 */
	public static EmaSDK getInstance() {
		if (mInstance == null)
			mInstance = new EmaSDK();
		return mInstance;
	}

	/**
	 * 初始化加载SDK
	 * 
	 * @param activity
	 * @param callBack
	 */
	public void initPluginSystem(Activity activity, EmaSDKListener callBack) {
		// The activity is stored before the config read because readConfigXml and later helpers
		// such as getBDPlatformType and checkIsActivate use it.
		mActivity = activity;
		this.mEmaCallBack = callBack;
		LOG.d(TAG, "初始化中...");
		mNodeMap = UEmaUtil.readConfigXml(mActivity);
		EmaSDKUser.getInstance().init();
		
		doSplash();

		// 相关功能
		mSbFunc = new StringBuffer();
		mSbFunc.append(getSupportFunction());
		mSbFunc.append(EmaSDKUser.getSupportFunction());
		mSbFunc.append(EmaSDKIAP.getSupportFunction());
	}

	/**
	 * @Title: getSupportFunction
	 * @Description: 支持的功能
	 */
	protected static String getSupportFunction() {
		StringBuffer sb = new StringBuffer();
		// Each name is wrapped as "#name#", so neighbours join as
		// "...#initPluginSystem##getEmaAppId#..."; the leading and trailing marks let a lookup
		// match whole names only.
		sb.append("#").append("initPluginSystem").append("#");
		sb.append("#").append("getEmaAppId").append("#");
		sb.append("#").append("getChannelId").append("#");
		sb.append("#").append("getEmaAppKey").append("#");
		sb.append("#").append("getOrderURL").append("#");
		sb.append("#").append("getChannelAppID").append("#");
		sb.append("#").append("getChannelAppKey").append("#");
		sb.append("#").append("getChannelAppSecret").append("#");
		sb.append("#").append("getOauthLoginServer").append("#");
		sb.append("#").append("getPayOrderUrl").append("#");
		sb.append("#").append("doQuitSdk").append("#");
		sb.append("#").append("onStart").append("#");
		sb.append("#").append("onResume").append("#");
		sb.append("#").append("onPause").append("#");
		sb.append("#").append("onRestart").append("#");
		sb.append("#").append("onStop").append("#");
		sb.append("#").append("onDestory").append("#");
		sb.append("#").append("onNewIntent").append("#");
		sb.append("#").append("onActivityResult").append("#");
		sb.append("#").append("onBackPressed").append("#");
		return sb.toString();
	}

	private static void doSplash() {
		
	}

	/**
	 * @Title: isFunctionSupported
	 * @Description: 判断是否支持某功能
	 * @param function
	 * @return: boolean 是否支持
	 */
	public boolean isFunctionSupported(String function) {
		// Searching "#" + function + "#" only matches a whole token: "onStop" finds "#onStop#",
		// while "Stop" finds nothing because "#Stop#" never occurs. Matching is case-sensitive.
		if (mSbFunc.indexOf("#" + function + "#") != -1) {
			LOG.d(TAG, "支持：" + function);
			return true;
		} else {
			LOG.d(TAG, "不支持：" + function);
			return false;
		}
	}

	/**
	 * @Title: makeCallBack
	 * @Description: 发送CallBackCode
	 * @param callBackCode
	 */
	public void makeCallBack(int callBackCode) {
		// Each code is sent at once on the calling thread, wrapped in a new Message with only
		// "what" set.
		if (mEmaCallBack == null) {
			LOG.w(TAG, "回调是空，请确认是否进行了初始化操作");
		} else {
			Message msg = new Message();
			msg.what = callBackCode;
			LOG.d(TAG, "call back_____code__:" + callBackCode);
			mEmaCallBack.onCallBack(msg);
		}
	}

	// 获取AppId
	public String getEmaAppId() {
		return getValueByKey(mNodeMap, PropertyField.DEVELOPER_CONFIG_EMA_APP_ID);
	}


	// 获取AppKey
	public String getEmaAppKey() {
		return getValueByKey(mNodeMap, PropertyField.DEVELOPER_CONFIG_EMA_APP_KEY);
	}

	// 获取ChannelID
	public String getChannelId() {
		return getValueByKey(mNodeMap, PropertyField.DEVELOPER_CONFIG_EMA_CHANEL_ID);
	}

	// 获取 OrderURL
	public String getOrderURL() {
		return getValueByKey(mNodeMap, PropertyField.DEVELOPER_CONFIG_ORDER_URL);
	}
	// 获取登陆验证地址
	public String getOauthLoginServer() {
		return getValueByKey(mNodeMap, PropertyField.DEVELOPER_CONFIG_OAUTH_LOGIN_SERVER);
	}
	// 获取支付验证地址
	public String getPayOrderUrl() {
		return getValueByKey(mNodeMap, PropertyField.DEVELOPER_CONFIG_CALL_BACK);
	}

	// 获取激活服务器地址
	public String getActivateServer() {
		return getValueByKey(mNodeMap, "ActivateServer");
	}

	// 获取汇率
	public String getRate() {
		return getValueByKey(mNodeMap, PropertyField.DEVELOPER_CONFIG_EXCHANGE_RATE);
	}
	
	// 获取第三方AppId
	public String getChannelAppID() {
		String appId=null;
		if (UCommUtil.isStrEmpty(getValueByKey(mNodeMap, PropertyField.DEVELOPER_CONFIG_CHANEL_APP_ID))) {
			LOG.d(TAG, "请确认appid是否写在了配置文件里，或者是否设置了 PropertyField.DEVELOPER_CONFIG_CHANEL_APP_ID 字段");
		}else {
			// Attribute lookup; the result is null when the attribute is missing.
			appId = getValueByKey(mNodeMap, PropertyField.DEVELOPER_CONFIG_CHANEL_APP_ID);
		}
		return appId;
	}

	// 获取第三方appKey
	public String getChannelAppKey() {
		String appKey=null;
		if (UCommUtil.isStrEmpty(getValueByKey(mNodeMap, PropertyField.DEVELOPER_CONFIG_CHANEL_APP_KEY))) {
			LOG.d(TAG, "请确认appKey是否写在了配置文件里，或者是否设置了 PropertyField.DEVELOPER_CONFIG_CHANEL_APP_KEY 字段");
		}else {
			appKey = getValueByKey(mNodeMap, PropertyField.DEVELOPER_CONFIG_CHANEL_APP_KEY);
		}
		return appKey;
	}
	
	public boolean getIsDebugMode(){
		String debugMode = getValueByKey(mNodeMap, PropertyField.DEVELOPER_CONFIG_IS_DEBUG_MODE);
		// Only the exact texts "true" or "TRUE" turn debug on; "True", any other value or a
		// missing attribute gives false. The result is also cached in isEmaDebug.
		isEmaDebug = "true".equals(debugMode) || "TRUE".equals(debugMode);
		return isEmaDebug;
	}
	/**
	 * @Title: getBDPlatformType
	 * @Description:BDPlatformType
	 * @return: String值
	 */
	public String getBDPlatformType() {
		String type=null;
		try {
			// The manifest meta-data is tried first; without it, or without the entry, the config
			// XML is read inside the catch below.
			ApplicationInfo aInfo = EmaSDK.getInstance().mActivity
					.getPackageManager()
					.getApplicationInfo(
							EmaSDK.getInstance().mActivity.getPackageName(),
							PackageManager.GET_META_DATA);
			 type = aInfo.metaData.get("BDPlatformType").toString();
		} catch (Exception e) {
			e.printStackTrace();
			if (UCommUtil.isStrEmpty(getValueByKey(mNodeMap, PropertyField.DEVELOPER_CONFIG_BDPlatform_Type))) {
				LOG.d(TAG, "请确认BDPlatformType 是否写在了配置文件里，或者是否设置了 PropertyField.DEVELOPER_CONFIG_BDPlatform_Type 字段");
			}else {
				type = getValueByKey(mNodeMap, PropertyField.DEVELOPER_CONFIG_BDPlatform_Type);
			}
		}
		return type;
	}

	private String getValueByKey(NamedNodeMap nodeMap, String key) {
		String result;
		// A null map, before init or when no config was read, and an absent attribute both give
		// null rather than throwing.
		if (nodeMap != null) {
			Node node = nodeMap.getNamedItem(key);
			result = (node != null) ? node.getNodeValue() : null;
		} else
			result = null;
		return result;
	}

	/**
	 * @Title: doQuitSdk
	 * @return: int
	 */
	public int doQuitSdk() {
		// Always returns 0.
		return 0;
	}

	/**
	 * @Title: onStart
	 * @Description: onStart事件
	 * @return: void
	 */
	public void onStart() {
		LOG.d(TAG, "onStart");
	}

	/**
	 * @Title: onResume
	 * @Description: onResume事件
	 * @return: void
	 */
	public void onResume() {
		LOG.d(TAG, "onResume");
		// Only the page objects that exist are forwarded; each may be null until EmaSDKUser
		// creates it.
		if (EmaSDKUser.getInstance().mActivityAdPage != null) {
			EmaSDKUser.getInstance().mActivityAdPage.onResume();
		}
		if (EmaSDKUser.getInstance().mActivityAnalytics != null) {
			EmaSDKUser.getInstance().mActivityAnalytics.onResume();
		}
	}

	/**
	 * @Title: onPause
	 * @Description: onPause事件
	 * @return: void
	 */
	public void onPause() {
		LOG.d(TAG, "onPause");
		if (EmaSDKUser.getInstance().mActivityAdPage != null) {
			EmaSDKUser.getInstance().mActivityAdPage.onPause();
		}
		if (EmaSDKUser.getInstance().mActivityAnalytics != null) {
			EmaSDKUser.getInstance().mActivityAnalytics.onPause();
		}
	}

	/**
	 * @Title: onRestart
	 * @Description: onRestart事件
	 * @return: void
	 */
	public void onRestart() {
		LOG.d(TAG, "onRestart");
	}

	/**
	 * @Title: onStop
	 * @Description: onStop 事件
	 * @return: void
	 */
	public void onStop() {
		LOG.d(TAG, "onStop");
		// On stop, only the ad page is notified; the analytics page gets resume and pause only.
		if (EmaSDKUser.getInstance().mActivityAdPage != null) {
			EmaSDKUser.getInstance().mActivityAdPage.onStop();
		}
	}

	/**
	 * @Title: onDestory
	 * @Description: onDestory事件
	 * @return: void
	 */

	public void onDestory() {
		LOG.d(TAG, "onDestory");
		if (EmaSDKUser.getInstance().mActivityAdPage != null) {
			EmaSDKUser.getInstance().mActivityAdPage.onDestroy();
		}
		BDGameSDK.destroy();
	}
	
	public void finish(){
		// Hides the floating toolbar.
		EmaSDKUser.getInstance().hideToolBar();
	}
	
	public void onNewIntent(Intent intent) {
		LOG.d(TAG, "onNewIntent");
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LOG.d(TAG, "onActivityResult");
	}
	
	public void onBackPressed() {
		LOG.d(TAG, "onBackPressed");
	}
	
	/**
	 * 登录成功进行验证
	 */
	protected void loginVerify() {
		// The session and user id come from EmaSDKUser, so this must run after the channel login
		// has filled them in.
		Map<String, String> params = new HashMap<String, String>();
		params.put(PropertyField.EMA_APP_ID, getInstance().getEmaAppId());
		params.put(PropertyField.CHANNEL_ID, getInstance().getChannelId());
		params.put(PropertyField.REQUEST_CODE, EmaSDKUser.getInstance().getSession());
		params.put(PropertyField.UID, EmaSDKUser.getInstance().getUserId());
		new HttpInvoker().getAsync(getInstance().getOauthLoginServer(), params, new HttpInvoker.OnResponsetListener() {
			@Override
			public void OnResponse(String result) {
				// The raw response is stored before parsing, so getVerify returns it even when the
				// body is not valid JSON.
				mVerifyString = result;
				try {
					LOG.d(TAG, "result_data:" + mVerifyString);
					JSONObject jsonObject = null;
					try {
						jsonObject = new JSONObject(mVerifyString);
					} catch (JSONException e) {
						LOG.d(TAG, "登录验证解析失败！！！！", e);
						// Every failure path clears the login flag before sending 201, so the
						// listener never sees the login flag still set after a failure.
						EmaSDKUser.getInstance().setLogin(false);
						makeCallBack(201);
						return;
					}
					try {
						// Status 0 means verified; the activation check then decides whether
						// success is reported at once or only after checkIsActivate.
						if (jsonObject.getInt("status") == 0) {
							LOG.d(TAG, "登陆验证成功");
							if (UEmaUtil.needToActivite(mActivity)) {
								checkIsActivate();
							} else {
								makeLoginSuccCallBack();
							}
						} else {
							LOG.d(TAG, "登陆验证失败");
							EmaSDKUser.getInstance().setLogin(false);
							makeCallBack(201);
						}
					} catch (JSONException e) {
						LOG.d(TAG, "登录验证解析失败！！！！", e);
						EmaSDKUser.getInstance().setLogin(false);
						makeCallBack(201);
					}
				} catch (Exception e) {
					LOG.d(TAG, "登录验证联网失败！！！！", e);
					EmaSDKUser.getInstance().setLogin(false);
					makeCallBack(201);
				}
			}
		});
	}
	
	/**
	 * 登录成功
	 */
	public void makeLoginSuccCallBack() {
		// The flag is set before code 200 is sent, so a listener that queries login state during
		// the callback sees it as true; the toolbar is shown after that.
		EmaSDKUser.getInstance().setLogin(true);
		makeCallBack(200);
		EmaSDKUser.getInstance().showToolBar();

	}
	
	/**
	 * 验证是否需要激活
	 * 
	 */
	private void checkIsActivate() {
		LOG.d(TAG, "开始验证是否激活");
		Map<String, String> params = new HashMap<String, String>();
		params.put("third_uuid", EmaSDKUser.getInstance().getUserId());
		params.put("channel", getChannelId());
		UCommUtil.testMapInfo(params);
		new HttpInvoker().postAsync(getActivateServer() + "/esdk_api/check_activation", params,
				new HttpInvoker.OnResponsetListener() {
					@Override
					public void OnResponse(String result) {
						try {
							JSONObject json = new JSONObject(result);
							int retCode = json.getInt("retcode");
							// Only retcode 0 with activation_status 1 reports success. Status 0
							// opens the activation view, while other status or retcode values, and
							// any exception, fail the login with 201.
							switch (retCode) {
							case 0:
								LOG.d(TAG, "check activation succ");
								int status = json.getInt("activation_status");
								if (status == 1) {
									LOG.d(TAG, "账号已激活");
									makeLoginSuccCallBack();
								} else if (status == 0) {
									LOG.d(TAG, "账号未激活");
									// The activation view is built through runOnUiThread because
									// views must be created on the UI thread.
									mActivity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											EmaActivateView ev = new EmaActivateView(
													mActivity);
											ev.show();
										}
									});
								} else {
									EmaSDKUser.getInstance().setLogin(false);
									makeCallBack(201);
								}
								break;
							default:
								LOG.w(TAG, "check activation failed");
								EmaSDKUser.getInstance().setLogin(false);
								makeCallBack(201);
								break;
							}
						} catch (Exception e) {
							e.printStackTrace();
							LOG.e(TAG, "验证激活出现异常", e);
							EmaSDKUser.getInstance().setLogin(false);
							makeCallBack(201);
						}
					}
				});
	}
	
	/**
	 * 返回验证信息
	 * @return
	 */
	public String getVerify(){
		// Null until a verification response has arrived; the warning is logged but null is still
		// returned.
		if (mVerifyString == null) {
			LOG.d(TAG, "登录验证返回信息为空！！！");
		}
		return mVerifyString;
	}
	
	public boolean getIsLandScape(){
		// Reads the stored activity's current configuration, so it needs initPluginSystem to have
		// set mActivity.
		return mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
}
