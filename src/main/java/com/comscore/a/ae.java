/*
 * When run, stores the captured long in the core's ag field, then calls d() on d_3 if d_3 is
 * non-null.
 */
package com.comscore.a;

class ae implements Runnable {
    final c b;
    final long a;

    ae(c core, long value) {
        this.b = core;
        this.a = value;
    }

    public void run() {
        this.b.ag = this.a;
        if (this.b.d_3 != null) {
            this.b.d_3.d();
        }
    }
}
