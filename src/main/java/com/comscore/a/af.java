/*
 * When run, assigns the captured String array to the core's am field.
 */
package com.comscore.a;

class af implements Runnable {
    final c b;
    final String[] a;

    af(c core, String[] values) {
        this.b = core;
        this.a = values;
    }

    public void run() {
        this.b.am = this.a;
    }
}
