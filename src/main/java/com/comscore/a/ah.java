/*
 * When run, forwards the captured int and boolean, in that order, to the core's f method.
 */
package com.comscore.a;

class ah implements Runnable {
    final c c;
    final boolean b;
    final int a;

    ah(c core, int value, boolean flag) {
        this.c = core;
        this.a = value;
        this.b = flag;
    }

    public void run() {
        this.c.f(this.a, this.b);
    }
}
