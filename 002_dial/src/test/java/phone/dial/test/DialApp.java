/*
 * Starts the test app's main activity the way Android would and prints its view tree twice. A
 * local config server is started first with a latch of one. The screen is printed, the latch is
 * counted down, and the test waits for cache initialisation before printing again. The server is
 * then stopped.
 */
package phone.dial.test;

import com.sun.net.httpserver.HttpServer;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the DIAL test app (TestMainActivity) as Android would and prints its screen. See README. */
@RunWith(RobolectricTestRunner.class)
public class DialApp {

	@Test
	public void start() throws Exception {
		// Handed to the server and counted down only after the first print, so that print is taken
		// before the latch opens.
		CountDownLatch served = new CountDownLatch(1);
		HttpServer server = StartSupport.startConfigServer(served);
		TestMainActivity main = Robolectric.buildActivity(TestMainActivity.class).setup().get();
		System.out.print("TestMainActivity, at start:\n" + StartSupport.screen(main.findViewById(android.R.id.content), "  "));
		served.countDown();
		StartSupport.awaitCacheInit();
		System.out.print("TestMainActivity, once cache init is done:\n" + StartSupport.screen(main.findViewById(android.R.id.content), "  "));
		// Stops with no delay, since nothing is waiting on the server any more.
		server.stop(0);
	}
}
