/*
 * When run, passes the captured string to the core's static access$4600 helper.
 */
package com.comscore.a;

class s implements Runnable {
    final c b;
    final String a;

    s(c core, String value) {
        this.b = core;
        this.a = value;
    }

    public void run() {
        c.access$4600(this.b, this.a);
    }
}
