/*
 * When run, passes the captured int to a() on the core's a field.
 */
package com.comscore.a;

class z implements Runnable {
    final c b;
    final int a;

    z(c core, int value) {
        this.b = core;
        this.a = value;
    }

    public void run() {
        this.b.a.a(this.a);
    }
}
