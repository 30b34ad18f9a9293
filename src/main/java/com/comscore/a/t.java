/*
 * When run, passes the captured com.comscore.utils.q value to the core's static access$4100
 * helper.
 */
package com.comscore.a;

class t implements Runnable {
    final c b;
    final com.comscore.utils.q a;

    t(c core, com.comscore.utils.q value) {
        this.b = core;
        this.a = value;
    }

    public void run() {
        c.access$4100(this.b, this.a);
    }
}
