/*
 * When run, passes the captured string to b() on the core's a field.
 */
package com.comscore.a;

class l implements Runnable {
    final c b;
    final String a;

    l(c core, String value) {
        this.b = core;
        this.a = value;
    }

    public void run() {
        this.b.a.b(this.a);
    }
}
