/*
 * When run, passes the captured string to the core's c(String) method.
 */
package com.comscore.a;

class k implements Runnable {
    final c b;
    final String a;

    k(c core, String value) {
        this.b = core;
        this.a = value;
    }

    public void run() {
        this.b.c(this.a);
    }
}
