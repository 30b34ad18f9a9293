/*
 * When run, passes the captured string to the core's static access$4200 helper.
 */
package com.comscore.a;

class n implements Runnable {
    final c b;
    final String a;

    n(c core, String value) {
        this.b = core;
        this.a = value;
    }

    public void run() {
        c.access$4200(this.b, this.a);
    }
}
