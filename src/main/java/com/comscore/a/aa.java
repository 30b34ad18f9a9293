/*
 * Defers a call that passes the captured int to b() on the core's a field.
 */
package com.comscore.a;

class aa implements Runnable {
    final c b;
    final int a;

    aa(c core, int value) {
        this.b = core;
        this.a = value;
    }

    public void run() {
        this.b.a.b(this.a);
    }
}
