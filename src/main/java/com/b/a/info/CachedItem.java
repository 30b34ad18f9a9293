/*
 * Holds one cached entry identified by key, path, name, type and flag, along with a hit count, a
 * time and an optional timestamp. The constructors clean key, path and name through normalize.
 * matches compares two entries on those identity fields only.
 */
package com.b.a.info;

import java.util.Date;

public class CachedItem {
	private String key;
	private String path;
	private String name;
	private int type;
	private long time;
	/**
	 * Starts at 1 for every new entry and changes only through setCount.
	 */
	private int count;
	/**
	 * Set to 0 by the constructor without a time and to 1 by the one with a time. matches compares
	 * it, so entries built by different constructors never match.
	 */
	private int flag;
	
	private Date timestamp;

	public int getFlag() {
		return flag;
	}
	
	public CachedItem(String key, String path, String name, int type) {
		super();
		
		// A null key, path or name throws NullPointerException inside normalize.
		this.key = normalize(key);
		this.path = normalize(path);
		this.name = normalize(name);
		this.type = type;
		
		this.time = 0;
		this.count = 1;
		this.flag = 0;
	}
	
	public CachedItem(String key, String path, String name, int type, long time) {
		super();
		
		this.key = normalize(key);
		this.path = normalize(path);
		this.name = normalize(name);
		this.type = type;
		
		this.time = time;
		this.count = 1;
		this.flag = 1;
	}

	public String getKey() {
		return key;
	}
	
	/**
	 * The setters store values as given, without normalize, so a value set here may still contain
	 * "~" or "!".
	 */
	public void setKey(String key) {
		this.key = key;
	}
	
	public String getPath() {
		return path;
	}
	
	public void setPath(String path) {
		this.path = path;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public int getType() {
		return type;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	public long getTime() {
		return time;
	}
	
	public void setTime(long time) {
		this.time = time;
	}
	
	public int getCount() {
		return count;
	}
	
	public void setCount(int count) {
		this.count = count;
	}
	
	public Date getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}
	
	/**
	 * Time, count and timestamp are ignored, so two entries seen at different times can still
	 * match. A null other throws NullPointerException.
	 */
	public boolean matches(CachedItem other) {
		if (this.key.equals(other.getKey())
				 && this.path.equals(other.getPath())
				 && this.name.equals(other.getName())
				 && this.type == other.getType()
				 && this.flag == other.getFlag()) {
			return true;
		} else {
			return false;
		}
	}
	
	// "~" and "!" are replaced by "-" so they cannot appear inside stored values
	private String normalize(String str) {
		String tmp = str.replace("~", "-");
		tmp = tmp.replace("!", "-");

		return tmp;
	}
}
