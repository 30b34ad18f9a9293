/*
 * When run, adds every entry of the captured map to the core's ad field through putAll.
 */
package com.comscore.a;

import java.util.HashMap;

class q implements Runnable {
    final c b;
    final HashMap a;

    q(c core, HashMap map) {
        this.b = core;
        this.a = map;
    }

    public void run() {
        this.b.ad.putAll(this.a);
    }
}
