/*
 * Holds one compile-time switch, DEBUG_ENABLED, which is set to false.
 */
package com.mirevio.pad;

/**
 * 应用配置相关Flag
 *
 */
public final class AppFlags {
	public static final boolean DEBUG_ENABLED = false;
}
