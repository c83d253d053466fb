/*
 * Plays the game's side of the bridge. Each request is posted as a Message whose what is the
 * SdkFunsType ordinal, and results are read back from the lines that UnitySendMessage logs under
 * the Unity tag. The tests cover login and logout, a pay order that needs the EXT key, the other
 * request types, and how each SDK code becomes an OnResponseClient index.
 */
package cn.velrorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import cn.mius.sdmb.sdk.SdkUtility.SdkFunsType;
import cn.velrorex.framework.SDK.EmaSDK;
import cn.velrorex.framework.SDK.EmaSDKIAP;
import cn.velrorex.framework.SDK.EmaSDKUser;
import cn.velrorex.sdmb.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Jobs 12 and 13: the game's requests on myHandler and the results it receives. */
public class UnityBridgeTest extends SdkTestSupport {

	private static void post(SdkFunsType type, String json) {
		// obj carries the JSON text.
		Message msg = Message.obtain(MainActivity.myHandler, type.ordinal(), json);
		MainActivity.myHandler.sendMessage(msg);
		// Idling runs the handler before post returns, but HTTP answers can still arrive later.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void loginAndLogoutRequestsReachTheGame() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		post(SdkFunsType.Login, null);
		// Login adds the user id and response 2 after the two start-up lines, making four.
		waitFor(() -> unity().size() == 4);
		post(SdkFunsType.Logout, null);
		// Logout adds response 5.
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
		// Without the EXT key the JSON read fails; the error is only logged under unity and
		// nothing reaches the game.
		assertTrue(logs("unity").get(logs("unity").size() - 1).startsWith("Pay JSONException"));
		post(SdkFunsType.Pay, "{\"Product_Id\":\"7\",\"Product_Name\":\"gem\",\"Product_Price\":\"600\","
				+ "\"Product_Count\":\"1\",\"Role_Id\":\"r1\",\"Role_Name\":\"hero\",\"Role_Grade\":\"3\","
				+ "\"Role_Balance\":\"0\",\"Server_Id\":\"s1\",\"EXT\":\"x\"}");
		waitFor(() -> unity().size() == 6);
		// A complete order sends the order id first, then response 8.
		assertEquals(Arrays.asList("SDKEMAController.ReceiveOrderId(" + EmaSDKIAP.getInstance().getOrderId() + ")",
				"SDKEMAController.OnResponseClient(8)"), unity().subList(4, 6));
	}

	@Test
	public void otherRequestsDoWhatTheGameAsks() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		post(SdkFunsType.Init, null);
		post(SdkFunsType.GameCenter, null);
		post(SdkFunsType.GameInfo, "{\"roleId\":\"r1\",\"roleName\":\"hero\",\"roleLevel\":\"3\",\"zoneId\":\"z\","
				+ "\"zoneName\":\"east\",\"dataType\":\"1\"}");
		// GameInfo without an ext key submits no role; with the key present, even empty, it does.
		assertFalse(logs(EmaSDKUser.class.toString()).contains("submitLoginGameRole"));
		post(SdkFunsType.GameInfo, "{\"roleId\":\"r1\",\"roleName\":\"hero\",\"roleLevel\":\"3\",\"zoneId\":\"z\","
				+ "\"zoneName\":\"east\",\"dataType\":\"1\",\"ext\":\"\"}");
		assertTrue(logs(EmaSDKUser.class.toString()).contains("submitLoginGameRole"));
		post(SdkFunsType.ResetPayState, null);
		post(SdkFunsType.DoQuitSdk, null);
		// GameCenter is only logged; DoQuitSdk answers ReceiveQuitInfo(ExitByGame).
		assertTrue(logs("unity").contains("call GameCenter"));
		assertEquals("SDKEMAController.ReceiveQuitInfo(ExitByGame)", unity().get(unity().size() - 1));
		// Three messages in all means Init, GameCenter, GameInfo and ResetPayState send nothing to
		// the game.
		assertEquals(3, unity().size());
	}

	@Test
	public void everySdkCodeMapsToItsResponseIndex() {
		Robolectric.buildActivity(MainActivity.class).setup();
		// Fourteen codes go in and thirteen indexes come out: 101 gives 1, 201 to 404 in this
		// order give 3 to 11, 204 gives 12, 351 gives 13, 352 gives 14, and 999 only logs no
		// realize message.
		int[] codes = { 101, 201, 202, 300, 301, 400, 401, 402, 403, 404, 204, 351, 352, 999 };
		for (int code : codes) {
			EmaSDK.getInstance().makeCallBack(code);
		}
		// The first two lines are the channel id and response 0 sent at start-up.
		List<String> expected = new ArrayList<String>(unity().subList(0, 2));
		for (int index : new int[] { 1, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14 }) {
			expected.add("SDKEMAController.OnResponseClient(" + index + ")");
		}
		assertEquals(expected, unity());
		assertTrue(logs("unity").contains("no realize message"));
	}
}
