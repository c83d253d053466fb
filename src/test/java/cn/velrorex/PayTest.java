/*
 * Exercises pay: the SDK fetches an order from the local EMA server, then hands it to BDGameSDK.
 * BDGameSDK's answer is chosen through its static payAnswer field and turned into a pay code. The
 * support class sets payAnswer to -31 before each test, which reports 401.
 */
package cn.velrorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.velrorex.esdk.MainActivity;
import cn.velrorex.framework.SDK.EmaSDKIAP;
import cn.velrorex.sdmb.bd.R;

import com.baidu.gamesdk.BDGameSDK;

import ema.server.EmaServer;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 5: a signed order from the EMA server stand-in, then the billing stand-in. */
public class PayTest extends SdkTestSupport {

	/**
	 * Notes how many codes exist, clicks Pay and returns the first code that arrives after that
	 * point, so the earlier login codes are skipped.
	 */
	private int pay(MainActivity activity) throws Exception {
		final int before = codes().size();
		click(activity, R.id.ema_pay);
		waitFor(() -> codes().size() > before);
		return codes().get(before);
	}

	@Test
	public void payGetsOrderFromServerAndReportsUnpaid() throws Exception {
		MainActivity activity = loggedIn(200);
		assertEquals(401, pay(activity));
		String orderId = EmaSDKIAP.getInstance().getOrderId();
		// The fourth BDGameSDK line is the pay request; it carries the order id just issued, 100
		// cents, ratio 10 and the EXT text.
		assertEquals("pay order=" + orderId + " product=测试 cents=100 ratio=10 ext=EmaSDK测试商品",
				logs("BDGameSDK").get(3));
	}

	@Test
	public void payBeforeLoginSendsNothing() throws Exception {
		MainActivity activity = launchScreen();
		click(activity, R.id.ema_pay);
		assertEquals("未登录", ShadowToast.getTextOfLatestToast());
		// Without login, Pay only toasts: no code follows init's 100 and no order id is stored.
		assertEquals(Arrays.asList(100), codes());
		assertNull(EmaSDKIAP.getInstance().getOrderId());
	}

	@Test
	public void billingAnswersMapToPayCodesWithANewOrderEach() throws Exception {
		MainActivity activity = loggedIn(200);
		setStatic(BDGameSDK.class, "payAnswer", 0);
		assertEquals(400, pay(activity));
		String firstOrder = EmaSDKIAP.getInstance().getOrderId();
		setStatic(BDGameSDK.class, "payAnswer", -30);
		assertEquals(402, pay(activity));
		setStatic(BDGameSDK.class, "payAnswer", -32);
		assertEquals(403, pay(activity));
		// Each payment gets a fresh order id from the server.
		assertNotEquals(firstOrder, EmaSDKIAP.getInstance().getOrderId());
	}

	@Test
	public void orderRefusedOrUnansweredFailsWithoutPayment() throws Exception {
		MainActivity activity = loggedIn(200);
		server.stop();
		// A server started with a different key refuses the order; pay logs the failure and
		// reports 401.
		server = EmaServer.start(APP_ID, CHANNEL_ID, "another-key");
		assertEquals(401, pay(activity));
		assertTrue(logs(EmaSDKIAP.class.toString()).contains("订单号获取失败！"));
		server.stop();
		server = null;
		assertEquals(401, pay(activity));
		// With no server, no order id is kept, and BDGameSDK never logs a pay line.
		assertNull(EmaSDKIAP.getInstance().getOrderId());
		assertEquals(Arrays.asList(100, 200, 401, 401), codes());
		assertFalse(logs("BDGameSDK").toString().contains("pay "));
	}

	@Test
	public void signKeepsLeadingZeros() throws Exception {
		launchScreen();
		Method getSign = EmaSDKIAP.class.getDeclaredMethod("getSign", String.class);
		getSign.setAccessible(true);
		// Signs 4096 different inputs and requires each sign to be exactly 32 characters, so
		// leading zeros are never dropped.
		for (int i = 0; i < 4096; i++) {
			assertEquals(32, ((String) getSign.invoke(EmaSDKIAP.getInstance(), "order" + i)).length());
		}
	}
}
