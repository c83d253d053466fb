/*
 * Checks the EmaSDK facade in two ways. First, lifecycle calls from both activities must reach the
 * ad page, analytics, BDGameSDK and the SDK log. Second, config is read by fixed rules: function
 * names match exactly, the debug flag is set only by the exact text TRUE, the platform type comes
 * from manifest meta-data with 1 as the default, and orientation follows the screen.
 */
package cn.velrorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import cn.velrorex.framework.SDK.EmaSDK;
import cn.velrorex.sdmb.MainActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.w3c.dom.NamedNodeMap;

/** Jobs 10 and 14: lifecycle forwarding and the facade's config rules. */
public class SdkFacadeTest extends SdkTestSupport {

	@Test
	public void lifecycleReachesAdPageAnalyticsAndSdk() {
		// The test screen logs created through onDestroy on the ad page, while analytics logs only
		// up to onPause.
		Robolectric.buildActivity(cn.velrorex.esdk.MainActivity.class).setup().pause().stop().destroy();
		assertEquals(Arrays.asList("created", "onResume", "onPause", "onStop", "onDestroy"), logs("ActivityAdPage"));
		assertEquals(Arrays.asList("created", "onResume", "onPause"), logs("ActivityAnalytics"));
		assertTrue(logs("BDGameSDK").contains("destroy"));

		ActivityController<MainActivity> unity = Robolectric.buildActivity(MainActivity.class).setup();
		// The Unity activity also goes through restart, a new intent and an activity result, and
		// each of these must show in EmaSDK's log.
		unity.pause().stop().restart().start().resume().newIntent(new Intent());
		shadowOf(unity.get()).callOnActivityResult(1, 0, null);
		unity.pause().stop().destroy();
		assertTrue(logs(EmaSDK.class.toString()).containsAll(Arrays.asList("onStart", "onResume", "onPause",
				"onStop", "onRestart", "onNewIntent", "onActivityResult", "onDestory")));
		// Ad page entries 5 to 12 belong to the Unity activity; restart adds a second onResume,
		// onPause and onStop but no second created.
		assertEquals(Arrays.asList("created", "onResume", "onPause", "onStop", "onResume", "onPause", "onStop",
				"onDestroy"), logs("ActivityAdPage").subList(5, 13));
	}

	@Test
	public void configRulesAndGates() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		EmaSDK sdk = EmaSDK.getInstance();
		// Names match case-sensitively and in full: onStop is supported, Stop is not, and
		// RetrievePassword is absent from this config.
		assertTrue(sdk.isFunctionSupported("onStop"));
		assertFalse(sdk.isFunctionSupported("Stop"));
		assertFalse(sdk.isFunctionSupported("RetrievePassword"));

		NamedNodeMap config = (NamedNodeMap) field(EmaSDK.class, "mNodeMap").get(sdk);
		assertFalse(sdk.getIsDebugMode());
		config.getNamedItem("BDDebugMode").setNodeValue("TRUE");
		assertTrue(sdk.getIsDebugMode());
		// True in mixed case counts as false.
		config.getNamedItem("BDDebugMode").setNodeValue("True");
		assertFalse(sdk.getIsDebugMode());

		assertEquals("1", sdk.getBDPlatformType());
		Application app = RuntimeEnvironment.getApplication();
		Bundle metaData = new Bundle();
		metaData.putString("BDPlatformType", "7");
		// Replaces the package's meta-data, so the next read sees 7; removing the key falls back
		// to 1.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
		assertEquals("7", sdk.getBDPlatformType());
		metaData.remove("BDPlatformType");
		assertEquals("1", sdk.getBDPlatformType());

		assertFalse(sdk.getIsLandScape());
		sdk.finish();
		// Idling the main looper lets finish's work run before the last BDGameSDK line is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("closeFloatView", logs("BDGameSDK").get(logs("BDGameSDK").size() - 1));
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapeScreenIsSeen() {
		Robolectric.buildActivity(MainActivity.class).setup();
		assertTrue(EmaSDK.getInstance().getIsLandScape());
		assertTrue(logs("BDGameSDK").contains("init appId=6172394 orientation=LANDSCAPE"));
	}
}
