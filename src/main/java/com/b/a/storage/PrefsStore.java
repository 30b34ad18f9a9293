/*
 * Wraps the private SharedPreferences file of a given name, opened through the application
 * context. One editor is reused for every write.
 */
package com.b.a.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	
	public PrefsStore(String name, Context context) {
		super();
		
		this.prefs = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
		this.editor = this.prefs.edit();
	}

	public void putString(String key, String value) {
		this.editor.putString(key, value);
		// commit writes synchronously, so each put or remove is saved before the method returns.
		this.editor.commit();
	}

	public String getString(String key, String defaultValue) {
		return this.prefs.getString(key, defaultValue);
	}
	
	public void remove(String key) {
		this.editor.remove(key);
		this.editor.commit();
	}
}
