/*
 * Hands out one manager per preferences name, cached in a static map. Each manager reads and
 * writes strings through its own PrefsStore.
 */
package com.b.a.storage;

import android.content.Context;

import java.util.HashMap;

public class PrefsManager {
	private static HashMap<String, PrefsManager> map = new HashMap<String, PrefsManager>();
	private PrefsStore store;
	
	public PrefsManager(String name, Context context) {
		super();
		
		this.store = new PrefsStore(name, context);
	}
	
	public static PrefsManager getInstance(String name, Context context) {
		// The first context given for a name is kept; later contexts for that name are ignored.
		if (!map.containsKey(name)) {
			PrefsManager manager = new PrefsManager(name, context);
			map.put(name, manager);
		}
		
		return map.get(name);
	}
	
	public String get(String key) {
		// Returns null when the key is absent.
		return this.store.getString(key, null);
	}
	
	public void put(String key, String value) {
		this.store.putString(key, value);
	}
}
