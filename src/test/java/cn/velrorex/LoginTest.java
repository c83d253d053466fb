/*
 * Covers login from the test screen against the local EMA server started by the support class.
 * Code 200 means success; 201 means verification failed or the server is gone. The login answer
 * set in BDGameSDK's static loginAnswer yields 202 or 201. An account change or a lost session
 * yields 204. Listeners held in BDGameSDK's static fields are called directly through reflection
 * to produce those events.
 */
package cn.velrorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import cn.velrorex.esdk.MainActivity;
import cn.velrorex.framework.SDK.EmaSDK;
import cn.velrorex.framework.SDK.EmaSDKUser;
import cn.velrorex.sdmb.bd.R;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.IResponse;

import ema.server.EmaServer;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2, 3, 4, 6, 7 and 8 from the test screen, against the EMA server stand-in. */
public class LoginTest extends SdkTestSupport {

	/**
	 * Clicks a user-data button and returns what it wrote into the text field, so the tests check
	 * what the screen shows.
	 */
	private String shown(MainActivity activity, int button) {
		click(activity, button);
		return ((EditText) activity.findViewById(R.id.ema_show_text)).getText().toString();
	}

	@Test
	public void loginIsVerifiedByServerAndShowsToolbar() throws Exception {
		loggedIn(200);
		// Init's 100 comes before login's 200, and no other code is sent.
		assertEquals(Arrays.asList(100, 200), codes());
		assertTrue(EmaSDKUser.getInstance().isLogin());
		assertTrue(logs("BDGameSDK").contains("showFloatView"));
		// No activation check is logged, because this archive carries no activate entry.
		assertFalse(logs(EmaSDK.class.toString()).contains("开始验证是否激活"));
	}

	@Test
	public void userDataButtonsShowTheSignedInUser() throws Exception {
		MainActivity activity = loggedIn(200);
		assertEquals("bd-local-user", shown(activity, R.id.ema_get_user_id));
		assertEquals(BDGameSDK.getLoginAccessToken(), shown(activity, R.id.ema_get_session));
		// The name button shows an empty string while the log records null; EmaBeanUserInfo offers
		// no way to set a user name.
		assertEquals("", shown(activity, R.id.ema_get_name));
		assertTrue(logs("MainActivity").contains("null"));
	}

	@Test
	public void logoutClearsTheUser() throws Exception {
		MainActivity activity = loggedIn(200);
		click(activity, R.id.ema_logout);
		assertTrue(codes().contains(300));
		assertFalse(EmaSDKUser.getInstance().isLogin());
		// After logout the id button shows empty text and the session is null.
		assertEquals("", shown(activity, R.id.ema_get_user_id));
		assertNull(EmaSDKUser.getInstance().getSession());
	}

	@Test
	public void toolbarAndPageButtonsReachTheirCalls() throws Exception {
		MainActivity activity = launchScreen();
		click(activity, R.id.ema_show_toolbar);
		click(activity, R.id.ema_hide_toolbar);
		assertEquals(Arrays.asList("init appId=6172394 orientation=PORTRAIT", "getAnnouncementInfo",
				"showFloatView", "closeFloatView"), logs("BDGameSDK"));
		click(activity, R.id.ema_game_center);
		click(activity, R.id.ema_retrieve_password);
		click(activity, R.id.ema_open_bbs);
		assertTrue(logs(EmaSDKUser.class.toString()).containsAll(
				Arrays.asList("entryGameCenter", "RetrievePassword", "OpenBBS 打开论坛")));
	}

	@Test
	public void failedVerificationOrLoginIsReported() throws Exception {
		server.stop();
		// A server started with a different app id makes verification fail, so login reports 201.
		server = EmaServer.start("another-app", CHANNEL_ID, APP_KEY);
		MainActivity activity = loggedIn(201);
		assertFalse(EmaSDKUser.getInstance().isLogin());

		server.stop();
		// With no server at all login again ends in 201; nulling the field stops stopServer from
		// stopping it a second time.
		server = null;
		click(activity, R.id.ema_login);
		// True once a second 201 appears after the first.
		waitFor(() -> codes().lastIndexOf(201) > codes().indexOf(201));
		assertFalse(EmaSDKUser.getInstance().isLogin());

		// loginAnswer -20 gives 202 and -21 gives 201, so the whole list becomes 100, 201, 201,
		// 202, 201.
		setStatic(BDGameSDK.class, "loginAnswer", -20);
		click(activity, R.id.ema_login);
		assertEquals(202, (int) codes().get(codes().size() - 1));
		setStatic(BDGameSDK.class, "loginAnswer", -21);
		click(activity, R.id.ema_login);
		assertEquals(Arrays.asList(100, 201, 201, 202, 201), codes());
	}

	@SuppressWarnings("unchecked")
	private static void fire(String listener, int resultCode) throws Exception {
		((IResponse<Void>) field(BDGameSDK.class, listener).get(null)).onResponse(resultCode, "", null);
	}

	@Test
	public void accountSwitchFromFloatViewIsHandled() throws Exception {
		loggedIn(200);
		fire("changeAccountListener", 0);
		waitFor(() -> codes().size() == 4);
		// Result 0 sends 204 and then a fresh login's 200, so the list grows from two entries to
		// four.
		assertEquals(Arrays.asList(100, 200, 204, 200), codes());
		fire("changeAccountListener", -20);
		assertTrue(EmaSDKUser.getInstance().isLogin());
		fire("changeAccountListener", -21);
		// Answer -20 adds 204 then 202 and keeps the user signed in; -21 adds 204 then 201 and
		// clears both the login and the session.
		assertEquals(Arrays.asList(100, 200, 204, 200, 204, 202, 204, 201), codes());
		assertFalse(EmaSDKUser.getInstance().isLogin());
		assertNull(EmaSDKUser.getInstance().getSession());
	}

	@Test
	public void lostSessionLogsInAgain() throws Exception {
		loggedIn(200);
		String oldToken = BDGameSDK.getLoginAccessToken();
		// An invalid session sends 204, shows the toast and logs in again with a token that
		// differs from the old one.
		fire("sessionInvalidListener", 0);
		waitFor(() -> codes().size() == 4);
		assertEquals(Arrays.asList(100, 200, 204, 200), codes());
		assertEquals("会话失效，请重新登录", ShadowToast.getTextOfLatestToast());
		assertFalse(oldToken.equals(EmaSDKUser.getInstance().getSession()));
	}
}
