package cn.mius.sdmb.sdk;

/**
 * Shared with the game's side of the Unity bridge.
 */
public class SdkUtility {

	/**
	 * The requests the game posts to cn.velrorex.sdmb.MainActivity.myHandler; Message.what is the
	 * ordinal, so the order must match the game's.
	 */
	public enum SdkFunsType {
		Init, Login, Logout, Pay, GameCenter, GameInfo, ResetPayState, DoQuitSdk
	}
}
