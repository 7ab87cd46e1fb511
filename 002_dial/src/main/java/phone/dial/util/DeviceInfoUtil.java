/*
 * Static helpers that report the OS release, the SDK level, the status bar height and the screen
 * size.
 */
package phone.dial.util;

import android.app.Activity;
import android.graphics.Point;
import android.os.Build;

/**
 * 设备信息工具类
 */
public class DeviceInfoUtil {

	public static String getSystem() {
		return "Android " + Build.VERSION.RELEASE;
	}

	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * 状态栏高度, px
	 */
	public static int getStatusBar(Activity activity) {
		// getIdentifier returns 0 when the platform has no such dimen, and then the height falls
		// back to 0.
		int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
	}

	public static Point getScreenSize(Activity activity) {
		Point point = new Point();
		// Display.getSize reports the size available to the app, which can exclude system bars
		// such as the navigation bar.
		activity.getWindowManager().getDefaultDisplay().getSize(point);
		return point;
	}
}
