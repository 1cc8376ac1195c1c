package com.zalvoria.libsv1.data;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands objects across Bundles: insert gives a key, pop takes the object back out once.
 */
public class ObjectSessionStore {

	private static final Map<String, Object> mObjects = new HashMap<String, Object>();
	private static long mNextKey = 0;

	/**
	 * Returns null for a null object.
	 */
	public static synchronized String insertObject(Object obj) {
		if (obj == null) {
			return null;
		}
		// Keys come from a counter, so each insert gets a new key, even for the same object.
		String key = "session-object-" + (++mNextKey);
		mObjects.put(key, obj);
		return key;
	}

	public static synchronized Object popObject(String key) {
		if (key == null) {
			return null;
		}
		// Removal makes each key good for one pop; an unknown key gives null.
		return mObjects.remove(key);
	}
}
