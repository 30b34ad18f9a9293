/*
 * Defers a call to i() on the core's a field.
 */
package com.comscore.a;

class ag implements Runnable {
    final c a;

    ag(c core) {
        this.a = core;
    }

    public void run() {
        this.a.a.i();
    }
}
