/*
 * Pairs a type string with a boxed Long key, which can hold null.
 */
package com.mirevio.pad.net.entity;

public class Statistics {
	public String type;
	public Long key;
}
