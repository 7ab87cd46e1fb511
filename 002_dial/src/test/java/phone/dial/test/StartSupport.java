package phone.dial.test;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsavo.zippackage.server.ConfigServer;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.concurrent.CountDownLatch;

/** The host's part of a start: the config-server stand-in on loopback, and the wait for cache init. */
final class StartSupport {

	/** Starts the stand-in on a free loopback port and points zippackage.server at it; it answers once gate opens. */
	static HttpServer startConfigServer(final CountDownLatch gate) throws Exception {
		// The data path is relative to the working directory, so tests must run from the module
		// folder.
		HttpServer server = ConfigServer.create(0, new File("../stubs/data"));
		// Each exchange runs on its own thread, held until gate opens. An interrupt drops the
		// request unanswered.
		server.setExecutor(task -> new Thread(() -> {
			try {
				gate.await();
			} catch (InterruptedException e) {
				return;
			}
			task.run();
		}).start());
		server.start();
		// CacheInit keeps the path and query of CACHE_CONFIG_URL and swaps in only this protocol,
		// host and port.
		System.setProperty("zippackage.server", "http://127.0.0.1:" + server.getAddress().getPort());
		return server;
	}

	/** Waits for the cache-init fetch to end, then delivers what it posted to the main thread. */
	static void awaitCacheInit() throws InterruptedException {
		// Found by name. If that thread has already ended, nothing waits. Each join is capped at
		// 20 seconds.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().equals("zippackage-init")) {
				t.join(20000);
			}
		}
		// Runs the completion broadcast that CacheInit sent, which the main looper delivers.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** One line a view: its class, its text, and whether it shows and can be clicked. */
	static String screen(View v, String indent) {
		StringBuilder out = new StringBuilder(indent).append(v.getClass().getSimpleName());
		if (v instanceof TextView) {
			out.append(" \"").append(((TextView) v).getText()).append('"');
		}
		// INVISIBLE and GONE both print as hidden.
		out.append(v.getVisibility() == View.VISIBLE ? " visible" : " hidden");
		out.append(v.isClickable() ? " clickable" : " not clickable").append('\n');
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.append(screen(((ViewGroup) v).getChildAt(i), indent + "  "));
			}
		}
		return out.toString();
	}
}
