/*
 * Drives the activation step that sits between login and being signed in. Each test starts with an
 * installed archive that holds the activate entry, presses Login on the test screen and works the
 * dialog that appears. The helpers find that dialog, press its buttons and read its code field.
 * The tests then check toast text, whether the dialog still shows, the login state and the
 * callback codes recorded by the support class.
 */
package cn.velrorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.provider.Settings;
import android.widget.EditText;

import cn.velrorex.esdk.MainActivity;
import cn.velrorex.framework.SDK.EmaSDK;
import cn.velrorex.framework.SDK.EmaSDKUser;
import cn.velrorex.framework.activate.EmaActivateView;
import cn.velrorex.sdmb.bd.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.NamedNodeMap;

/** Job 9: an APK marked with META-INF/activate asks the activation server stand-in after login. */
public class ActivationTest extends SdkTestSupport {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Plays the installed APK that carries META-INF/activate. */
	@Before
	public void installActivationMarkedApk() throws Exception {
		// The archive only needs the entry name; it holds no bytes and no other entries.
		File apk = folder.newFile("app.apk");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
		zip.putNextEntry(new ZipEntry("META-INF/activate"));
		zip.close();
		// Pointing sourceDir at this file makes the app's package path resolve to the new archive
		// for the whole test.
		RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = apk.getPath();
	}

	private Dialog activationDialog(MainActivity activity) throws Exception {
		click(activity, R.id.ema_login);
		// The dialog appears only after the login answer comes back on a background thread, so the
		// test polls instead of reading the latest dialog at once.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof EmaActivateView);
		return ShadowDialog.getLatestDialog();
	}

	private static void press(Dialog dialog, int button) {
		dialog.findViewById(button).performClick();
	}

	private static EditText codeField(Dialog dialog) {
		// This id lives in the cn.velrorex.sdmb R class, not the bd R class that holds the screen
		// buttons.
		return dialog.findViewById(cn.velrorex.sdmb.R.id.ema_activate_edt_content);
	}

	@Test
	public void newUserActivatesWithIssuedCode() throws Exception {
		// A fixed ANDROID_ID lets the test later find device_name=device-42 among the parameters
		// that UCommUtil logged.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "device-42");
		MainActivity activity = launchScreen();
		Dialog dialog = activationDialog(activity);
		assertTrue(dialog.isShowing());
		// The dialog cannot be cancelled, and the user stays logged out while it is open.
		assertFalse(shadowOf(dialog).isCancelable());
		assertFalse(EmaSDKUser.getInstance().isLogin());

		press(dialog, cn.velrorex.sdmb.R.id.ema_activate_btn_get_code);
		// Getting a code fills the field asynchronously, so the test waits for text before it
		// confirms.
		waitFor(() -> codeField(dialog).getText().length() > 0);
		press(dialog, cn.velrorex.sdmb.R.id.ema_activate_btn_sure);
		waitFor(sent(200));
		assertEquals("账号激活成功", ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isShowing());
		assertTrue(EmaSDKUser.getInstance().isLogin());
		assertTrue(logs("UCommUtil").contains("device_name=device-42"));

		click(activity, R.id.ema_login);
		// A second Login must report 200 again, which means the last 200 in the code list comes
		// after the first one.
		waitFor(() -> codes().lastIndexOf(200) > codes().indexOf(200));
		// No new dialog is raised, so the device now counts as activated.
		assertEquals(dialog, ShadowDialog.getLatestDialog());
	}

	@Test
	public void emptyOrWrongCodeKeepsDialogOpen() throws Exception {
		Dialog dialog = activationDialog(launchScreen());
		press(dialog, cn.velrorex.sdmb.R.id.ema_activate_btn_sure);
		// Confirming with nothing typed gives the empty-code toast.
		waitFor(() -> "激活码不能为空".equals(ShadowToast.getTextOfLatestToast()));

		// A code the server never issued is rejected, and the dialog stays open with the user
		// logged out.
		codeField(dialog).setText("not-issued");
		press(dialog, cn.velrorex.sdmb.R.id.ema_activate_btn_sure);
		waitFor(() -> "激活失败，请检查激活码是否正确".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(dialog.isShowing());
		assertFalse(EmaSDKUser.getInstance().isLogin());
	}

	@Test
	public void unreachableActivationServerFailsLogin() throws Exception {
		MainActivity activity = launchScreen();
		// Rewrites the ActivateServer attribute in the singleton's parsed config after launch, so
		// the activation request goes to port 1 on the local host.
		NamedNodeMap config = (NamedNodeMap) field(EmaSDK.class, "mNodeMap").get(EmaSDK.getInstance());
		config.getNamedItem("ActivateServer").setNodeValue("http://127.0.0.1:1");
		click(activity, R.id.ema_login);
		// The failed activation request surfaces as code 201.
		waitFor(sent(201));
		assertFalse(EmaSDKUser.getInstance().isLogin());
	}
}
