/*
 * Hands a JSON result to a page function by loading javascript:NAME(json) into the web view, and
 * posts to the main thread when called from another thread.
 */
package phone.dial.api;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

/**
 * 把路由 action 的结果交回页面: 在主线程执行 javascript:NAME(result)
 */
public class DIALBridgeCallback {

	private final WebView mWebView;

	private final String mJsFuncName;

	public DIALBridgeCallback(WebView webView, String jsFuncName) {
		mWebView = webView;
		mJsFuncName = jsFuncName;
	}

	public void callback(final String json) {
		// A null or empty name means the page asked for no answer, so nothing runs.
		if (mJsFuncName == null || mJsFuncName.length() == 0) {
			return;
		}
		Runnable call = new Runnable() {
			@Override
			public void run() {
				// The JSON goes in unchanged: for the name "cb" and {"a":1} this loads
				// javascript:cb({"a":1}).
				mWebView.loadUrl("javascript:" + mJsFuncName + "(" + json + ")");
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			call.run();
		} else {
			new Handler(Looper.getMainLooper()).post(call);
		}
	}
}
