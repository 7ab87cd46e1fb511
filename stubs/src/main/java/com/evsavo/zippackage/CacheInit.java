// Stand-in for the maker's offline-package library (com.evsavo.zippackage), which can't be had;
// written from its callers in this repository.
package com.evsavo.zippackage;

import android.content.Context;
import android.content.Intent;

import com.evsavo.zippackage.config.ConfigManager;
import com.evsavo.zippackage.protocol.ProtocolConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class CacheInit {
	private static final String ACTION_COMPLETE = "com.evsavo.zippackage.init.complete.action";
	private static final CacheInit INSTANCE = new CacheInit();

	public static CacheInit getInstance() {
		return INSTANCE;
	}

	// Fetches the package zip at ProtocolConfig.CACHE_CONFIG_URL in the background, unzips it into the
	// app's "dialhybridcache" folder and then broadcasts ACTION_COMPLETE. On failure nothing is sent.
	public void initCache(final Context context) {
		final String url = ProtocolConfig.CACHE_CONFIG_URL;
		final File dir = context.getApplicationContext().getDir("dialhybridcache", Context.MODE_PRIVATE);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					fetch(url, dir);
					if (ConfigManager.getInstance().isActive(Thread.currentThread())) {
						context.sendBroadcast(new Intent(ACTION_COMPLETE));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, "zippackage-init");
		ConfigManager.getInstance().register(thread);
		thread.start();
	}

	private static void fetch(String url, File dir) throws IOException {
		URL target = new URL(url);
		String server = System.getProperty("zippackage.server");
		if (server != null && server.length() > 0) {
			URL s = new URL(server);
			target = new URL(s.getProtocol(), s.getHost(), s.getPort(), target.getFile());
		}
		HttpURLConnection conn = (HttpURLConnection) target.openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " from " + target);
			}
			unzip(conn.getInputStream(), dir);
		} finally {
			conn.disconnect();
		}
	}

	private static void unzip(InputStream in, File dir) throws IOException {
		String root = dir.getCanonicalPath() + File.separator;
		ZipInputStream zip = new ZipInputStream(in);
		int count = 0;
		byte[] buf = new byte[8192];
		ZipEntry entry;
		while ((entry = zip.getNextEntry()) != null) {
			if (Thread.currentThread().isInterrupted()) {
				throw new IOException("stopped");
			}
			File out = new File(dir, entry.getName());
			if (!out.getCanonicalPath().startsWith(root)) {
				throw new IOException("zip entry outside the folder: " + entry.getName());
			}
			if (entry.isDirectory()) {
				out.mkdirs();
				continue;
			}
			out.getParentFile().mkdirs();
			OutputStream os = new FileOutputStream(out);
			try {
				int n;
				while ((n = zip.read(buf)) > 0) {
					os.write(buf, 0, n);
				}
			} finally {
				os.close();
			}
			count++;
		}
		if (count == 0) {
			throw new IOException("empty or bad zip");
		}
	}
}
