package cn.velrorex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Log;

import cn.velrorex.framework.SDK.EmaSDK;
import cn.velrorex.framework.SDK.EmaSDKIAP;
import cn.velrorex.framework.SDK.EmaSDKUser;

import com.baidu.gamesdk.BDGameSDK;

import ema.server.EmaServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Shared set-up of the tests: the EMA server stand-in, fresh SDK singletons and stand-in answers, and log readers. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestSupport {
	protected static final String APP_ID = "10001";
	protected static final String CHANNEL_ID = "15";
	protected static final String APP_KEY = "ema-demo-app-key";

	protected EmaServer server;

	@Before
	public void resetSdk() throws Exception {
		setStatic(EmaSDK.class, "mInstance", null);
		setStatic(EmaSDKUser.class, "mInstance", null);
		setStatic(EmaSDKIAP.class, "mInstance", null);
		setStatic(BDGameSDK.class, "loginAnswer", 0);
		setStatic(BDGameSDK.class, "payAnswer", -31);
		BDGameSDK.logout();
		server = EmaServer.start(APP_ID, CHANNEL_ID, APP_KEY);
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	protected static cn.velrorex.esdk.MainActivity launchScreen() {
		return Robolectric.buildActivity(cn.velrorex.esdk.MainActivity.class).setup().get();
	}

	/** Starts the test screen, presses Login and waits for the given code. */
	protected static cn.velrorex.esdk.MainActivity loggedIn(int code) throws Exception {
		cn.velrorex.esdk.MainActivity activity = launchScreen();
		click(activity, cn.velrorex.sdmb.bd.R.id.ema_login);
		waitFor(sent(code));
		return activity;
	}

	/** Clicks a test-screen button, found by its id in cn.velrorex.sdmb.bd.R.id. */
	protected static void click(android.app.Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A private field of the SDK or a stand-in, opened for reading and writing. */
	protected static Field field(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
		field(type, name).set(null, value);
	}

	/** Runs the main looper until the condition holds; background HTTP answers arrive meanwhile. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			Thread.sleep(20);
		}
	}

	/** The messages of one log tag, in order. */
	protected static List<String> logs(String tag) {
		List<String> result = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			result.add(item.msg);
		}
		return result;
	}

	/** The codes that EmaSDK.makeCallBack has sent, in order. */
	protected static List<Integer> codes() {
		List<Integer> result = new ArrayList<Integer>();
		for (String msg : logs(EmaSDK.class.toString())) {
			if (msg.startsWith("call back_____code__:")) {
				result.add(Integer.valueOf(msg.substring("call back_____code__:".length())));
			}
		}
		return result;
	}

	/** What the game has received through UnityPlayer.UnitySendMessage. */
	protected static List<String> unity() {
		return logs("Unity");
	}

	protected static Callable<Boolean> sent(final int code) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return codes().contains(code);
			}
		};
	}
}
