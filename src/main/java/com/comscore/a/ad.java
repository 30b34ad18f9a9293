/*
 * Defers a call that passes the captured int to e() on the core's a field.
 */
package com.comscore.a;

class ad implements Runnable {
    final c b;
    final int a;

    ad(c core, int value) {
        this.b = core;
        this.a = value;
    }

    public void run() {
        this.b.a.e(this.a);
    }
}
