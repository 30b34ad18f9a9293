/*
 * When run, sets the core's af flag to the captured boolean.
 */
package com.comscore.a;

class m implements Runnable {
    final c b;
    final boolean a;

    m(c core, boolean flag) {
        this.b = core;
        this.a = flag;
    }

    public void run() {
        this.b.af = this.a;
    }
}
