/*
 * Robolectric tests for the hybrid controller and fragment core. The base class opens a test
 * controller on a cached page, and each test drives the web view as a page would. It follows
 * links, sends bridge calls, drags the page and presses back, then reads the result from the
 * loaded url, view visibility or the started activities. The fragment's root view holds the nav
 * bar at index 0, the pull-to-refresh header at 1 and the web view at 2.
 */
package phone.dial.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import phone.dial.api.DIALHybridController;
import phone.dial.api.DIALHybridFragment;
import phone.dial.api.DIALIntent;
import phone.dial.util.FileUtil;

public class HybridCoreTest extends HybridTestBase {

	@Test
	public void opensTheSubclassFragmentOnTheIntentUrlFromTheCache() {
		assertEquals("file://" + FileUtil.getAppDir(activity) + "/test_main.html", webView.getUrl());
	}

	@Test
	public void aPlainControllerOpensItsOwnFragmentAndKeepsOneAfterARecreate() {
		// Uses the plain controller class, not the test subclass, to check the default fragment it
		// creates.
		ActivityController<DIALHybridController> controller = Robolectric.buildActivity(DIALHybridController.class, new DIALIntent(
				RuntimeEnvironment.getApplication(), DIALHybridController.class, "https://127.0.0.1/a.html")).setup();
		DIALHybridFragment root = (DIALHybridFragment) controller.get().getFragmentManager().getFragments().get(0);
		assertEquals(DIALHybridFragment.class, root.getClass());
		assertEquals("https://127.0.0.1/a.html", shadowOf((WebView) part(root, 2)).getLastLoadedUrl());
		// After recreate the fragment manager still holds exactly one fragment, with the same url;
		// a restore that adds a second fragment would fail the size check.
		List<Fragment> fragments = controller.recreate().get().getFragmentManager().getFragments();
		assertEquals(1, fragments.size());
		assertEquals("https://127.0.0.1/a.html", ((DIALHybridFragment) fragments.get(0)).getUrl());
	}

	@Test
	public void followsNativeTelAndHttpLinks() {
		// "native:" followed by a class name starts that activity.
		follow("native:phone.dial.test.TestNativeActivity");
		assertEquals(TestNativeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// A class that does not exist starts nothing. getNextStartedActivity removes each intent
		// it returns, so the ACTION_DIAL check below would fail if this line had queued one.
		follow("native:phone.dial.test.Missing");
		follow("tel:10086");
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:10086", dial.getDataString());
		// An http link is loaded by the web view itself, so it becomes the last loaded url.
		assertEquals("http://127.0.0.1/next.html", follow("http://127.0.0.1/next.html"));
	}

	@Test
	public void bridgeAnswersTheNamedPageFunctionAndIgnoresWhatItCannotRoute() throws Exception {
		String page = webView.getUrl();
		// An unknown action, an unknown chain, a call without a callback name and a bridge url
		// without a query all leave the page url unchanged.
		assertEquals(page, call("local", "{\"routerAction\":\"nope\",\"callback\":\"cb\"}"));
		assertEquals(page, call("nochain", "{\"routerAction\":\"dateTimeAction\",\"callback\":\"cb\"}"));
		assertEquals(page, call("local", "{\"routerAction\":\"dateTimeAction\"}"));
		assertEquals(page, follow("dialhybrid://local"));
		// A valid call answers by loading "javascript:cb(...)" with the JSON result.
		assertTrue(call("local", "{\"routerAction\":\"dateTimeAction\",\"callback\":\"cb\"}").startsWith("javascript:cb({\"year\":"));
	}

	@Test
	public void navBarShowsItsButtonsAndCallsBack() throws Exception {
		ViewGroup bar = (ViewGroup) part(fragment, 0);
		// The nav bar stays hidden until the page configures it.
		assertEquals(View.GONE, bar.getVisibility());
		call("local", "{\"routerAction\":\"navBarAction\",\"title\":\"T\",\"rightText\":\"R\",\"callback\":\"cb\"}");
		assertEquals(View.VISIBLE, bar.getVisibility());
		// With no leftText, the left button (child 0) stays GONE while the title (child 1) shows
		// "T".
		assertEquals(View.GONE, bar.getChildAt(0).getVisibility());
		assertEquals("T", ((TextView) bar.getChildAt(1)).getText().toString());
		// The right button (child 2) answers clickBtn 1.
		bar.getChildAt(2).performClick();
		assertEquals("javascript:cb({\"clickBtn\":1})", shadowOf(webView).getLastLoadedUrl());
		// Sent without a callback, the left button falls back to finishing the activity.
		call("local", "{\"routerAction\":\"navBarAction\",\"leftText\":\"Back\"}");
		bar.getChildAt(0).performClick();
		assertTrue(activity.isFinishing());
		call("local", "{\"routerAction\":\"navBarAction\",\"hidden\":1}");
		assertEquals(View.GONE, bar.getVisibility());
	}

	@Test
	public void pullToRefreshFromTheTopAndTheBottom() throws Exception {
		// The header's icon is child 0 and its text is child 1.
		ViewGroup header = (ViewGroup) part(fragment, 1);
		TextView title = (TextView) header.getChildAt(1);
		// Mode 1 handles only pull-down from the top. Dragging from 100 to 500, a 400 px pull,
		// shows "Release to refresh", and releasing starts the refresh with dirction 1.
		call("local", "{\"routerAction\":\"pullRefreshAction\",\"mode\":1,\"callback\":\"cb\"}");
		drag(100, 500, false);
		assertEquals(View.VISIBLE, header.getVisibility());
		assertEquals("Release to refresh", title.getText().toString());
		drag(500, 500, true);
		assertEquals("Refreshing…", title.getText().toString());
		assertEquals(R.drawable.default_ptr_rotate, shadowOf(((ImageView) header.getChildAt(0)).getDrawable()).getCreatedFromResId());
		assertEquals("javascript:cb({\"dirction\":1})", shadowOf(webView).getLastLoadedUrl());
		// complete:1 ends the refresh and hides the header.
		call("local", "{\"routerAction\":\"pullRefreshAction\",\"complete\":1}");
		assertEquals(View.GONE, header.getVisibility());
		// Under mode 1 an upward drag shows nothing.
		drag(500, 100, true);
		assertEquals(View.GONE, header.getVisibility());

		// Mode 3 handles both directions.
		call("local", "{\"routerAction\":\"pullRefreshAction\",\"mode\":3,\"callback\":\"cb\"}");
		// A 50 px pull is too short: the header only shows "Pull down to refresh", and releasing
		// there hides it without a callback.
		drag(500, 450, false);
		assertEquals("Pull down to refresh", title.getText().toString());
		drag(450, 450, true);
		assertEquals(View.GONE, header.getVisibility());
		// A 400 px upward drag offers load more; releasing answers dirction 2.
		drag(500, 100, false);
		assertEquals("Release to load more", title.getText().toString());
		drag(100, 100, true);
		assertEquals("javascript:cb({\"dirction\":2})", shadowOf(webView).getLastLoadedUrl());
		call("local", "{\"routerAction\":\"pullRefreshAction\",\"complete\":1}");
		// nodata:1 turns load more off, so the same upward drag and release keep the header
		// hidden.
		call("local", "{\"routerAction\":\"pullRefreshAction\",\"nodata\":1}");
		drag(500, 100, true);
		assertEquals(View.GONE, header.getVisibility());
	}

	@Test
	public void backRunsTheJsEventThenHistoryThenFinishes() {
		// A fragment given a JS back event calls it with its arguments, here onBack('a','b'),
		// instead of going back.
		TestHybridFragment withEvent = new TestHybridFragment("http://127.0.0.1/", "onBack", new String[] {"a", "b"});
		activity.getFragmentManager().beginTransaction().add(withEvent, null).commitNow();
		withEvent.onBackPressed();
		assertEquals("javascript:onBack('a','b')", shadowOf(withEvent.mWebView).getLastLoadedUrl());

		// While the web view has history, back calls goBack once and keeps the activity open; with
		// no history left, back finishes it.
		shadowOf(webView).setCanGoBack(true);
		activity.onBackPressed();
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
		assertFalse(activity.isFinishing());
		shadowOf(webView).setCanGoBack(false);
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void actionsAreReleasedWhenTheFragmentIsDestroyed() throws Exception {
		// gpsAction registers one location listener; destroying the controller must remove it,
		// which shows pending actions are released with the fragment.
		LocationManager lm = (LocationManager) activity.getSystemService(LocationManager.class);
		call("local", "{\"routerAction\":\"gpsAction\",\"callback\":\"cb\"}");
		assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());
		controller.pause().stop().destroy();
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
	}

	/**
	 * Child of the fragment's root view: 0 nav bar, 1 header, 2 web view.
	 */
	private static View part(DIALHybridFragment f, int index) {
		return ((ViewGroup) f.getView()).getChildAt(index);
	}

	/** A finger put down at fromY and moved to toY, lifted when release is true. */
	private void drag(float fromY, float toY, boolean release) {
		// All events share one timestamp; only the touch positions matter to these checks.
		long t = SystemClock.uptimeMillis();
		// With equal positions no down or move is sent, so drag(450, 450, true) only lifts the
		// finger where the previous drag left it.
		if (fromY != toY) {
			webView.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
			webView.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, toY, 0));
		}
		if (release) {
			webView.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, toY, 0));
		}
	}
}
