/*
 * When run, passes the captured com.comscore.utils.q value to the core's static access$4400
 * helper.
 */
package com.comscore.a;

class u_2 implements Runnable {
    final c b;
    final com.comscore.utils.q a;

    u_2(c core, com.comscore.utils.q value) {
        this.b = core;
        this.a = value;
    }

    public void run() {
        c.access$4400(this.b, this.a);
    }
}
