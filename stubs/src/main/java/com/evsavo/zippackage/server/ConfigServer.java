// Stand-in for the maker's config server, which can't be had; written from its callers in this
// repository (CacheInit fetches /config/git/fetch.htm?repo=NAME and unzips the answer).
package com.evsavo.zippackage.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ConfigServer {
	// Serves GET /config/git/fetch.htm?repo=NAME as a zip of dataDir/NAME; port 0 picks a free port.
	// The server is returned unstarted, so that the caller may set its executor first.
	public static HttpServer create(int port, final File dataDir) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/config/git/fetch.htm", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				try {
					String repo = param(ex.getRequestURI().getRawQuery(), "repo");
					File dir = repo == null || repo.isEmpty() || repo.contains("/") || repo.contains("\\")
							|| repo.contains("..") ? null : new File(dataDir, repo);
					if (!"GET".equals(ex.getRequestMethod()) || dir == null || !dir.isDirectory()) {
						ex.sendResponseHeaders(404, -1);
						return;
					}
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					ZipOutputStream zip = new ZipOutputStream(bytes);
					addFolder(zip, dir, "");
					zip.close();
					ex.getResponseHeaders().set("Content-Type", "application/zip");
					ex.sendResponseHeaders(200, bytes.size());
					OutputStream os = ex.getResponseBody();
					bytes.writeTo(os);
					os.close();
				} finally {
					ex.close();
				}
			}
		});
		return server;
	}

	private static String param(String query, String name) throws IOException {
		if (query == null) {
			return null;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && name.equals(pair.substring(0, eq))) {
				return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			}
		}
		return null;
	}

	private static void addFolder(ZipOutputStream zip, File dir, String prefix) throws IOException {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				addFolder(zip, f, prefix + f.getName() + "/");
			} else {
				zip.putNextEntry(new ZipEntry(prefix + f.getName()));
				zip.write(Files.readAllBytes(f.toPath()));
				zip.closeEntry();
			}
		}
	}

	// java ConfigServer PORT DATA_DIR
	public static void main(String[] args) throws IOException {
		HttpServer s = create(Integer.parseInt(args[0]), new File(args[1]));
		s.start();
		System.out.println("ConfigServer on port " + s.getAddress().getPort());
	}
}
