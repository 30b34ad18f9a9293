/*
 * When run, writes the captured boolean to the static flag com.comscore.utils.h.a.
 */
package com.comscore.a;

class w implements Runnable {
    final c b;
    final boolean a;

    w(c core, boolean flag) {
        this.b = core;
        this.a = flag;
    }

    public void run() {
        com.comscore.utils.h.a = this.a;
    }
}
