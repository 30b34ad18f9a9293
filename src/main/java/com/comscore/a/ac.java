/*
 * Defers a call that passes the captured int to d() on the core's a field.
 */
package com.comscore.a;

class ac implements Runnable {
    final c b;
    final int a;

    ac(c core, int value) {
        this.b = core;
        this.a = value;
    }

    public void run() {
        this.b.a.d(this.a);
    }
}
