/*
 * When run, and only if aF() is false, raises negative R and S to 0, stamps X from
 * com.comscore.utils.j.a() and increments W.
 */
package com.comscore.a;

class h implements Runnable {
    final c a;

    h(c core) {
        this.a = core;
    }

    public void run() {
        if (!this.a.aF()) {
            if (this.a.R < 0) {
                this.a.R = 0;
            }
            if (this.a.S < 0) {
                this.a.S = 0;
            }
            this.a.X = com.comscore.utils.j.a();
            c core = this.a;
            core.W++;
            // When the session type is ACTIVE_USER, the core runs F() instead of E().
            if (this.a.M != e.ACTIVE_USER) {
                this.a.E();
            } else {
                this.a.F();
            }
        }
    }
}
