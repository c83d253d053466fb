/*
 * Checks that each activity starts and initialises the SDK. The test screen must show its Login
 * button, read channel 15, send only init's 100 and print the init message. The Unity activity
 * must register itself as currentActivity and send the channel id, then response 0.
 */
package cn.velrorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import cn.velrorex.framework.SDK.EmaSDK;
import cn.velrorex.sdmb.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Jobs 1 and 11: both activities start and initialise the SDK. The README's start runs this class. */
public class StartTest extends SdkTestSupport {

	@Test
	public void testScreenStartsAndInitialisesSdk() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.out is swapped during set-up to catch the init message, then restored in finally
		// and replayed so the output still appears.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		cn.velrorex.esdk.MainActivity activity;
		try {
			activity = Robolectric.buildActivity(cn.velrorex.esdk.MainActivity.class).setup().get();
		} finally {
			System.setOut(out);
		}
		out.print(printed.toString("UTF-8"));
		Button login = activity.findViewById(cn.velrorex.sdmb.bd.R.id.ema_login);
		assertEquals("Login", login.getText().toString());
		assertEquals("15", EmaSDK.getInstance().getChannelId());
		assertEquals(Arrays.asList(100), codes());
		assertTrue(printed.toString("UTF-8").contains("project监听到->初始化成功"));
		assertTrue(EmaSDK.getInstance().isFunctionSupported("login"));
	}

	@Test
	public void unityActivityStartsAndSendsChannelId() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertSame(activity, MainActivity.currentActivity);
		assertEquals(Arrays.asList("SDKEMAController.ReceiveChanelId(15)", "SDKEMAController.OnResponseClient(0)"),
				unity());
	}
}
