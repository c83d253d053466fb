/*
 * Shows a full-screen dialog that cannot be cancelled, where the user types an activation code or
 * fetches one from the server. The get-code button sends an asynchronous GET. Its callback parses
 * the reply and posts the code to mHandler, which writes it into the text field. The sure button
 * posts the typed code together with user, channel and device identifiers. Only a retcode-0 reply
 * with activation_status 1 dismisses the dialog and fires the SDK's login-success callback, so
 * every other outcome leaves the dialog open.
 */
package cn.velrorex.framework.activate;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import cn.velrorex.framework.SDK.EmaSDK;
import cn.velrorex.framework.SDK.EmaSDKUser;
import cn.velrorex.framework.http.HttpInvoker;
import cn.velrorex.framework.utils.LOG;
import cn.velrorex.framework.utils.ToastHelper;
import cn.velrorex.framework.utils.UCommUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class EmaActivateView extends Dialog {
	private static final String TAG = "SplashDialog";
	/**
	 * Message.what tag that only mHandler checks; getcode's callback is its only sender.
	 */
	private static final int CODE_GET_CODE_SUCC = 100;

	private ResourceManager mResourceManager;
	private Activity mActivity;
	private EditText mEdtCodeView;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CODE_GET_CODE_SUCC:
				mEdtCodeView.setText((String) msg.obj);
				break;
			}
		}
	};

	public EmaActivateView(Context context) {
		super(context);
		// The cast means the dialog must be built with an Activity; any other Context fails here
		// with ClassCastException.
		mActivity = (Activity) context;
		mResourceManager = ResourceManager.getInstance(mActivity);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before content is set, so this call has to stay ahead
		// of initView, which calls setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		initView();
		// The back key and outside touches can't close the dialog; within this class only the
		// success path in checkCode dismisses it.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}

	private void initView() {
		View view = mResourceManager.getLayout("ema_activate_dialog");
		// ------初始化-------
		mEdtCodeView = view.findViewById(mResourceManager
				.getIdentifier("ema_activate_edt_content", "id"));
		Button btnSureView = view.findViewById(mResourceManager
				.getIdentifier("ema_activate_btn_sure", "id"));
		Button btnGetCodeView = view.findViewById(mResourceManager
				.getIdentifier("ema_activate_btn_get_code", "id"));
		// ------设置监听-------
		btnSureView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkCode(mEdtCodeView.getText().toString());
			}
		});
		btnGetCodeView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getcode();
			}
		});
		setContentView(view);
	}

	/**
	 * Sends no parameters. Only retcode 0 fills the field; other codes are dropped silently, and
	 * malformed JSON or a missing key is only logged, leaving the field unchanged.
	 */
	private void getcode() {
		new HttpInvoker().getAsync(EmaSDK.getInstance().getActivateServer() + "/esdk_api/take_code", null,
				new HttpInvoker.OnResponsetListener() {
					public void OnResponse(String result) {
						try {
							JSONObject json = new JSONObject(result);
							int retCode = json.getInt("retcode");
							switch (retCode) {
							case 0: // 获取成功
								JSONObject activationRet = json
										.getJSONObject("activation_ret");
								Message msg = new Message();
								msg.what = CODE_GET_CODE_SUCC;
								msg.obj = activationRet
										.getString("activation_code");
								mHandler.sendMessage(msg);
								break;
							}// end of switch
						} catch (Exception e) {
							LOG.e(TAG, "获取验证码失败", e);
						}
					}// end of onResponse
				});// end of getAsync
	}

	private void checkCode(String code) {
		// Empty input is rejected with a toast before any request is built.
		if (UCommUtil.isStrEmpty(code)) {
			ToastHelper.toast(mActivity, "激活码不能为空");
			return;
		}
		// 组包
		Map<String, String> params = new HashMap<String, String>();
		// The request carries the user id, the channel id, the typed code and the device id, the
		// last under the key device_name.
		params.put("third_uuid", EmaSDKUser.getInstance().getUserId());
		params.put("channel", EmaSDK.getInstance().getChannelId());
		params.put("code", code);
		params.put("device_name", DeviceInfoManager.getInstance(
				EmaSDK.getInstance().mActivity).getDEVICE_ID());
		// === 测试数据 ===
		UCommUtil.testMapInfo(params);
		// 请求服务器进行激活验证
		new HttpInvoker().postAsync(EmaSDK.getInstance().getActivateServer() + "/esdk_api/activation_code", params,
				new HttpInvoker.OnResponsetListener() {
					public void OnResponse(String result) {
						try {
							JSONObject json = new JSONObject(result);
							int retCode = json.getInt("retcode");
							switch (retCode) {
							case 0: // 请求成功
								LOG.d(TAG, "activation succ");
								int status = json.getInt("activation_status");
								// Only status 1 counts as activated; any other status on a
								// retcode-0 reply shows the same failure toast as retcode 2019.
								if (status == 1) {
									ToastHelper.toast(mActivity, "账号激活成功");
									LOG.d(TAG, "账号激活成功");
									// The dialog is dismissed before the SDK's login-success
									// callback runs.
									dismiss();
									EmaSDK.getInstance().makeLoginSuccCallBack();
								} else {
									ToastHelper.toast(mActivity,
											"激活失败，请检查激活码是否正确");
									LOG.d(TAG, "账号激活失败");
								}
								break;
							case 2019: // 激活码错误
								ToastHelper.toast(mActivity,
										"激活失败，请检查激活码是否正确");
								LOG.d(TAG, "账号激活失败");
								break;
							// Other codes show no toast, so the user sees nothing and the dialog
							// stays open.
							default:
								LOG.w(TAG, "activation failed");
								break;
							}// end of switch
						} catch (Exception e) {
							LOG.e(TAG, "验证激活出现异常", e);
						}

					}// end of onResponse

				});// end post

	}
}
