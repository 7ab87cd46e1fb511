/*
 * Intent for a DIALHybridController subclass that carries the page URL under DIAL_URL, which the
 * controller reads in onCreate.
 */
package phone.dial.api;

import android.content.Context;
import android.content.Intent;

/**
 * 打开混合页面的 Intent: 指定的控制器以 url 打开页面
 */
public class DIALIntent extends Intent {

	public static final String DIAL_URL = "phone.dial.api.url";

	public DIALIntent(Context context, Class<? extends DIALHybridController> controller, String url) {
		super(context, controller);
		putExtra(DIAL_URL, url);
	}
}
