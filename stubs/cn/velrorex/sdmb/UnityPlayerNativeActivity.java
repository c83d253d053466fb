/* Stand-in for the activity that Unity's Android export generates (the engine is not rebuilt here). */
package cn.velrorex.sdmb;

import android.app.Activity;

public class UnityPlayerNativeActivity extends Activity {
}
