package phone.dial.test;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The network chain, against a loopback server: /obj, /arr, /txt and /bin answer 200, any other path 500 "oops". */
public class NetworkActionsTest extends HybridTestBase {
	private static final Map<String, String> BODIES =
			Map.of("/obj", "{\"a\":1}", "/arr", "[1,2]", "/txt", "hi", "/bin", "\u0001\u0002bytes");
	private HttpServer server;
	private String url;
	/** The last request: method, query, content type, then the body. */
	private volatile String request;

	@Before
	public void serve() throws Exception {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			request = exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " "
					+ exchange.getRequestHeaders().getFirst("Content-Type") + "\n"
					+ new String(exchange.getRequestBody().readAllBytes(), UTF_8);
			byte[] body = BODIES.getOrDefault(path, "oops").getBytes(UTF_8);
			exchange.getResponseHeaders().set("Content-Type", path.equals("/bin") ? "application/octet-stream" : "text/plain");
			exchange.sendResponseHeaders(BODIES.containsKey(path) ? 200 : 500, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	/** Sends a network call that answers later, and waits for its answer. */
	private JSONObject later(String action, String more) throws Exception {
		act("network", action, more);
		return await();
	}

	private JSONObject http(String method, String path, String more) throws Exception {
		return later("httpRequestRouterAction", "method:'" + method + "',url:'" + url + path + "'" + more);
	}

	@Test
	public void networkStatusAnswersWifiMobileOrNone() throws Exception {
		ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE, -1}) {
			shadowOf(manager).setActiveNetworkInfo(type < 0 ? null
					: ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
			int status = type == ConnectivityManager.TYPE_WIFI ? 2 : type < 0 ? 0 : 1;
			assertJson("{'networkStatus':" + status + "}", act("network", "networkStatusAction", ""));
		}
	}

	@Test
	public void httpGetAnswersAJsonObjectAnArrayOrText() throws Exception {
		assertJson("{'response':{'a':1},'error':''}", http("get", "/obj", ",params:[{k:'v'}]"));
		assertTrue(request, request.startsWith("GET k=v "));
		assertJson("{'response':[1,2],'error':''}", http("get", "/arr", ""));
		assertJson("{'response':'hi','error':''}", http("get", "/txt", ""));
	}

	@Test
	public void httpPostSendsTheParamsAndAnErrorAnswersWithItsBody() throws Exception {
		assertJson("{'response':'hi','error':''}", http("post", "/txt", ",params:[{k:'v'}]"));
		assertTrue(request, request.startsWith("POST null application/x-www-form-urlencoded") && request.endsWith("\nk=v"));
		JSONObject error = http("post", "/err", "");
		assertEquals("oops", error.getString("response"));
		assertTrue(error.toString(), error.getString("error").length() > 0);
	}

	@Test
	public void upLoadSendsTheFileAsMultipartAndARefusedConnectionOrAFileOutsideTheCacheAnswersFailure() throws Exception {
		File file = new File(activity.getCacheDir(), "up.txt");
		Files.write(file.toPath(), "hello".getBytes(UTF_8));
		String upload = "key:'file',uri:'" + file + "',url:'";
		assertJson("{'response':{'a':1},'success':1,'error':''}", later("upLoadRouterAction", upload + url + "/obj'"));
		assertTrue(request, request.startsWith("POST null multipart/form-data")
				&& request.contains("name=\"file\"; filename=\"up.txt\"") && request.contains("\nhello"));
		int closed;
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			closed = socket.getLocalPort();
		}
		JSONObject refused = later("upLoadRouterAction", upload + "http://127.0.0.1:" + closed + "/'");
		assertEquals(0, refused.getInt("success"));
		assertEquals("", refused.getString("response"));
		File outside = new File(activity.getFilesDir(), "up.txt");
		Files.write(outside.toPath(), "private".getBytes(UTF_8));
		request = null;
		assertEquals(0, later("upLoadRouterAction", "key:'file',uri:'" + outside + "',url:'" + url + "/obj'").getInt("success"));
		assertEquals(null, request);
	}

	@Test
	public void downLoadWritesTheBytesAtUriAndAFailureOrAFileOutsideTheCacheAnswersSuccess0() throws Exception {
		File file = new File(activity.getCacheDir(), "down.bin");
		String download = "contentTypes:['application/octet-stream'],uri:'" + file + "',url:'" + url;
		assertJson("{'success':1}", later("downLoadRouterAction", download + "/bin'"));
		assertEquals("\u0001\u0002bytes", new String(Files.readAllBytes(file.toPath()), UTF_8));
		assertJson("{'success':0}", later("downLoadRouterAction", download + "/err'"));
		String types = "contentTypes:['application/octet-stream'],url:'" + url + "/bin',uri:'";
		assertJson("{'success':0}", later("downLoadRouterAction", types + new File(file, "no/such.bin") + "'"));
		File outside = new File(activity.getFilesDir(), "down.bin");
		assertJson("{'success':0}", later("downLoadRouterAction", types + outside + "'"));
		assertFalse(outside.exists());
	}
}
