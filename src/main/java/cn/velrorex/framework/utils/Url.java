package cn.velrorex.framework.utils;

/**
 * @Description 服务器地址常量
 */
public class Url {

	/** 获取用户信息 */
	public static final String SERVER_API_GET_USERINFO = "";

}
