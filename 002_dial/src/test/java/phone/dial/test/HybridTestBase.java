package phone.dial.test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import java.net.URLEncoder;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import phone.dial.api.DIALIntent;

/** Opens the test app's controller on hybrid:test_main.html, as TestMainActivity's button does. */
@RunWith(RobolectricTestRunner.class)
public abstract class HybridTestBase {
	/**
	 * Rebuilt before every test, so state never carries across tests.
	 */
	protected ActivityController<TestHybridController> controller;
	protected TestHybridController activity;
	protected TestHybridFragment fragment;
	protected WebView webView;

	@Before
	public void openController() {
		controller = Robolectric.buildActivity(TestHybridController.class,
				new DIALIntent(RuntimeEnvironment.getApplication(), TestHybridController.class, "hybrid:test_main.html")).setup();
		activity = controller.get();
		fragment = (TestHybridFragment) activity.getFragmentManager().getFragments().get(0);
		webView = fragment.mWebView;
	}

	/** Follows a link as the page would, and returns the last url that the web view loaded. */
	protected String follow(String url) {
		// Goes through the WebViewClient as a tapped link would, then idles so posted work runs.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
		idle();
		return shadowOf(webView).getLastLoadedUrl();
	}

	/** Sends a bridge call {routerAction, callback:"cb", ...json} on a chain; returns what reached the page. */
	protected String call(String chain, String json) throws Exception {
		return follow("dialhybrid://" + chain + "?" + URLEncoder.encode(json, "UTF-8"));
	}

	/** Clears the page, sends {routerAction:action, callback:'cb', more} on a chain; returns what reached cb, or null. */
	protected JSONObject act(String chain, String action, String more) throws Exception {
		// Loading about:blank first keeps an earlier answer from being read as this one.
		webView.loadUrl("about:blank");
		call(chain, "{routerAction:'" + action + "',callback:'cb'" + (more.isEmpty() ? "" : "," + more) + "}");
		return answer();
	}

	/** The JSON that the last loaded url handed to cb, or null. */
	protected JSONObject answer() throws Exception {
		String url = shadowOf(webView).getLastLoadedUrl();
		// 14 is the length of "javascript:cb(". The trailing ")" is cut as well, leaving only the
		// JSON.
		return url.startsWith("javascript:cb(") ? new JSONObject(url.substring(14, url.length() - 1)) : null;
	}

	/** Idles the main looper until an answer reaches cb, for at most 10 s. */
	protected JSONObject await() throws Exception {
		// Polls every 20 ms. After 10 s it returns whatever is there, possibly null.
		for (long end = System.currentTimeMillis() + 10000; answer() == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
			idle();
		}
		return answer();
	}

	/** Compares JSON written with single quotes. */
	protected static void assertJson(String expected, Object actual) {
		// Every single quote becomes a double quote, so expected text cannot hold a literal
		// apostrophe.
		assertEquals(expected.replace('\'', '"'), String.valueOf(actual));
	}

	protected static void idle() {
		// Runs only tasks already due on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
