/*
 * Resolves resource names to ids at run time in the running app's package, so the SDK finds its
 * layouts by name; getLayout inflates whatever id getIdentifier finds.
 */
package cn.velrorex.framework.activate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Looks up the SDK's resources by name in the host application's package.
 */
public class ResourceManager {
	private Context mContext;

	private ResourceManager(Context context) {
		mContext = context;
	}

	public static ResourceManager getInstance(Context context) {
		return new ResourceManager(context);
	}

	public View getLayout(String name) {
		return LayoutInflater.from(mContext).inflate(getIdentifier(name, "layout"), null);
	}

	/**
	 * Android returns 0 for a name and type it cannot find, and inflating id 0 then throws.
	 */
	public int getIdentifier(String name, String type) {
		return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
	}
}
