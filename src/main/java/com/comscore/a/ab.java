/*
 * Defers a call that passes the captured int to c() on the core's a field.
 */
package com.comscore.a;

class ab implements Runnable {
    final c b;
    final int a;

    ab(c core, int value) {
        this.b = core;
        this.a = value;
    }

    public void run() {
        this.b.a.c(this.a);
    }
}
