/*
 * When run, and only if aF() is false and B is above zero, decrements B and calls E().
 */
package com.comscore.a;

class x implements Runnable {
    final c a;

    x(c core) {
        this.a = core;
    }

    public void run() {
        if (!this.a.aF() && this.a.B.get() > 0) {
            this.a.B.getAndDecrement();
            this.a.E();
        }
    }
}
