package cn.velrorex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Log;

import cn.velrorex.framework.SDK.EmaSDK;
import cn.velrorex.framework.SDK.EmaSDKIAP;
import cn.velrorex.framework.SDK.EmaSDKUser;

import com.baidu.gamesdk.BDGameSDK;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Shared set-up of the tests: fresh SDK singletons and stand-in answers, and log readers. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestSupport {

	@Before
	public void resetSdk() throws Exception {
		setStatic(EmaSDK.class, "mInstance", null);
		setStatic(EmaSDKUser.class, "mInstance", null);
		setStatic(EmaSDKIAP.class, "mInstance", null);
		setStatic(BDGameSDK.class, "loginAnswer", 0);
		setStatic(BDGameSDK.class, "payAnswer", -31);
		BDGameSDK.logout();
	}

	protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	protected static Object getStatic(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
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
