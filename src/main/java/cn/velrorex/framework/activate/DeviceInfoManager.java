package cn.velrorex.framework.activate;

import android.content.Context;
import android.provider.Settings;

/**
 * Identifies the device for the activation request.
 */
public class DeviceInfoManager {
	private Context mContext;

	private DeviceInfoManager(Context context) {
		mContext = context;
	}

	public static DeviceInfoManager getInstance(Context context) {
		return new DeviceInfoManager(context);
	}

	/**
	 * The device's ANDROID_ID, or null when the device has none.
	 */
	public String getDEVICE_ID() {
		return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
