/*
 * When run, sets the core's w flag to the captured boolean.
 */
package com.comscore.a;

class y implements Runnable {
    final c b;
    final boolean a;

    y(c core, boolean flag) {
        this.b = core;
        this.a = flag;
    }

    public void run() {
        this.b.w = this.a;
    }
}
