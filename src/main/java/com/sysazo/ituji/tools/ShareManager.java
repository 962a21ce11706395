/*
 * Keeps a process-wide map from a key to a style string, reached through one instance created at
 * class load.
 */
package com.sysazo.ituji.tools;

import java.util.HashMap;

public final class ShareManager {

	private static ShareManager instance = new ShareManager();

	private static HashMap<String, String> shareMap = new HashMap<String, String>();
	private static String type=null;

	/**
	 * Returns the live map, so a caller's changes affect later lookups.
	 */
	public static HashMap<String, String> getShareMap() {
		return shareMap;
	}

	public static void setShareMap(HashMap<String, String> shareMap) {
		ShareManager.shareMap = shareMap;
	}

	private ShareManager() {
	};

	public synchronized static ShareManager getInstance() {
		if (instance == null) {
			instance = new ShareManager();
		}
		return instance;
	};

	public void putShareType(String util, String style) {
		if (util == null || style == null) {
			return;
		}
		// The first style stored for a key wins, and later puts for it are ignored.
		if (!shareMap.containsKey(util)) {
			shareMap.put(util, style);
		}
	}

	public String getSharetype(String util) {
		// type is static and replaced only on a hit, so an unknown key returns the last value
		// found, or null if none has been found yet.
		if (shareMap.containsKey(util)) {
			type = shareMap.get(util);
		}
		if (type == null) {
			return null;
		}
		return type;
	}
}
