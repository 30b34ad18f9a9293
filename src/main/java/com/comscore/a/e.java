/*
 * The four session types, which h and i compare to decide which core update to run.
 */
package com.comscore.a;

public enum e {
    INACTIVE,
    APPLICATION,
    USER,
    ACTIVE_USER
}
