/*
 * When run, forwards the captured hit type and map to the core's a(d, HashMap) method, which
 * dispatches the hit.
 */
package com.comscore.a;

import java.util.HashMap;

class ak implements Runnable {
    final c c;
    final HashMap b;
    final com.comscore.applications.d a;

    ak(c core, com.comscore.applications.d hitType, HashMap map) {
        this.c = core;
        this.a = hitType;
        this.b = map;
    }

    public void run() {
        this.c.a(this.a, this.b);
    }
}
