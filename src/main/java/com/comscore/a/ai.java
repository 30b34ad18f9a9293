/*
 * When run, and only if the core's aF() is false, increments counter A and then calls E().
 */
package com.comscore.a;

class ai implements Runnable {
    final c a;

    ai(c core) {
        this.a = core;
    }

    public void run() {
        if (!this.a.aF()) {
            this.a.A.getAndIncrement();
            this.a.E();
        }
    }
}
