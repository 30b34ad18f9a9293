/*
 * When run, passes the captured string to the core's static access$4500 helper.
 */
package com.comscore.a;

class p implements Runnable {
    final c b;
    final String a;

    p(c core, String value) {
        this.b = core;
        this.a = value;
    }

    public void run() {
        c.access$4500(this.b, this.a);
    }
}
