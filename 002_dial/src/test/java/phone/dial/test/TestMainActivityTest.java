/*
 * Two start-up tests of TestMainActivity against the config server from StartSupport. With a
 * served package, the button turns clickable only after the package is fetched and unzipped into
 * the app folder; it then opens the cached page, whose native: links start a native activity. With
 * no server, the button never turns clickable.
 */
package phone.dial.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import phone.dial.api.DIALIntent;
import phone.dial.util.FileUtil;

@RunWith(RobolectricTestRunner.class)
public class TestMainActivityTest {

	@Test
	public void buttonOpensTheCachedPageOnceThePackageIsServed() throws Exception {
		// The latch holds back the server's answer, so the button can be checked as unclickable
		// before any package arrives.
		CountDownLatch served = new CountDownLatch(1);
		HttpServer server = StartSupport.startConfigServer(served);
		TestMainActivity main = Robolectric.buildActivity(TestMainActivity.class).setup().get();
		View button = main.findViewById(R.id.test_main_btn);
		assertFalse(button.isClickable());
		served.countDown();
		// This joins the fetch thread and then idles the main looper, so whatever the fetch posted
		// takes effect before the checks.
		StartSupport.awaitCacheInit();
		server.stop(0);
		assertTrue(button.isClickable());
		assertTrue(new File(FileUtil.getAppDir(main), "test_main.html").isFile());

		button.performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals("hybrid:test_main.html", open.getStringExtra(DIALIntent.DIAL_URL));
		TestHybridController page = Robolectric.buildActivity(TestHybridController.class, open).setup().get();
		TestHybridFragment fragment = (TestHybridFragment) page.getFragmentManager().getFragments().get(0);
		assertEquals("file://" + FileUtil.getAppDir(main) + "/test_main.html", fragment.mWebView.getUrl());
		shadowOf(fragment.mWebView).getWebViewClient().shouldOverrideUrlLoading(fragment.mWebView, "native:phone.dial.test.TestNativeActivity");
		assertEquals(TestNativeActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void buttonStaysUnclickableWithNoServer() throws Exception {
		// This points the fetch at a loopback port expected to refuse connections, so the fetch
		// fails.
		System.setProperty("zippackage.server", "http://127.0.0.1:1");
		TestMainActivity main = Robolectric.buildActivity(TestMainActivity.class).setup().get();
		StartSupport.awaitCacheInit();
		assertFalse(main.findViewById(R.id.test_main_btn).isClickable());
	}
}
