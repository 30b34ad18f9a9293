/*
 * When run, calls the core's c() and then p(), in that order.
 */
package com.comscore.a;

class j implements Runnable {
    final c a;

    j(c core) {
        this.a = core;
    }

    public void run() {
        this.a.c();
        this.a.p();
    }
}
