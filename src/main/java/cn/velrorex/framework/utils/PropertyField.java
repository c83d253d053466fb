/*
 * String constants naming request fields and developer-configuration keys, so every lookup spells
 * each key the same way.
 */
package cn.velrorex.framework.utils;

/**
 * @Description 字段宏定义
 */
public class PropertyField {
	/**
	 * Same value as EMA_APP_ID, so both constants address one key.
	 */
	public static final String DEVELOPER_CONFIG_EMA_APP_ID = "ema_app_id";

	public static final String SIGN = "sign";
	public static final String REQUEST_CODE = "request_code";
	public static final String CHANNEL_ID = "channel_id";
	public static final String EXT = "ext";
	public static final String UID = "uid";
	public static final String ACCESS_TOKEN_SECRET = "access_token_secret";
	public static final String EMA_APP_ID = "ema_app_id";

	// 用于获取开发者信息的名字
	public static final String FILE_NAME_CONFIG = "developerInfo.xml";
	// 下面的用于统一渠道对接
	public static final String DEVELOPER_CONFIG_IS_DEBUG_MODE = "BDDebugMode";
	/**
	 * FILE_NAME_CONFIG above is the asset name that UEmaUtil.readConfigXml opens, so renaming that
	 * asset means changing the constant too.
	 */
	public static final String DEVELOPER_CONFIG_ORDER_URL = "OrderURL";
	public static final String DEVELOPER_CONFIG_CALL_BACK = "callback";
	public static final String DEVELOPER_CONFIG_EXCHANGE_RATE = "ExchangeRate";
	public static final String DEVELOPER_CONFIG_EMA_APP_KEY = "ema_app_key";
	public static final String DEVELOPER_CONFIG_EMA_CHANEL_ID = "ema_channel_id";
	public static final String DEVELOPER_CONFIG_OAUTH_LOGIN_SERVER = "oauthLoginServer";
	public static final String DEVELOPER_CONFIG_BDPlatform_Type = "BDPlatformType";
	public static final String DEVELOPER_CONFIG_CHANEL_APP_ID = "BaiduGameAppId";
	public static final String DEVELOPER_CONFIG_CHANEL_APP_KEY = "BaiduGameAppKey";

}
