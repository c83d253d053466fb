package cn.velrorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import cn.mius.sdmb.sdk.SdkUtility.SdkFunsType;
import cn.velrorex.framework.SDK.EmaSDKIAP;
import cn.velrorex.sdmb.MainActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Jobs 12 and 13: the game's requests on myHandler and the results it receives. */
public class UnityBridgeTest extends SdkTestSupport {

	private static void post(SdkFunsType type, String json) {
		Message msg = Message.obtain(MainActivity.myHandler, type.ordinal(), json);
		MainActivity.myHandler.sendMessage(msg);
		shadowOf(Looper.getMainLooper()).idle();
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

	@Test
	public void payRequestSendsOrderIdThenResult() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		post(SdkFunsType.Login, null);
		waitFor(() -> unity().size() == 4);
		post(SdkFunsType.Pay, "{\"Product_Id\":\"7\",\"Product_Name\":\"gem\",\"Product_Price\":\"600\","
				+ "\"Product_Count\":\"1\",\"Role_Id\":\"r1\",\"Role_Name\":\"hero\",\"Role_Grade\":\"3\","
				+ "\"Role_Balance\":\"0\",\"Server_Id\":\"s1\"}");
		assertTrue(logs("unity").get(logs("unity").size() - 1).startsWith("Pay JSONException"));
		post(SdkFunsType.Pay, "{\"Product_Id\":\"7\",\"Product_Name\":\"gem\",\"Product_Price\":\"600\","
				+ "\"Product_Count\":\"1\",\"Role_Id\":\"r1\",\"Role_Name\":\"hero\",\"Role_Grade\":\"3\","
				+ "\"Role_Balance\":\"0\",\"Server_Id\":\"s1\",\"EXT\":\"x\"}");
		waitFor(() -> unity().size() == 6);
		assertEquals(Arrays.asList("SDKEMAController.ReceiveOrderId(" + EmaSDKIAP.getInstance().getOrderId() + ")",
				"SDKEMAController.OnResponseClient(8)"), unity().subList(4, 6));
	}
}
