/*
 * Base for the response types that extend it, giving each one an error message and an integer
 * error code.
 */
package com.mirevio.pad.net.entity;

public abstract class JsonEntity {
	public String err_msg;
	public int err_code;
}
