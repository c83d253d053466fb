/*
 * Runs an in-app purchase in two steps: it first asks the EMA order server for an order id, then
 * hands the order to BDGameSDK.pay. pay serializes the order bean into mJsonOrderInfo and calls
 * generateOrderFromServer. That method sends an async GET signed by getSign. When the server
 * answers "ok", it stores mOrderId, notifies the optional OrderIdCallBack and posts startPay to
 * the UI thread. startPay builds a PayOrderInfo and maps the SDK's result codes onto
 * EmaSDK.makeCallBack codes.
 */
package cn.velrorex.framework.SDK;

import cn.velrorex.framework.bean.EmaBeanOrderInfo;
import cn.velrorex.framework.http.HttpInvoker;
import cn.velrorex.framework.utils.LOG;
import cn.velrorex.framework.utils.PropertyField;
import cn.velrorex.framework.utils.ToastHelper;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.IResponse;
import com.baidu.platformsdk.PayOrderInfo;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
	* EMA 支付模块.
	* 支付相关的部分.
	* 负责处理和支付相关的功能.
	* 
*/
public class EmaSDKIAP {

	/**
	 * Called from the HTTP response handler with the server-issued id, before startPay is queued,
	 * so the caller has the id before the payment UI opens.
	 */
	public static interface OrderIdCallBack{
		void OnOrderIdCallBack(String orderId);
	}
	
	private static EmaSDKIAP mInstance = null;
	/**
	 * Creates the instance on the first call and returns that same object afterwards, so mOrderId
	 * and mJsonOrderInfo are shared by every caller.
	 */
	public static  EmaSDKIAP getInstance(){
		if (mInstance == null) mInstance = new EmaSDKIAP();
		return mInstance;
	}
	private EmaSDKIAP(){}
	
	private static final String TAG = EmaSDKIAP.class.toString();
	
	/** 订单信息 JSONObject.  */
	private JSONObject mJsonOrderInfo = null;
	/** 订单号. */
	private String mOrderId = null;
	/** 暂时未使用.*/
	private String mPayCallString = null;
	
	/**
	 * Wraps each name in its own pair of '#', giving "#pay##getOrderId##...", so every name can be
	 * matched as "#name#" without hitting a longer name.
	 */
	protected static String getSupportFunction(){
		StringBuffer sb = new StringBuffer();
        sb.append("#").append("pay").append("#");
        sb.append("#").append("getOrderId").append("#");
        sb.append("#").append("getPayCallBackString").append("#");
        sb.append("#").append("resetPayState").append("#");
		return sb.toString();
	}
	/**
		* 程序调用此方法进行支付.
		* @param orderInfoBean 支付相关的订单信息类.
		* @param callBack 获取订单时的回调，可直接获取订单!
	*/
	public void pay(final EmaBeanOrderInfo orderInfoBean,final OrderIdCallBack callBack){
		// isLogin needs both the EMA flag and the SDK's own state; when either is false, only a
		// toast is shown and no callback code is sent.
		if (!EmaSDKUser.getInstance().isLogin()) {
			LOG.d(TAG,"用户未登录");
			ToastHelper.toast(EmaSDK.getInstance().mActivity, "未登录");
			return;
		}
		try {
			// The bean goes through Gson into mJsonOrderInfo, and generateOrderFromServer reads
			// that field rather than the bean, so the field must be set before the call.
			mJsonOrderInfo = new JSONObject(new Gson().toJson(orderInfoBean));
			generateOrderFromServer(orderInfoBean,callBack);
			
		} catch (JSONException e) {
			LOG.d(TAG,"支付出现问题了,参数出现问题");
			EmaSDK.getInstance().makeCallBack(401);
			e.printStackTrace();
		}

	}
	/**
		* 程序调用此方法进行支付.
		* @param orderInfoBean 支付相关的订单信息类.
	*/
	public void pay(final EmaBeanOrderInfo orderInfoBean) {
		if (!EmaSDKUser.getInstance().isLogin()) {
			LOG.d(TAG,"用户未登录");
			ToastHelper.toast(EmaSDK.getInstance().mActivity, "未登录");
			return;
		}
		
		try {
			mJsonOrderInfo = new JSONObject(new Gson().toJson(orderInfoBean));
			// Same flow with no OrderIdCallBack; the id can only be read through getOrderId once
			// the server has answered.
			generateOrderFromServer(orderInfoBean,null);
			
		} catch (JSONException e) {
			LOG.d(TAG,"支付出现问题了,参数出现问题");
			EmaSDK.getInstance().makeCallBack(401);
			e.printStackTrace();
		}
	}
	/**
		* 获取订单号
		* @return 订单号
	*/
	public String getOrderId() {
		// mOrderId stays null until the first "ok" order response, and each later successful
		// response overwrites it.
		if (mOrderId == null) {
			LOG.d(TAG,"OrderId 为空！");
		}
		return mOrderId;
	}
	public void resetPayState() {
	}
	/**
		* 获取支付平台回调的结果
		* 暂时未使用的
	*/
	public String getPayCallBackString() {
		if (mPayCallString == null) {
			LOG.d(TAG,"PayCallString 为空！");
		}
		return mPayCallString;
	}
	/**
		* 通过自己的服务器获取orderID.
		* @param orderInfoBean 订单基本信息bean类
		* @param callBack 获取订单号的回调方法.
	*/
	private void generateOrderFromServer(final EmaBeanOrderInfo orderInfoBean ,final OrderIdCallBack callBack) {
		String orderInfo = null;
		try {
			// The signature is computed over this URL-encoded text, not over the raw JSON, so
			// product_data and sign stay consistent.
			orderInfo = URLEncoder.encode(mJsonOrderInfo.toString(), "UTF-8");
			LOG.d(TAG, "orderInfo="+orderInfo);
		} catch (UnsupportedEncodingException e1) {
			LOG.e(TAG, "URLEncoder.encode出错！", e1);
			EmaSDK.getInstance().makeCallBack(401);
		}
		
		// channel_id, ema_app_id and uid come from the same getters that getSign concatenates, so
		// both must return the same values within one call.
		Map<String, String> params = new HashMap<String, String>();
		params.put(PropertyField.CHANNEL_ID, EmaSDK.getInstance().getChannelId());
		params.put(PropertyField.EMA_APP_ID, EmaSDK.getInstance().getEmaAppId());
		params.put(PropertyField.UID, EmaSDKUser.getInstance().getUserId());
		
		params.put("product_data",orderInfo);
		params.put(PropertyField.SIGN, getSign(orderInfo));
		
		new HttpInvoker().getAsync(EmaSDK.getInstance().getOrderURL(), params, new HttpInvoker.OnResponsetListener() {
			@Override
			public void OnResponse(String result) {
				try {
					LOG.i(TAG, "getAsync result ： " + result);
					JSONObject json = new JSONObject(result);
					// Any status other than "ok" reports a failed payment (401) and returns here
					// without calling the OrderIdCallBack.
					if (!json.getString("status").equals("ok")) {
						LOG.w(TAG, "订单号获取失败！");
						EmaSDK.getInstance().makeCallBack(401);
						return;
					}
					JSONObject data = json.getJSONObject("data");
					
					// Stored before startPay is posted, because buildOrderInfo reads mOrderId as
					// the cooperator order serial.
					EmaSDKIAP.this.mOrderId = data.getString("OrderId");
					if (callBack!=null) {
						callBack.OnOrderIdCallBack(mOrderId);
					}
					LOG.i(TAG, "订单号获取OrderId ： " + mOrderId);
					
					
					// The HTTP response may arrive off the UI thread, so the BDGameSDK payment is
					// started through runOnUiThread.
					EmaSDK.getInstance().mActivity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							startPay(orderInfoBean);
						}
					});
					
					

				} catch (Exception e) {
					LOG.e(TAG, "获取订单号异常，服务器返回的可能不是json格式的数据！", e);
					EmaSDK.getInstance().makeCallBack(401);
				}
			}
		});
	}
	/**
		* 开始进行支付.
		* @param orderInfoBean 订单基本信息bean类
	*/
	private void startPay(EmaBeanOrderInfo orderInfoBean) {
		LOG.d(TAG, "startPay");
		PayOrderInfo payOrderInfo = buildOrderInfo(orderInfoBean);

		if (payOrderInfo == null) {
			LOG.d(TAG, "payOrderInfo == null");
			return;
		}
		BDGameSDK.pay(payOrderInfo, null, new IResponse<PayOrderInfo>() {

            @Override
            public void onResponse(int resultCode, String resultDesc,
                    PayOrderInfo extraData) {
                // The SDK codes are mapped as 0→400, -30→402, -31→401 and -32→403; any other code
                // is ignored and no callback is sent.
                switch (resultCode) {
                case 0:
                    LOG.d(TAG, "支付成功:" + resultDesc);
                    EmaSDK.getInstance().makeCallBack(400);
                    break;
                case -30:
                    LOG.d(TAG, "取消支付");
                    EmaSDK.getInstance().makeCallBack(402);
                    break;
                case -31:
                    LOG.d(TAG, "支付失败：" + resultDesc);
                    EmaSDK.getInstance().makeCallBack(401);
                    break;
                case -32:
                    LOG.d(TAG, "订单已经提交，支付结果未知");
                    EmaSDK.getInstance().makeCallBack(403);
                    break;
                default:
                    break;
                }
            }
        });
	}
	/**
		* 将订单信息传递给百度的支付信息类.
		* @param orderInfoBean 订单基本信息bean类
	*/
	private PayOrderInfo buildOrderInfo(EmaBeanOrderInfo orderInfoBean) {
		PayOrderInfo payOrderInfo = new PayOrderInfo();

		payOrderInfo.setCooperatorOrderSerial(mOrderId);

		payOrderInfo.setProductName(orderInfoBean.getProductName());
		// The price goes through Long.valueOf into setTotalPriceCent, so it must already be in
		// cents: a value of 600 is passed as 600 cents. The ratio comes from EmaSDK.getRate via
		// Integer.valueOf.
		payOrderInfo.setTotalPriceCent(Long.valueOf(orderInfoBean.getProductPrice()));
		payOrderInfo.setRatio(Integer.valueOf(EmaSDK.getInstance().getRate()));
		payOrderInfo.setExtInfo(orderInfoBean.getEXT());
		LOG.d(TAG, "mOrderId=" + mOrderId);
		LOG.d(TAG, "getProductName="+orderInfoBean.getProductName());
		return payOrderInfo;
	}
	
	/**
		* 获取签名信息.
		* @param orderInfo 订单基本信息
	*/
	private String getSign(String orderInfo) {
		byte[] digest = null;
		Timestamp ts = new Timestamp(System.currentTimeMillis());
		long time = ts.getTime() / 1000;
		// 按整点小时取时间
		time -= time % 3600;

        try {

			MessageDigest md5 = MessageDigest.getInstance("MD5");

			// The fields are joined with no separators, in the order channel id, app id, encoded
			// order info, uid, hour timestamp and app key; the app key is hashed but never logged.
			String p = EmaSDK.getInstance().getChannelId() + EmaSDK.getInstance().getEmaAppId() + orderInfo + 
					EmaSDKUser.getInstance().getUserId() + time + EmaSDK.getInstance().getEmaAppKey();
			md5.update(p.getBytes());
			digest = md5.digest();

			LOG.d(TAG, "channel_id=" + EmaSDK.getInstance().getChannelId());
			LOG.d(TAG, "EmaAppId()=" + EmaSDK.getInstance().getEmaAppId());
			LOG.d(TAG, "orderinfo=" + orderInfo);
			LOG.d(TAG, "time=" + time);
			LOG.d(TAG, "appkey=***");

        } catch (NoSuchAlgorithmException e) {
			EmaSDK.getInstance().makeCallBack(401);
            e.printStackTrace();
        }

		// BigInteger with signum 1 reads the digest as an unsigned number, and the hex string
		// drops leading zeros, so '0's are prepended up to the 32 digits of an MD5: the bytes 0x00
		// 0x0f ... give "f...", which becomes "000f...".
		String sign = new BigInteger(1, digest).toString(16);

		while (sign.length() < 32) {
			sign = "0"+sign;
		}
		LOG.d(TAG, "sign__:" + sign);
		return sign;
	}
	 
}
