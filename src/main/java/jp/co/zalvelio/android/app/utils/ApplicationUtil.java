package jp.co.zalvelio.android.app.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import jp.co.zalvelio.android.app.application.DemoApp;

public class ApplicationUtil {

	/**
	 * True when the running application is built debuggable. Before the application exists it is false.
	 */
	public static boolean isDebuggable() {
		Context context = DemoApp.getContext();
		if (context == null) {
			return false;
		}
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	/**
	 * versionName of this package, or "" when the package manager does not know it.
	 */
	public static String getVersionName(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
