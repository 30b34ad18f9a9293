/*
 * When run, and only if aF() is false, raises a negative R to 0, increments counter B, then calls
 * E().
 */
package com.comscore.a;

class f implements Runnable {
    final c a;

    f(c core) {
        this.a = core;
    }

    public void run() {
        if (!this.a.aF()) {
            if (this.a.R < 0) {
                this.a.R = 0;
            }
            this.a.B.getAndIncrement();
            this.a.E();
        }
    }
}
