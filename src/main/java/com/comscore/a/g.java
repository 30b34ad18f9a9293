/*
 * When run, and only if aF() is false and A is above zero, decrements A and calls E(). At zero,
 * nothing changes.
 */
package com.comscore.a;

class g implements Runnable {
    final c a;

    g(c core) {
        this.a = core;
    }

    public void run() {
        if (!this.a.aF() && this.a.A.get() > 0) {
            this.a.A.getAndDecrement();
            this.a.E();
        }
    }
}
