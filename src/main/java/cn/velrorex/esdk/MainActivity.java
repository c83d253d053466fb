/*
 * A test screen that drives the SDK facade in EmaSDK. onCreate sets the layout, binds its buttons
 * and then starts the SDK with a listener that prints one line per result code. Each button click
 * goes through onClick to a do* method. That method asks EmaSDK whether the named function is
 * supported before it calls the user or payment singleton. The getters show their result in
 * mShowText and the log. Every Activity lifecycle callback is passed on to EmaSDK after the
 * framework's own handling.
 */
package cn.velrorex.esdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import cn.velrorex.framework.SDK.EmaSDK;
import cn.velrorex.framework.SDK.EmaSDKIAP;
import cn.velrorex.framework.SDK.EmaSDKListener;
import cn.velrorex.framework.SDK.EmaSDKUser;
import cn.velrorex.framework.bean.EmaBeanOrderInfo;
import cn.velrorex.sdmb.R;

public class MainActivity extends Activity implements View.OnClickListener {

	private static final String LOG_TAG = "MainActivity";
	/**
	 * Output box for the getUserId, getSession and getName buttons; it is assigned in findViews,
	 * so it is null until onCreate has run that.
	 */
	private EditText mShowText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before findViews, because findViewById only searches the current
		// content view; init runs last so the SDK gets a fully built activity.
		setContentView(R.layout.ema_sdmb_splash);
		findViews();
		init();
	}

	private void init() {
		// Hands this activity and the listener to the SDK; isFunctionSupported reads a list that
		// is only built inside this call, so every button handler depends on init having run
		// first.
		EmaSDK.getInstance().initPluginSystem(this, new EmaSDKListener() {

			@Override
			public void onCallBack(Message msg) {
				// Codes are grouped by hundreds according to the printed text: 1xx init, 2xx
				// login, 3xx logout, 4xx payment; e.g. EmaSDK.makeLoginSuccCallBack sends 200, and
				// any code not listed falls through to default and is ignored.
				switch (msg.what) {
				case 100:
					System.out.println("project监听到->初始化成功");
					break;
				case 101:
					System.out.println("project监听到->初始化失败");
					break;
				case 200:
					System.out.println("project监听到->登录成功");
					break;
				case 201:
					System.out.println("project监听到->登录失败");
					break;
				case 202:
					System.out.println("project监听到->登录取消");
					break;
				case 300:
					System.out.println("project监听到->登出成功");
					break;
				case 301:
					System.out.println("project监听到->登出失败");
					break;
				case 400:
					System.out.println("project监听到->支付成功");
					break;
				case 401:
					System.out.println("project监听到->支付失败");
					break;
				case 402:
					System.out.println("project监听到->支付取消");
					break;
				case 403:
					System.out.println("project监听到->订单已提交");
					break;
				case 404:
					System.out.println("project监听到->参数错误");
					break;
				default:
					break;
				}
			}
		});
	}

	private void findViews() {
		// Every view registered here routes its click to onClick, so an id added here also needs a
		// matching case there.
		findViewById(cn.velrorex.sdmb.bd.R.id.ema_login).setOnClickListener(this);
		findViewById(cn.velrorex.sdmb.bd.R.id.ema_logout).setOnClickListener(this);
		findViewById(cn.velrorex.sdmb.bd.R.id.ema_hide_toolbar).setOnClickListener(this);
		findViewById(cn.velrorex.sdmb.bd.R.id.ema_show_toolbar).setOnClickListener(this);
		findViewById(cn.velrorex.sdmb.bd.R.id.ema_pay).setOnClickListener(this);
		findViewById(cn.velrorex.sdmb.bd.R.id.ema_get_name).setOnClickListener(this);
		findViewById(cn.velrorex.sdmb.bd.R.id.ema_get_session).setOnClickListener(this);
		findViewById(cn.velrorex.sdmb.bd.R.id.ema_get_user_id).setOnClickListener(this);
		findViewById(cn.velrorex.sdmb.bd.R.id.ema_open_bbs).setOnClickListener(this);
		findViewById(cn.velrorex.sdmb.bd.R.id.ema_retrieve_password).setOnClickListener(this);
		findViewById(cn.velrorex.sdmb.bd.R.id.ema_game_center).setOnClickListener(this);
		mShowText = findViewById(cn.velrorex.sdmb.bd.R.id.ema_show_text);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id; the ids are the same constants registered in
		// findViews, and an id with no case does nothing.
		switch (v.getId()) {
		case cn.velrorex.sdmb.bd.R.id.ema_login:
			doLogin();
			break;
		case cn.velrorex.sdmb.bd.R.id.ema_hide_toolbar:
			doHideToolBar();
			break;
		case cn.velrorex.sdmb.bd.R.id.ema_game_center:
			doEntryGameCenter();
			break;
		case cn.velrorex.sdmb.bd.R.id.ema_logout:
			doLoginOut();
			break;
		case cn.velrorex.sdmb.bd.R.id.ema_show_toolbar:
			doShowToolBar();
			break;
		case cn.velrorex.sdmb.bd.R.id.ema_get_name:
			doGetName();
			break;
		case cn.velrorex.sdmb.bd.R.id.ema_retrieve_password:
			doRetrievePassword();
			break;
		case cn.velrorex.sdmb.bd.R.id.ema_pay:
			doPay();
			break;
		case cn.velrorex.sdmb.bd.R.id.ema_get_session:
			doGetSession();
			break;
		case cn.velrorex.sdmb.bd.R.id.ema_get_user_id:
			doGetUserId();
			break;
		case cn.velrorex.sdmb.bd.R.id.ema_open_bbs:
			doOpenBBS();
			break;
		default:
			break;
		}
	}

	/**
	 * 游戏中心
	 */
	private void doEntryGameCenter() {
		// Every action follows this pattern: when the SDK reports the function name as
		// unsupported, the click only produces the SDK's own log line and nothing else happens.
		if (EmaSDK.getInstance().isFunctionSupported("entryGameCenter")) {
			EmaSDKUser.getInstance().entryGameCenter();
		}
	}
	
	/**
	 * 找回密码
	 */
	private void doRetrievePassword() {
		if (EmaSDK.getInstance().isFunctionSupported("retrievePassword")) {
			EmaSDKUser.getInstance().retrievePassword();
		}
	}
	

	/**
	 * 打开论坛
	 */
	private void doOpenBBS() {
		if(EmaSDK.getInstance().isFunctionSupported("openBBS")){
			EmaSDKUser.getInstance().openBBS();
		}
	}

	/**
	 * 获取UserId
	 */
	private void doGetUserId() {
		if(EmaSDK.getInstance().isFunctionSupported("getUserId")){
			String result = EmaSDKUser.getInstance().getUserId();
			// The value is logged through doshowLog and then shown in the text box, so a user id
			// can be checked both on screen and in the log.
			doshowLog(result);
			mShowText.setText(result);
		}
	}

	/**
	 * 获取session
	 */
	private void doGetSession() {
		if(EmaSDK.getInstance().isFunctionSupported("getSession")){
			String result = EmaSDKUser.getInstance().getSession();
			doshowLog(result);
			mShowText.setText(result);
		}
	}

	/**
	 * 获取名字
	 */
	private void doGetName() {
		if(EmaSDK.getInstance().isFunctionSupported("getName")){
			String result = EmaSDKUser.getInstance().getName();
			doshowLog(result);
			mShowText.setText(result);
		}
	}

	/**
	 * 支付
	 */
	private void doPay() {
		// The order uses fixed test values; its server URL comes from getPayOrderUrl, which reads
		// the "callback" config attribute and is null when that attribute is absent. The order is
		// built even when pay turns out to be unsupported.
		EmaBeanOrderInfo orderInfo = new EmaBeanOrderInfo.Builder().setProductId("123").setProductName("测试")
				.setProductPrice("100").setProductCount("1").setRoleId("ema").setRoleName("ema123")
				.setRoleGrade("1").setRoleBalance("123").setServerId("1").setEXT("EmaSDK测试商品")
				.setServerURL(EmaSDK.getInstance().getPayOrderUrl()).create();
		if (EmaSDK.getInstance().isFunctionSupported("pay")) {
			EmaSDKIAP.getInstance().pay(orderInfo);
		}
	}

	/**
	 * 显示悬浮窗
	 */
	private void doShowToolBar() {
		if (EmaSDK.getInstance().isFunctionSupported("showToolBar")) {
			EmaSDKUser.getInstance().showToolBar();
		}
	}

	/**
	 * 隐藏悬浮窗
	 */
	private void doHideToolBar() {
		if (EmaSDK.getInstance().isFunctionSupported("hideToolBar")) {
			EmaSDKUser.getInstance().hideToolBar();
		}
	}

	/**
	 * 登录
	 */
	private void doLogin() {
		if (EmaSDK.getInstance().isFunctionSupported("login")) {
			EmaSDKUser.getInstance().login();
		}
	}

	/**
	 * 注销
	 */
	private void doLoginOut() {
		if (EmaSDK.getInstance().isFunctionSupported("logout")) {
			EmaSDKUser.getInstance().logout();
		}
	}

	private void doshowLog(String str) {
		// A null result is logged as the literal text "null", so the log shows an entry for every
		// getter call.
		if(str != null)
			Log.d(LOG_TAG, str);
		else
			Log.d(LOG_TAG, "null");
	}
	
	@Override
	protected void onDestroy() {
		// Each lifecycle override calls super first and then forwards the event to the SDK
		// singleton, which passes it on to its own page objects.
		super.onDestroy();
		// Besides the SDK's pages, this also calls BDGameSDK.destroy(), so no SDK calls should
		// follow this point.
		EmaSDK.getInstance().onDestory();
	}

	@Override
	protected void onPause() {
		super.onPause();
		EmaSDK.getInstance().onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		EmaSDK.getInstance().onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		EmaSDK.getInstance().onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
		EmaSDK.getInstance().onStart();
	}
}
