/*
 * When run, sets the core's aj flag to the captured boolean, but only when ap() currently reports
 * a different value.
 */
package com.comscore.a;

class v implements Runnable {
    final c b;
    final boolean a;

    v(c core, boolean flag) {
        this.b = core;
        this.a = flag;
    }

    public void run() {
        if (this.b.ap() != this.a) {
            this.b.aj = this.a;
        }
    }
}
