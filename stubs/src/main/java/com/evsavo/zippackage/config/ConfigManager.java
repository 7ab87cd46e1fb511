// Stand-in for the maker's offline-package library (com.evsavo.zippackage), which can't be had;
// written from its callers in this repository.
package com.evsavo.zippackage.config;

import android.content.Context;

public class ConfigManager {
	private static final ConfigManager INSTANCE = new ConfigManager();
	private Thread running;
	private boolean stopped;

	public static ConfigManager getInstance() {
		return INSTANCE;
	}

	// Called by CacheInit with the thread that fetches the package.
	public synchronized void register(Thread thread) {
		running = thread;
		stopped = false;
	}

	// True while the given thread is the registered fetch and has not been stopped.
	public synchronized boolean isActive(Thread thread) {
		return thread == running && !stopped;
	}

	public synchronized void stopConfigService(Context context) {
		stopped = true;
		if (running != null) {
			running.interrupt();
			running = null;
		}
	}
}
