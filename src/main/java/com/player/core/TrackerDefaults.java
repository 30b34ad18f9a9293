package com.player.core;

/**
 * Default tracking settings.
 */
public class TrackerDefaults {

    /**
     * A compile-time constant, so callers inline the value 0 when built.
     */
    public static final int DEFAULT_VALUE = 0;
}
