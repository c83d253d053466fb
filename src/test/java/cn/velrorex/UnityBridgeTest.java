package cn.velrorex;

import static org.junit.Assert.assertEquals;

import android.os.Message;

import cn.mius.sdmb.sdk.SdkUtility.SdkFunsType;
import cn.velrorex.sdmb.MainActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Jobs 12 and 13: the game's requests on myHandler and the results it receives. */
public class UnityBridgeTest extends SdkTestSupport {

	private static void post(SdkFunsType type, String json) {
		Message msg = Message.obtain(MainActivity.myHandler, type.ordinal(), json);
		MainActivity.myHandler.sendMessage(msg);
	}

	@Test
	public void loginAndLogoutRequestsReachTheGame() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		post(SdkFunsType.Login, null);
		waitFor(() -> unity().size() == 4);
		post(SdkFunsType.Logout, null);
		waitFor(() -> unity().size() == 5);
		assertEquals(Arrays.asList("SDKEMAController.ReceiveChanelId(15)", "SDKEMAController.OnResponseClient(0)",
				"SDKEMAController.ReceiveUserId(bd-local-user)", "SDKEMAController.OnResponseClient(2)",
				"SDKEMAController.OnResponseClient(5)"), unity());
	}
}
