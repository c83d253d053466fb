package cn.velrorex.framework.SDK;

import android.os.Message;

/**
 * Receives every result code that EmaSDK.makeCallBack sends, as Message.what.
 */
public interface EmaSDKListener {
	void onCallBack(Message msg);
}
