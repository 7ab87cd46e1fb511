// Stand-in for the maker's offline-package library (com.evsavo.zippackage), which can't be had;
// written from its callers in this repository.
package com.evsavo.zippackage.protocol;

public class ProtocolConfig {
	// Where CacheInit fetches the package zip from.
	public static String CACHE_CONFIG_URL;
}
